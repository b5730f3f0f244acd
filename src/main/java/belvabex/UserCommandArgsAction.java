package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UserCommandArgsAction extends AbstractAction
    {
    final Object[] row;
    final String label;
    final String folder;
    
    UserCommandArgsAction(String label, Object[] row, String name, String folder)
        {
        super(label);
        this.row=row;
        // label stores the name passed to the command and folder its User menu folder. The
        // display label becomes the action name.
        this.label=name;
        this.folder = folder;
        }

    public void actionPerformed(ActionEvent e)
        {
        new UserCommandArgsTask(this, BelvaBex.mainFrame).start();
        }
    }
