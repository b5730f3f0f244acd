/*
 * Deletes one image file on a worker thread, can also drop it from the catalog, and then takes it
 * out of the views. doInBackground does the file and catalog work. onDone then removes the image's
 * tree node and clears whatever panel and tag view showed it. failed logs the error and shows a
 * dialog naming the file.
 */
package belvabex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

final class DeleteFileTask extends ProgressTask {
        /**
         * When true, the catalog is updated for the deleted file while the background scan is
         * paused.
         */
        private boolean removeFromCatalog;
        private DeleteContext context;

        DeleteFileTask(DeleteContext context, JFrame[] frames, boolean removeFromCatalog) {
            super(frames);
            this.context = context;
            this.removeFromCatalog=removeFromCatalog;
        }

        @Override protected final void failed(Throwable ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "An error occurred trying to delete "+context.data.name+".", "Error Deleting File", JOptionPane.ERROR_MESSAGE);
        }

        @Override protected final void onDone(Object data) {
      DefaultMutableTreeNode dmtn;
           // If the image has no node in the tree, no view is changed.
           if((dmtn=ImageTree.findNodeByUserObject(context.data))!=null){
        ImageTree.getInstance().getTreeModel().removeNodeFromParent(dmtn);  
        // model handles updating of tree view         
        if(MainPane.getInstance().getCurrentPanelName().equals("Thumb")){
        ThumbnailPanel.getInstance().removeButtonsFor(context.data);
        }else{
           ImagePanel.getInstance().setImage(null, false,false,null);
        MainPane.getInstance().clearChart();
               MainPane.getInstance().noOp();
           }
        // clear the loaded record so tag values are fetched from file instead of the cache.
        ExifPane.getInstance().setLoadedRecord(null);
        // An empty tag list with no record leaves the tag pane blank.
        ExifPane.getInstance().showTags(Collections.emptyList(),null);
           }
        
        }

        @Override protected final Object doInBackground() throws IOException, ClassNotFoundException {
            File f=new File(context.data.path,context.data.name);
            // A file that is already missing is not an error; a failed delete throws, and failed
            // reports it.
            if(f.exists()){
             if(!f.delete()){
              throw new IOException("fail");  
             }
            }
            
            if(removeFromCatalog){
                // The background scan is paused only for the catalog update, and this task is
                // passed along to it.
                BelvaBex.pauseBackgroundScan();
                DBAction.updateCatalog(null, f, this);
                BelvaBex.resumeBackgroundScan();
            }
            
            return null;
        }
    }
