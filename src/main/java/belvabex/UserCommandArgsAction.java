package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UserCommandArgsAction extends AbstractAction
    {
    final Object[] options;
    final String label;
    final String command;
    
    UserCommandArgsAction(String label, Object[] options, String command, String title)
        {
        super(label);
        this.options=options;
        // label stores the command argument and command stores the title. The display label
        // becomes the action name.
        this.label=command;
        this.command = title;
        }

    public void actionPerformed(ActionEvent e)
        {
        new UserCommandArgsTask(this, BelvaBex.mainFrame).start();
        }
    }
