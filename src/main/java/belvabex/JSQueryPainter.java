package belvabex;

import java.awt.image.BufferedImage;

/**
 * A painter that answers queries about an image by running a script against a canvas in a
 * WebImageRenderer.
 */
public abstract class JSQueryPainter extends CachingPainter {


    private final WebImageRenderer renderer;
    private final String queryFunction;

    /**
     * Creates a new JSQueryPainter that runs JavaScript code to extract data from the image.
     *
     * @param queryFunction JS function that operates on the image and returns a result.
     * @param librarySrc    array of JavaScript libraries which are loaded before the canvas helper script.
     */
    public JSQueryPainter(String queryFunction, String... librarySrc) {
        this.queryFunction = queryFunction;
        this.renderer = createRenderer(librarySrc);
    }

    /**
     * Makes a renderer whose page holds the libraries and the canvas helpers; JSImagePainter
     * uses it too.
     */
    static WebImageRenderer createRenderer(String... librarySrc) {
        // initArray and addToArray fill one Uint8ClampedArray, and createImage draws it as
        // ImageData. Its length must be 4 * canvas.width * canvas.height. cleanUp resets idx so
        // the next image starts at 0. getImage posts the canvas's RGBA bytes to the loopback
        // server, whose handler queues them for renderImage, and removes the canvas.
        String canvasHandler = "var imageArray = null;\n" +
                "var idx = 0;\n" +
                "function setImage(id, uarray){\n" +
                "\tvar canvas = document.getElementById(id),\n" +
                "\tctx = canvas.getContext('2d');\n" +
                "\tvar image = new ImageData(uarray, canvas.width, canvas.height);\n" +
                "\tctx.putImageData(image,0,0);\n" +
                "}\n" +
                "function cleanUp(id){ var c=document.getElementById(id); imageArray = null; idx = 0; document.body.removeChild(c);}\n" +
                "function initArray(size){\n" +
                "\timageArray = new Uint8ClampedArray(size);\n" +
                "}\n" +
                "function addToArray(ia, intEl){\n" +
                "\tfor(var i = 0; i < intEl.length; i++){\n" +
                "\t\tia[idx++] = intEl[i];\n" +
                "\t}\n" +
                "}\n" +
                "function createImage(id){\n" +
                "\tsetImage(id, imageArray);\n" +
                "}\n" +
                "function getImage(id){\n" +
                "\tvar c = document.getElementById(id);\n" +
                "\tvar data = c.getContext('2d').getImageData(0, 0, c.width, c.height).data;\n" +
                "\tcleanUp(id);\n" +
                "\tvar xhr = new XMLHttpRequest();\n" +
                "\txhr.open('POST', 'http://127.0.0.1:53013/requests', false);\n" +
                "\txhr.send(data);\n" +
                "}\n";
        WebImageRenderer renderer = new WebImageRenderer();
        for (String src : librarySrc) {
            renderer.runOnce(src);
        }
        // Loaded after the libraries, so these helpers replace any same-named functions the
        // libraries define.
        renderer.runOnce(canvasHandler);
        return renderer;
    }


    /**
     * One query at a time: the page's canvas, its pixel array and the renderer's result are
     * shared, and the thumbnail loaders call the painter from several threads.
     */
    public synchronized Object query(BufferedImage img) {
        return renderer.renderImageWithResult("pgcanvas", img, queryFunction);
    }

}
