/*
 * Mutable view state passed to a Painter: image position, view and scaled sizes, interaction
 * flags, file and directory, and frame color. update overwrites every field except frameColor in
 * one call. getImageRect derives, from imageX, imageY and the view size, which part of an image to
 * use. clone is the shallow Object copy, so a clone shares the single Rectangle that getImageRect
 * reuses.
 */
package belvabex;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class PainterProps implements Cloneable {
  
  public int imageX, imageY;
  public int viewWidth, viewHeight;
  public boolean fullScreen;
  public boolean dragging;
  public boolean zooming;
  public boolean resizing;
  public String file;
  public String dir;
  public int scaledWidth, scaledHeight;
  public Color frameColor;
  
  /**
   * Reused for every getImageRect result; a caller that keeps it must copy it before the next
   * call.
   */
  private final Rectangle imageRect = new Rectangle();
  
  public String toString() {
    return "imageX: " + imageX + ", " +
           "imageY: " + imageY + ", " +
           "viewWidth: " + viewWidth + ", " +
           "viewHeight: " + viewHeight + ", " +
           "scaledWidth: " + scaledWidth + ", " +
           "scaledHeight: " + scaledHeight + ", " +
           "fullScreen: " + fullScreen + ", " +
           "dragging: " + dragging + ", " +
           "zooming: " + zooming + ", " +
           "resizing: " + resizing + ", " +
           "file: " + file + ", " +
           "dir: " + dir;
  }
  
  public final void update(int imageX, int imageY, int viewWidth, int viewHeight,
      boolean fullScreen, boolean dragging, boolean zooming, boolean resizing,
      String file, String dir, int scaledWidth, int scaledHeight) {
    this.imageX = imageX;
    this.imageY = imageY;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    this.fullScreen = fullScreen;
    this.dragging = dragging;
    this.zooming = zooming;
    this.resizing = resizing;
    this.file = file;
    this.dir = dir;
    this.scaledWidth = scaledWidth;
    this.scaledHeight = scaledHeight;
  }
  
  /**
   * Object.clone copies field values, so the clone shares imageRect and the frameColor reference
   * with the original.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  /**
   * A negative imageX means the image starts left of the view, so the rectangle starts -imageX
   * pixels in and spans viewWidth, clipped to the image; otherwise it starts at 0 with the full
   * width. Example: an 800-wide image, imageX -100 and viewWidth 900 give offset 100 and width
   * 900, clipped to 700.
   */
  public Rectangle getImageRect(BufferedImage image) {
    int offsetX = 0, offsetY = 0;
    int width = image.getWidth(), height = image.getHeight();
    if (imageX < 0) {
      width = viewWidth;
      offsetX = Math.abs(imageX);
    } else {
      width -= Math.min(imageX, 0);
    }
    if (imageY < 0) {
      height = viewHeight;
      offsetY = Math.abs(imageY);
    } else {
      height -= Math.min(imageY, 0);
    }
    // Clipping keeps offset plus size within the image, so the rectangle never reaches past its
    // edge.
    if (offsetY + height > image.getHeight()) {
      height = image.getHeight() - offsetY;
    }
    if (offsetX + width > image.getWidth()) {
      width = image.getWidth() - offsetX;
    }
    imageRect.setBounds(offsetX, offsetY, width, height);
    return imageRect;
  }
  
}
