/*
 * Emulates a small part of the HTML canvas 2D API on top of a BufferedImage. A PGCanvas holds the
 * image, its size and string attributes. getContext("2d") creates the image if needed and returns
 * a rendering context that draws onto it through Graphics2D. The context turns color strings into
 * colors with getColor and turns gradient objects into Java gradient paints. Pixel reads go
 * through ImageData, which flattens pixels to four ints each and caches that array on the canvas
 * in imageData. Every drawing call and putImageData reset that cache, and putImageData swaps in a
 * new image built from such an array.
 */
package belvabex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PGCanvas {

  /**
   * Free-form key/value strings; the id is kept here under the key "id" rather than in its own
   * field.
   */
  private HashMap<String, String> attributes = new HashMap<String, String>();

  /**
   * Set from the image in the two-argument constructor, or through the setters before getContext
   * creates the image; the setters never resize an image that already exists.
   */
  int width;
  int height;

  /**
   * Drawing target; null until it is passed to the constructor or created by getContext.
   */
  BufferedImage image;
  /**
   * Flat red, green, blue, alpha copy of the whole image, filled by the region ImageData
   * constructor; each drawing call sets it back to null so the next read rebuilds it.
   */
  int[] imageData;

  public String nodeName = "canvas";

  public PGCanvas() {
    super();
  }

  /**
   * A null image leaves width and height at 0, so getContext will throw unless setWidth and
   * setHeight are called first.
   */
  public PGCanvas(BufferedImage image, String id) {
    super();
    if (image != null) {
      this.image = image;
      this.width = image.getWidth();
      this.height = image.getHeight();
    }
    attributes.put("id", id);
  }

  public void setAttribute(String key, String value) {
    attributes.put(key, value);
  }

  public String getAttribute(String key) {
    return attributes.get(key);
  }

  public String getId() {
    return attributes.get("id");
  }

  public void setId(String id) {
    attributes.put("id", id);
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public BufferedImage getBufferedImage() {
    return image;
  }

  /**
   * Only "2d" is supported; any other id yields null. Each call returns a fresh context with
   * default state (black styles, line width 1) that draws into the same image.
   */
  public PGCanvasRenderingContext2D getContext(String id) {
    if (id.equals("2d")) {
      if (image == null) {
        // A zero or negative size would make BufferedImage throw anyway, so it is rejected here
        // with a plainer message.
        if (width <= 0 || height <= 0) {
          throw new RuntimeException("invalid image size");
        }
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      }
      return new PGCanvasRenderingContext2D(this);
    } else {
      return null;
    }
  }

  /**
   * Names accepted by getColor, which looks them up after lower-casing; gray and grey map to the
   * same value.
   */
  static final HashMap<String, String> COLORMAP = new HashMap<String, String>();

  static {
    COLORMAP.put("green", "#008000");
    COLORMAP.put("red", "#FF0000");
    COLORMAP.put("blue", "#0000FF");
    COLORMAP.put("yellow", "#FFFF00");
    COLORMAP.put("white", "#FFFFFF");
    COLORMAP.put("gray", "#808080");
    COLORMAP.put("grey", "#808080");
    COLORMAP.put("cyan", "#00FFFF");
    COLORMAP.put("brown", "#A52A2A");
    COLORMAP.put("black", "#000000");
  }

  // clamps a channel value to 0..255
  static int clamp(int x) {
    // A bit set above the low eight means x is out of range; then ~x >> 31 is -1 for positive x
    // and 0 for negative x, and masking gives 255 or 0. Example: 300 becomes 255, -5 becomes 0,
    // and 128 is returned unchanged.
    return ((x & (~255)) != 0) ? ((~x >> 31) & 0xFF) : x;
  }

  /**
   * Accepts a "#" hex string via Color.decode, "rgb(r, g, b)" with only the first three comma
   * parts read, or a COLORMAP name; unknown names give black. Bad hex throws
   * NumberFormatException, and rgb channels outside 0..255 make Color throw
   * IllegalArgumentException.
   */
  static final Color getColor(String colorName) {
    Color c = Color.black;
    if (colorName.startsWith("#")) {
      c = Color.decode(colorName);
    } else if (colorName.startsWith("rgb(")) {
      String s = colorName.substring(colorName.indexOf('(') + 1, colorName.lastIndexOf(')'));
      String[] ss = s.split(",");
      c = new Color(Integer.parseInt(ss[0].trim()), Integer.parseInt(ss[1].trim()), Integer.parseInt(ss[2].trim()));
    } else {
      String t = COLORMAP.get(colorName.toLowerCase());
      if (t != null) {
        c = Color.decode(t);
      }
    }
    return c;
  }

  /**
   * One gradient stop; ordering by offset lets the drawing calls sort stops, since the gradient
   * paints need ascending fractions.
   */
  static class ColorStop implements Comparable<ColorStop> {

    final PGCanvas canvas;

    Float offset;
    String color;

    public ColorStop(PGCanvas canvas, Float offset, String color) {
      super();
      this.canvas = canvas;
      this.offset = offset;
      this.color = color;
    }

    @Override
    public int compareTo(ColorStop o) {
      return this.offset.compareTo(o.offset);
    }

    @Override
    public String toString() {
      return this.offset + " " + this.color;
    }

  }

  /**
   * Pixels as four ints each, row by row, in red, green, blue, alpha order, each in 0..255.
   */
  public static class ImageData {

    final PGCanvas canvas;

    public int[] data;

    public ImageData(PGCanvas canvas, BufferedImage image) {
      super();
      this.canvas = canvas;
      int width = image.getWidth();
      int height = image.getHeight();
      // Holds width * height * 4 entries; for example, a 3x2 image gives 24 ints, and pixel (1,1)
      // starts at index (1*3+1)*4 = 16.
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
     * Fills canvas.imageData from the whole canvas image only when the cache is empty, then gives
     * this object its own copy, so edits to data never reach the cache.
     */
    public ImageData(PGCanvas canvas, int x, int y, int width, int height) {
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

  /**
   * Its stops become a LinearGradientPaint from (startX, startY) to (endX, endY) each time a
   * context draws with it.
   */
  public static class LinearColorGradient {

    final PGCanvas canvas;

    int startX, endX;
    int startY, endY;
    ArrayList<ColorStop> colorStops;

    public LinearColorGradient(PGCanvas canvas, int x1, int y1, int x2, int y2) {
      super();
      this.canvas = canvas;
      this.colorStops = new ArrayList<ColorStop>();
      this.startX = x1;
      this.endX = x2;
      this.startY = y1;
      this.endY = y2;
    }

    /**
     * Stops are appended unsorted and sorted later at draw time; offsets outside 0..1 or repeated
     * offsets make building the paint throw IllegalArgumentException.
     */
    public void addColorStop(float offset, String color) {
      colorStops.add(new ColorStop(canvas, offset, color));
    }
  }

  /**
   * Holds drawing state and, for each drawing call, applies it to a new Graphics2D on the canvas
   * image, disposing it afterwards.
   */
  public static class PGCanvasRenderingContext2D {

    final PGCanvas canvas;

    private int translateX;
    private int translateY;
    private int lineWidth;
    private ArrayList<Point2D> path;
    private Point2D currentPoint;
    /**
     * Either a color string for getColor, a LinearColorGradient or a RadialColorGradient; any
     * other value leaves the Graphics2D default color.
     */
    private Object strokeStyle;
    private Object fillStyle;

    public PGCanvasRenderingContext2D(PGCanvas pgCanvas) {
      super();
      this.canvas = pgCanvas;
      this.fillStyle = "#000000";
      this.strokeStyle = "#000000";
      this.lineWidth = 1;
    }

    public void setFillStyle(Object o) {
      this.fillStyle = o;
    }

    public void setStrokeStyle(Object o) {
      this.strokeStyle = o;
    }

    public void setLineWidth(int lineWidth) {
      this.lineWidth = lineWidth;
    }

    /**
     * Replaces the offset rather than adding to it; drawing calls then translate their Graphics2D
     * by it.
     */
    public void translate(int x, int y) {
      this.translateX = x;
      this.translateY = y;
    }

    public void beginPath() {
      this.currentPoint = null;
      this.path = null;
    }

    public void moveTo(int x, int y) {
      this.currentPoint = new Point2D.Double(x, y);
    }

    /**
     * Only collects points; stroke also needs a prior moveTo to have a start point.
     */
    public void lineTo(int x, int y) {
      if (this.path == null) {
        this.path = new ArrayList<Point2D>();
      }
      this.path.add(new Point2D.Double(x, y));
    }

    public void stroke() {
      // With no start point or no lineTo, nothing is drawn and the pixel cache is kept.
      if (this.currentPoint != null && this.path != null) {
        Graphics2D g2d = canvas.image.createGraphics();
        g2d.translate(this.translateX, this.translateY);
        g2d.setStroke(new BasicStroke(this.lineWidth));
        if (this.strokeStyle instanceof CharSequence) {
          g2d.setColor(PGCanvas.getColor(((CharSequence) this.strokeStyle).toString()));
        } else if (this.strokeStyle instanceof LinearColorGradient) {
          LinearColorGradient gd = (LinearColorGradient) this.strokeStyle;
          int len = gd.colorStops.size();
          // Fewer than two stops cannot form a gradient paint, so black is used.
          if (len > 1) {
            // Sorts the gradient's own list in place, so the sorted order persists for later
            // draws.
            Collections.sort(gd.colorStops);
            float[] f = new float[len];
            Color[] c = new Color[len];
            int i = 0;
            for (ColorStop cs : gd.colorStops) {
              f[i] = cs.offset;
              c[i++] = PGCanvas.getColor(cs.color);
            }
            g2d.setPaint(new LinearGradientPaint(gd.startX, gd.startY, gd.endX, gd.endY, f, c));
          } else {
            g2d.setColor(Color.black);
          }
        } else if (this.strokeStyle instanceof RadialColorGradient) {
          RadialColorGradient gd = (RadialColorGradient) this.strokeStyle;
          int len = gd.colorStops.size();
          if (len > 1) {
            Collections.sort(gd.colorStops);
            float[] f = new float[len];
            Color[] c = new Color[len];
            // Offsets are read in ascending order while colors are read from the opposite end;
            // with stops 0 red and 1 blue, fraction 0 gets blue and fraction 1 gets red.
            for (int i = 0; i < len; i++) {
              ColorStop cs = gd.colorStops.get(i);
              ColorStop ct = gd.colorStops.get(len - 1 - i);
              f[i] = cs.offset;
              c[i] = PGCanvas.getColor(ct.color);
            }
            // Center is (startX, startY) with radius startRadius, and the focus is (endX, endY).
            g2d.setPaint(new RadialGradientPaint(new Point(gd.startX, gd.startY), gd.startRadius, new Point(gd.endX, gd.endY), f, c, MultipleGradientPaint.CycleMethod.NO_CYCLE));
          } else {
            g2d.setColor(Color.black);
          }
        }
        // Draws a segment from the current point to each path point in turn, moving currentPoint
        // along; the path is not cleared, so currentPoint ends on its last point.
        for (Point2D p : this.path) {
          g2d.draw(new Line2D.Double(this.currentPoint, p));
          this.currentPoint = p;
        }
        g2d.dispose();
        // Pixels changed, so the cached flat array has to be rebuilt on the next read.
        this.canvas.imageData = null;
      }

    }

    public ImageData createImageData(int width, int height) {
      // A new image is fully transparent, so data is width * height * 4 zeros.
      return new ImageData(canvas, new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public LinearColorGradient createLinearGradient(int x1, int y1, int x2, int y2) {
      return new LinearColorGradient(canvas, x1, y1, x2, y2);
    }

    public RadialColorGradient createRadialGradient(int x1, int y1, int r1, int x2, int y2, int r2) {
      return new RadialColorGradient(canvas, x1, y1, r1, x2, y2, r2);
    }

    /**
     * The style is resolved the same way as in stroke; the translation is applied after the paint
     * is set and before the fill.
     */
    public void fillRect(int x, int y, int width, int height) {
      Graphics2D g2d = canvas.image.createGraphics();
      if (this.fillStyle instanceof CharSequence) {
        g2d.setColor(PGCanvas.getColor(((CharSequence) fillStyle).toString()));
      } else if (this.fillStyle instanceof LinearColorGradient) {
        LinearColorGradient gd = (LinearColorGradient) this.fillStyle;
        int len = gd.colorStops.size();
        if (len > 1) {
          Collections.sort(gd.colorStops);
          float[] f = new float[len];
          Color[] c = new Color[len];
          int i = 0;
          for (ColorStop cs : gd.colorStops) {
            f[i] = cs.offset;
            c[i++] = PGCanvas.getColor(cs.color);
          }
          g2d.setPaint(new LinearGradientPaint(gd.startX, gd.startY, gd.endX, gd.endY, f, c));
        } else {
          g2d.setColor(Color.black);
        }
      } else if (this.fillStyle instanceof RadialColorGradient) {
        RadialColorGradient gd = (RadialColorGradient) this.fillStyle;
        int len = gd.colorStops.size();
        if (len > 1) {
          Collections.sort(gd.colorStops);
          float[] f = new float[len];
          Color[] c = new Color[len];
          for (int i = 0; i < len; i++) {
            ColorStop cs = gd.colorStops.get(i);
            ColorStop ct = gd.colorStops.get(len - 1 - i);
            f[i] = cs.offset;
            c[i] = PGCanvas.getColor(ct.color);
          }
          g2d.setPaint(new RadialGradientPaint(new Point(gd.startX, gd.startY), gd.startRadius, new Point(gd.endX, gd.endY), f, c, MultipleGradientPaint.CycleMethod.NO_CYCLE));
        } else {
          g2d.setColor(Color.black);
        }
      }
      g2d.translate(this.translateX, this.translateY);
      g2d.fillRect(x, y, width, height);
      g2d.dispose();
      this.canvas.imageData = null;
    }

    /**
     * Graphics.drawRect outlines a box that covers width + 1 by height + 1 pixels, using a stroke
     * of lineWidth.
     */
    public void strokeRect(int x, int y, int width, int height) {
      Graphics2D g2d = canvas.image.createGraphics();
      g2d.translate(this.translateX, this.translateY);
      g2d.setStroke(new BasicStroke(this.lineWidth));
      if (this.strokeStyle instanceof CharSequence) {
        g2d.setColor(PGCanvas.getColor(((CharSequence) this.strokeStyle).toString()));
      } else if (this.strokeStyle instanceof LinearColorGradient) {
        LinearColorGradient gd = (LinearColorGradient) this.strokeStyle;
        int len = gd.colorStops.size();
        if (len > 1) {
          Collections.sort(gd.colorStops);
          float[] f = new float[len];
          Color[] c = new Color[len];
          int i = 0;
          for (ColorStop cs : gd.colorStops) {
            f[i] = cs.offset;
            c[i++] = PGCanvas.getColor(cs.color);
          }
          g2d.setPaint(new LinearGradientPaint(gd.startX, gd.startY, gd.endX, gd.endY, f, c));
        } else {
          g2d.setColor(Color.black);
        }
      } else if (this.strokeStyle instanceof RadialColorGradient) {
        RadialColorGradient gd = (RadialColorGradient) this.strokeStyle;
        int len = gd.colorStops.size();
        if (len > 1) {
          Collections.sort(gd.colorStops);
          float[] f = new float[len];
          Color[] c = new Color[len];
          for (int i = 0; i < len; i++) {
            ColorStop cs = gd.colorStops.get(i);
            ColorStop ct = gd.colorStops.get(len - 1 - i);
            f[i] = cs.offset;
            c[i] = PGCanvas.getColor(ct.color);
          }
          g2d.setPaint(new RadialGradientPaint(new Point(gd.startX, gd.startY), gd.startRadius, new Point(gd.endX, gd.endY), f, c, MultipleGradientPaint.CycleMethod.NO_CYCLE));
        } else {
          g2d.setColor(Color.black);
        }
      }
      g2d.drawRect(x, y, width, height);
      g2d.dispose();
      this.canvas.imageData = null;
    }

    public ImageData getImageData(int x, int y, int width, int height) {
      return new ImageData(canvas, x, y, width, height);
    }

    public void putImageData(ImageData pix, int x, int y) {
      // data holds r, g, b, a per pixel; pack into ARGB ints
      int[] rgba = pix.data;
      int[] argb = new int[rgba.length / 4];
      int i = 0;
      for (int j = 0; j < rgba.length; j += 4) {
        int alpha = rgba[j + 3];
        int red = rgba[j];
        int green = rgba[j + 1];
        int blue = rgba[j + 2];
        // OR-ing the channels gives a negative value if any channel is negative, and a value above
        // 255 if any has a higher bit set, so one test catches every out-of-range pixel before all
        // four are clamped; for example, red 300 becomes 255.
        if ((alpha | red | green | blue) > 255 || (alpha | red | green | blue) < 0) {
          alpha = PGCanvas.clamp(alpha);
          red = PGCanvas.clamp(red);
          green = PGCanvas.clamp(green);
          blue = PGCanvas.clamp(blue);
        }
        // For example, red 255, green 128, blue 0, alpha 255 packs to 0xFFFF8000; opaque pixels
        // come out as negative ints.
        argb[i++] = (alpha << 24) + (red << 16) + (green << 8) + blue;
      }
      // A TYPE_INT_ARGB image keeps one int per pixel in this same ARGB layout, so its backing
      // array can be written directly.
      BufferedImage bi = new BufferedImage(this.canvas.width, this.canvas.height, BufferedImage.TYPE_INT_ARGB);
      DataBuffer dataBuffer = bi.getRaster().getDataBuffer();
      int[] outputData = ((DataBufferInt) dataBuffer).getData();
      // Copies argb.length ints, so data longer than canvas width * height * 4 throws; shorter data
      // leaves the rest transparent.
      System.arraycopy(argb, 0, outputData, 0, argb.length);
      // Swaps the image object, so a BufferedImage reference taken earlier no longer shows the
      // canvas content.
      this.canvas.image = bi;
      this.canvas.imageData = null;
    }

  }

  /**
   * Center (startX, startY) with radius startRadius, and focus (endX, endY); stops are stored
   * unsorted, as in LinearColorGradient.
   */
  public static class RadialColorGradient {

    final PGCanvas canvas;

    int startX;
    int startY;
    int startRadius;
    int endX;
    int endY;
    ArrayList<ColorStop> colorStops;

    public RadialColorGradient(PGCanvas canvas, int x1, int y1, int r1, int x2, int y2, int r2) {
      super();
      this.canvas = canvas;
      this.colorStops = new ArrayList<ColorStop>();
      this.startX = x1;
      this.startY = y1;
      this.startRadius = r1;
      this.endX = x2;
      this.endY = y2;
    }

    public void addColorStop(float offset, String color) {
      colorStops.add(new ColorStop(canvas, offset, color));
    }

  }
}
