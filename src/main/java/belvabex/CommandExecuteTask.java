package belvabex;

import javax.swing.JFrame;

final class CommandExecuteTask extends ProgressTask {
    
    private CommandContext context;
    
    CommandExecuteTask(CommandContext context, JFrame... frames) {
         super(frames);
        this.context = context;
    }

    @Override protected final Object doInBackground() {
       // the context is for a single image, so it is safe to create
       // an array from it.
        FileRef[] sel=new FileRef[1];
        // The context refers to a single image, so the selection always holds exactly one entry.
        sel[0]=new FileRef(context.data.path,context.data.name);
        
        // The command registered under the key is the first element of its array. It runs under
        // ScriptBridge.lock only when scriptHost is a GraalHost.
        if(BelvaBex.scriptHost instanceof GraalHost){
        // synchronize JS calls to prevent concurrency issues with Nashorn JS environment.
            synchronized (ScriptBridge.lock) {
                ((Command) BelvaBex.commands.get(context.key)[0]).execute(sel, context.key, context.group);
            }
        }else{
            ((Command) BelvaBex.commands.get(context.key)[0]).execute(sel, context.key, context.group);
        }
        
        return null;
    }
}
