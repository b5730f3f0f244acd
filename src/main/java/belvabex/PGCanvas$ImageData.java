package belvabex;

import java.awt.image.BufferedImage;

public class PGCanvas$ImageData {

    final PGCanvas canvas;

    public int[] data;

    /**
     * Unpacks the image into r, g, b, a ints per pixel in row-major order, so data has width *
     * height * 4 entries, e.g. 2x3 gives 24.
     */
    public PGCanvas$ImageData(PGCanvas canvas, BufferedImage image) {
      super();
      this.canvas = canvas;
      int width = image.getWidth();
      int height = image.getHeight();
      int[] mat = new int[width * height << 2];
      int k = 0;
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          int pixel = image.getRGB(x, y);
          mat[k++] = pixel >> 16 & 0xFF; // red
          mat[k++] = pixel >> 8 & 0xFF; // green
          mat[k++] = pixel & 0xFF; // blue
          mat[k++] = pixel >>> 24; // alpha
        }
      }
      this.data = mat;
    }

    /**
     * x, y, width and height are not used: the whole canvas is always returned. The unpacked
     * pixels are cached on the canvas and cloned, so callers may edit their copy without touching
     * the cache.
     */
    public PGCanvas$ImageData(PGCanvas canvas, int x, int y, int width, int height) {
      super();
      this.canvas = canvas;
      if (canvas.imageData == null) {
        BufferedImage img = canvas.image;
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        int[] mat = new int[imgWidth * imgHeight << 2];
        int k = 0;
        for (int yy = 0; yy < imgHeight; yy++) {
          for (int xx = 0; xx < imgWidth; xx++) {
            int pixel = img.getRGB(xx, yy);
            mat[k++] = pixel >> 16 & 0xFF; // red
            mat[k++] = pixel >> 8 & 0xFF; // green
            mat[k++] = pixel & 0xFF; // blue
            mat[k++] = pixel >>> 24; // alpha
          }
        }
        canvas.imageData = mat;
      }
      // Cache stays valid only until putImageData or a drawing call resets it to null.
      this.data = canvas.imageData.clone();
    }

  }
