package belvabex;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * Renders through a JavaFX WebView. Pixels are sent as script text, the page draws them on a
 * canvas, and the resulting bytes come back through imageQueue.
 */
public class WebImageRenderer {

    WebView webView;
    WebEngine webEngine;
    private ArrayList<String> seenCode;
    /**
     * Set only for code that contains "pg.done", and awaited for at most 60 seconds.
     */
    CountDownLatch renderLatch;
    Object pendingResult;
    ScriptLogger javaBridge;
    ScriptCallbacks pgBridge;
    /**
     * Capacity one and shared by all instances, so the renderer takes each image before the next
     * one can be queued.
     */
    static ArrayBlockingQueue imageQueue;

        static {
        try {
            // Started once when the class loads, listening on the loopback address only. A failure
            // here is only logged.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 53013), 0);
            server.createContext("/requests", new BodyCaptureHandler());
            // create a default executor
            server.setExecutor(null);
            server.start();
        } catch (Exception ex) {
            Logger.getLogger(WebImageRenderer.class.getName()).log(Level.SEVERE, null, ex);
        }
        imageQueue = new ArrayBlockingQueue(1);
    }

    public WebImageRenderer( ) {
        
        // this initiates the JavaFX environment
        JFXPanel p = new JFXPanel();
        // Creating the JFXPanel starts the JavaFX toolkit, which has to be running before
        // Platform.runLater is used.
        seenCode=new ArrayList<>();
        renderLatch=null;
        CountDownLatch latch = new CountDownLatch(1);

        // it is important to call WebView on the JavaFX thread.
        Platform.runLater(new WebViewInitializer(this, latch));

        try {
            // Blocks without a timeout until the page has loaded and both script bridges are
            // installed.
            latch.await();
        } catch (InterruptedException ex) {
            Logger.getLogger(WebImageRenderer.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Runs the script on the JavaFX thread and waits at most 60 seconds. On a timeout it returns
     * null while the script may still run later. The one-element array carries the result back
     * from the JavaFX thread.
     */
    private Object executeOnFx(String script) {
        CountDownLatch latch = new CountDownLatch(1);
        Object[] result=new Object[1];
        result[0]=null;
        
        Platform.runLater(new ScriptExecutor(this, result, script, latch));

        try {
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
                Logger.getLogger(WebImageRenderer.class.getName()).log(Level.SEVERE, null, ex);            
        }

        return result[0];
    }

    /**
     * Renders the image on a canvas of the web view, runs the given code on it
     * and reads the resulting image back.
     * @param id canvas id
     * @param image image to render, passed to the page as a chunked array
     * @param script the rest of the canvas JavaScript to run to make the final image
     * @return the rendered image
     */
    public final BufferedImage renderImage(String id, BufferedImage image, String script) {
        
        int width = image.getWidth();
        int height = image.getHeight();
        // this can be expensive if rendering from the same surface/canvas.
        // ideally it would be nice to clone a pre-existing context rather than creating
        // a new one each and every time.
        executeOnFx("var canvas = document.createElement('canvas');\ncanvas.setAttribute(\"id\", \""+id+"\");"
                + "canvas.height = " + height + ";\ncanvas.width = " + width + ";\ndocument.body.appendChild(canvas);\n");
        // Four ints per pixel, e.g. 250x250 pixels give 250000 values.
        int pixels[] = toPixelArray(image);

        executeOnFx("initArray(" + pixels.length + ");");
        // the pixels are passed in chunks to avoid very large array literals.
        int[][] chunks = chunkPixels(pixels);

        for (int[] chunk : chunks) {
            executeOnFx("addToArray(imageArray, " + arrayToString(chunk) + ");");
        }

        executeOnFx("createImage(\"" + id + "\");");
        if(script!=null && script.indexOf("pg.done")==-1){
            executeOnFx(script);
        }else if(script!=null){
         // The latch is created before the code runs, so a completion signalled while the code is
         // still executing is not missed.
         renderLatch=new CountDownLatch(1);
         executeOnFx(script);
            try {
            renderLatch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
           ex.printStackTrace();            
        }
        }

        executeOnFx("getImage('"+id+"');");    
        byte[] bytes=null;
       
        try {
            // Blocks until the image bytes arrive in the queue.
            bytes=(byte[])imageQueue.take();
        } catch (InterruptedException ex) {
            Logger.getLogger(WebImageRenderer.class.getName()).log(Level.SEVERE, null, ex);
        }

        return bytesToImage(bytes, width, height);

    }
    
        public final Object renderImageWithResult(String id, BufferedImage image, String script) {
        
        int width = image.getWidth();
        int height = image.getHeight();
        // this can be expensive if rendering from the same surface/canvas.
        // ideally it would be nice to clone a pre-existing context rather than creating
        // a new one each and every time.
        executeOnFx("var canvas = document.createElement('canvas');\ncanvas.setAttribute(\"id\", \""+id+"\");"
                + "canvas.height = " + height + ";\ncanvas.width = " + width + ";\ndocument.body.appendChild(canvas);\n");
        int pixels[] = toPixelArray(image);

        executeOnFx("initArray(" + pixels.length + ");");
        // the pixels are passed in chunks to avoid very large array literals.
        int[][] chunks = chunkPixels(pixels);

        for (int[] chunk : chunks) {
            executeOnFx("addToArray(imageArray, " + arrayToString(chunk) + ");");
        }

        executeOnFx("createImage(\"" + id + "\");");
        if(script!=null && script.indexOf("pg.done")==-1){
            executeOnFx(script);
        }else if(script!=null){
         renderLatch=new CountDownLatch(1);
         executeOnFx(script);
            try {
            renderLatch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
           ex.printStackTrace();            
        }
        }
        // The result is cleared after reading, so a later call never returns this value.
        Object o=pendingResult;
        pendingResult=null;
        executeOnFx("cleanUp('"+id+"');");
        return o;

    }

    public final void runOnce(String toRun){
        // Code is remembered by its text only after it has run, so later calls with the same text
        // do nothing.
        if(!seenCode.contains(toRun)){
            executeOnFx(toRun);   
            seenCode.add(toRun);
        }
    }
    
    /**
     * use this or WritableImage getPixelReader().getArgb(0, 0, width, height,
     * pixels, 0, pixelStride);
     *
     * @param image
     * @return the pixels as RGBA components
     */
    private static int[] toPixelArray(BufferedImage image) {

        int width = image.getWidth();
        int height = image.getHeight();

        int offset = 0;
        int[] pixels = new int[4 * width * height];

        // Row-major RGBA, e.g. ARGB 0x80FF0000 gives 255, 0, 0, 128. The unsigned shift keeps
        // alpha in 0..255.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                int argb = image.getRGB(x, y);
                // Keep the order as the default glReadPixels component order, independent of endianness
                pixels[offset++] = (argb >> 16) & 0xFF; /* R */;
                pixels[offset++] = (argb >> 8) & 0xFF; /* G */;
                pixels[offset++] = (argb & 0xFF); /* B */;
                pixels[offset++] = (argb >>> 24); /* A */;

            }
        }

        return pixels;
    }

    private static String arrayToString(int[] a) {

        StringBuilder buff = new StringBuilder();
        buff.append("[");

        for (int i = 0; i < a.length; i++) {
            buff.append(a[i]).append(", ");
        }
        // An empty array gives "[]"; otherwise the trailing ", " is removed.
        if (buff.length() > 1) {
            buff.replace(buff.length() - 2, buff.length(), "");
        }
        buff.append("]");

        return buff.toString();

    }

    /**
     * Expects 4*width*height bytes in RGBA order. Pixels not covered by the bytes stay 0, which is
     * fully transparent.
     */
    private static BufferedImage bytesToImage(byte[] pixelData, int width, int height) {

        BufferedImage image;

        /* the bytes are in RGBA order; combine them into ARGB pixels. */

        int[] pixels = new int[pixelData.length / 4];
        int offset = 0;

        int r, g, b, a;

        for (int i = 0; i < pixelData.length; i += 4) {

            r = (pixelData[i + 0] & 0xFF);
            g = (pixelData[i + 1] & 0xFF);
            b = (pixelData[i + 2] & 0xFF);
            a = (pixelData[i + 3] & 0xFF);

            int p = (a << 24) | (r << 16) | (g << 8) | b; // ARGB order 

            pixels[offset++] = p; // pack ARGB 

        }

        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        System.arraycopy(pixels, 0, ((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0, pixels.length);

        return image;
    }

    /**
     * Splits the pixel array into chunks of at most 40000 values.
     *
     * @param pixels
     * @return the chunks
     */
    private static int[][] chunkPixels(int[] pixels) {
        // 40000 values is 10000 RGBA pixels. For example, 250000 values become 7 chunks: six of
        // 40000 and one of 10000.
        int chunkLen = 10000 * 4;
        int chunkedLen = pixels.length;
        // The chunk count rounds up, so a non-empty remainder gets its own final chunk.
        int[][] chunked = new int[(chunkedLen + chunkLen - 1) / chunkLen][];
        int idx = 0;
        int last = 0;
        for (int i = 0; i + chunkLen <= chunkedLen; i += chunkLen) {
            last += chunkLen;
            chunked[idx++] = Arrays.copyOfRange(pixels, i, last);
        }
        if (last < chunkedLen) {
            chunked[idx] = Arrays.copyOfRange(pixels, last, chunkedLen);
        }

        return chunked;
    }

}
