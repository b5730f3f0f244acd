/*
 * Loads one image, lets the image panel's current painter draw over it if one is set, and copies
 * the result to the clipboard, all on a worker thread. The painter draws into the loaded image
 * itself, so the clipboard receives the painted pixels.
 */
package belvabex;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JFrame;

final class ImageRenderTask extends ProgressTask {
    
    private RenderContext context;
    
    ImageRenderTask(RenderContext context, JFrame... frames) {
        super(frames);
        this.context = context;
    }

    @Override protected final Object doInBackground() throws IOException {
        BufferedImage bi = ImageTree.loadImage(context.data,null);
        
        // With no painter, the loaded image goes to the clipboard unchanged.
        if(ImagePanel.getInstance().getPainter()!=null){
            Painter p=ImagePanel.getInstance().getPainter();
            Graphics g=bi.getGraphics();
              // attempt to improve text clarity
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
        // Improves image scaling
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            PainterProps props=new PainterProps(); 
		// The painted area starts at 0,0 and spans the full image width and height, and the
		// image's file name and path are passed along with it.
		props.update(0, 0, bi.getWidth(), bi.getHeight(), false, false, false, false, context.data.name, context.data.path, bi.getWidth(), bi.getHeight());
		// synchronize JS calls to prevent concurrency issues with Nashorn JS environment.
                try{
                    // Only a GraalHost painter runs under ScriptBridge.lock; any other host paints
                    // without the lock.
                    if(BelvaBex.scriptHost instanceof GraalHost){
                        synchronized (ScriptBridge.lock) {
                            p.paint(new Gfx((Graphics2D) g), bi, bi, props);
                        }
                    }else{
                    p.paint(new Gfx((Graphics2D) g), bi, bi, props);
                    }
                }finally{
                    // Disposed only after painting has finished, or failed.
                    g.dispose();
                }
        }
        
        PhotoUtils.copyImageToClipboard(context.data, bi);
    
        return null;
    }
}
