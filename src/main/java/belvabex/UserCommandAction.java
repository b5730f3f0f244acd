package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UserCommandAction extends AbstractAction
    {
    final Object[] row;
    final String label;
    
    UserCommandAction(String label, Object[] row, String name)
        {
        super(label);
        this.row=row;
        // The label field holds the name passed to the command. The shown label becomes the
        // action name.
        this.label=name;
        }

    public void actionPerformed(ActionEvent e)
        {
        new UserCommandTask(this, BelvaBex.mainFrame).start();
        }
    }
