package belvabex;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;

public class PGCanvas {

  private HashMap<String, String> attributes = new HashMap<String, String>();

  int width;
  int height;

  BufferedImage image;
  int[] imageData;

  public String nodeName = "canvas";

  public PGCanvas() {
    super();
  }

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
   * Only "2d" yields a context, any other id returns null. The backing image is created lazily on
   * first call, so width and height must both be positive by then or this throws.
   */
  public PGCanvas$PGCanvasRenderingContext2D getContext(String id) {
    if (id.equals("2d")) {
      if (image == null) {
        if (width <= 0 || height <= 0) {
          throw new RuntimeException("invalid image size");
        }
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      }
      return new PGCanvas$PGCanvasRenderingContext2D(this);
    } else {
      return null;
    }
  }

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
    // Any bit outside the low eight means out of range. Then ~x >> 31 gives all ones for positive
    // x and zero for negative, so 300 becomes 255 and -5 becomes 0.
    return ((x & (~255)) != 0) ? ((~x >> 31) & 0xFF) : x;
  }

  /**
   * Falls back to black for unknown names; names are matched case-insensitively against COLORMAP.
   * An "rgb(" string needs at least three comma-separated integers, else parsing throws.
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

}
