package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UserCommandAction extends AbstractAction
    {
    final Object[] options;
    final String label;
    
    UserCommandAction(String label, Object[] options, String command)
        {
        super(label);
        this.options=options;
        // The label field holds the command string. The shown label becomes the action name.
        this.label=command;
        }

    public void actionPerformed(ActionEvent e)
        {
        new UserCommandTask(this, BelvaBex.mainFrame).start();
        }
    }
