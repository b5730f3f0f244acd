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

/**
 * Each getContext call makes a fresh context, so styles, path and translation are not shared
 * between contexts of one canvas.
 */
public class PGCanvas$PGCanvasRenderingContext2D {

    final PGCanvas canvas;

    private int translateX;
    private int translateY;
    private int lineWidth;
    private ArrayList<Point2D> path;
    private Point2D currentPoint;
    private Object strokeStyle;
    private Object fillStyle;

    public PGCanvas$PGCanvasRenderingContext2D(PGCanvas pgCanvas) {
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
     * Replaces the translation rather than adding to it; it is applied to each later draw.
     */
    public void translate(int x, int y) {
      this.translateX = x;
      this.translateY = y;
    }

    /**
     * Clears both the start point and queued segments; stroke draws nothing until moveTo and
     * lineTo are called again.
     */
    public void beginPath() {
      this.currentPoint = null;
      this.path = null;
    }

    public void moveTo(int x, int y) {
      this.currentPoint = new Point2D.Double(x, y);
    }

    /**
     * Points are queued only; nothing is drawn until stroke.
     */
    public void lineTo(int x, int y) {
      if (this.path == null) {
        this.path = new ArrayList<Point2D>();
      }
      this.path.add(new Point2D.Double(x, y));
    }

    /**
     * Draws connected segments from currentPoint through each queued point and leaves currentPoint
     * at the last one. The path is kept, so a second stroke redraws from that end point.
     */
    public void stroke() {
      if (this.currentPoint != null && this.path != null) {
        Graphics2D g2d = canvas.image.createGraphics();
        g2d.translate(this.translateX, this.translateY);
        g2d.setStroke(new BasicStroke(this.lineWidth));
        if (this.strokeStyle instanceof CharSequence) {
          g2d.setColor(PGCanvas.getColor(((CharSequence) this.strokeStyle).toString()));
        } else if (this.strokeStyle instanceof PGCanvas$LinearColorGradient) {
          PGCanvas$LinearColorGradient gd = (PGCanvas$LinearColorGradient) this.strokeStyle;
          int len = gd.colorStops.size();
          // LinearGradientPaint needs at least two stops; with fewer, black is used.
          if (len > 1) {
            Collections.sort(gd.colorStops);
            float[] f = new float[len];
            Color[] c = new Color[len];
            int i = 0;
            for (PGCanvas$ColorStop cs : gd.colorStops) {
              f[i] = cs.offset;
              c[i++] = PGCanvas.getColor(cs.color);
            }
            g2d.setPaint(new LinearGradientPaint(gd.startX, gd.startY, gd.endX, gd.endY, f, c));
          } else {
            g2d.setColor(Color.black);
          }
        } else if (this.strokeStyle instanceof PGCanvas$RadialColorGradient) {
          PGCanvas$RadialColorGradient gd = (PGCanvas$RadialColorGradient) this.strokeStyle;
          int len = gd.colorStops.size();
          if (len > 1) {
            Collections.sort(gd.colorStops);
            float[] f = new float[len];
            Color[] c = new Color[len];
            for (int i = 0; i < len; i++) {
              PGCanvas$ColorStop cs = gd.colorStops.get(i);
              // Colors are paired with stops in reverse order, so the last stop's color sits at
              // offset of the first. Only startRadius is used; the end circle's radius is not
              // passed on.
              PGCanvas$ColorStop ct = gd.colorStops.get(len - 1 - i);
              f[i] = cs.offset;
              c[i] = PGCanvas.getColor(ct.color);
            }
            g2d.setPaint(new RadialGradientPaint(new Point(gd.startX, gd.startY), gd.startRadius, new Point(gd.endX, gd.endY), f, c, MultipleGradientPaint.CycleMethod.NO_CYCLE));
          } else {
            g2d.setColor(Color.black);
          }
        }
        // A style that is none of the handled types leaves the Graphics2D default color.
        for (Point2D p : this.path) {
          g2d.draw(new Line2D.Double(this.currentPoint, p));
          this.currentPoint = p;
        }
        g2d.dispose();
        this.canvas.imageData = null;
      }

    }

    public PGCanvas$ImageData createImageData(int width, int height) {
      return new PGCanvas$ImageData(canvas, new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public PGCanvas$LinearColorGradient createLinearGradient(int x1, int y1, int x2, int y2) {
      return new PGCanvas$LinearColorGradient(canvas, x1, y1, x2, y2);
    }

    public PGCanvas$RadialColorGradient createRadialGradient(int x1, int y1, int r1, int x2, int y2, int r2) {
      return new PGCanvas$RadialColorGradient(canvas, x1, y1, r1, x2, y2, r2);
    }

    /**
     * Translation is applied after the paint is set, so gradient coordinates are shifted along
     * with the rectangle.
     */
    public void fillRect(int x, int y, int width, int height) {
      Graphics2D g2d = canvas.image.createGraphics();
      if (this.fillStyle instanceof CharSequence) {
        g2d.setColor(PGCanvas.getColor(((CharSequence) fillStyle).toString()));
      } else if (this.fillStyle instanceof PGCanvas$LinearColorGradient) {
        PGCanvas$LinearColorGradient gd = (PGCanvas$LinearColorGradient) this.fillStyle;
        int len = gd.colorStops.size();
        if (len > 1) {
          Collections.sort(gd.colorStops);
          float[] f = new float[len];
          Color[] c = new Color[len];
          int i = 0;
          for (PGCanvas$ColorStop cs : gd.colorStops) {
            f[i] = cs.offset;
            c[i++] = PGCanvas.getColor(cs.color);
          }
          g2d.setPaint(new LinearGradientPaint(gd.startX, gd.startY, gd.endX, gd.endY, f, c));
        } else {
          g2d.setColor(Color.black);
        }
      } else if (this.fillStyle instanceof PGCanvas$RadialColorGradient) {
        PGCanvas$RadialColorGradient gd = (PGCanvas$RadialColorGradient) this.fillStyle;
        int len = gd.colorStops.size();
        if (len > 1) {
          Collections.sort(gd.colorStops);
          float[] f = new float[len];
          Color[] c = new Color[len];
          for (int i = 0; i < len; i++) {
            PGCanvas$ColorStop cs = gd.colorStops.get(i);
            PGCanvas$ColorStop ct = gd.colorStops.get(len - 1 - i);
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
     * Translation is applied before the paint is set here; in this method too the gradient moves
     * with the shape.
     */
    public void strokeRect(int x, int y, int width, int height) {
      Graphics2D g2d = canvas.image.createGraphics();
      g2d.translate(this.translateX, this.translateY);
      g2d.setStroke(new BasicStroke(this.lineWidth));
      if (this.strokeStyle instanceof CharSequence) {
        g2d.setColor(PGCanvas.getColor(((CharSequence) this.strokeStyle).toString()));
      } else if (this.strokeStyle instanceof PGCanvas$LinearColorGradient) {
        PGCanvas$LinearColorGradient gd = (PGCanvas$LinearColorGradient) this.strokeStyle;
        int len = gd.colorStops.size();
        if (len > 1) {
          Collections.sort(gd.colorStops);
          float[] f = new float[len];
          Color[] c = new Color[len];
          int i = 0;
          for (PGCanvas$ColorStop cs : gd.colorStops) {
            f[i] = cs.offset;
            c[i++] = PGCanvas.getColor(cs.color);
          }
          g2d.setPaint(new LinearGradientPaint(gd.startX, gd.startY, gd.endX, gd.endY, f, c));
        } else {
          g2d.setColor(Color.black);
        }
      } else if (this.strokeStyle instanceof PGCanvas$RadialColorGradient) {
        PGCanvas$RadialColorGradient gd = (PGCanvas$RadialColorGradient) this.strokeStyle;
        int len = gd.colorStops.size();
        if (len > 1) {
          Collections.sort(gd.colorStops);
          float[] f = new float[len];
          Color[] c = new Color[len];
          for (int i = 0; i < len; i++) {
            PGCanvas$ColorStop cs = gd.colorStops.get(i);
            PGCanvas$ColorStop ct = gd.colorStops.get(len - 1 - i);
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

    public PGCanvas$ImageData getImageData(int x, int y, int width, int height) {
      return new PGCanvas$ImageData(canvas, x, y, width, height);
    }

    /**
     * x and y are not used; pixels are written from the top-left of a new image sized to canvas
     * width and height, replacing the old image entirely.
     */
    public void putImageData(PGCanvas$ImageData pix, int x, int y) {
      // data holds r, g, b, a per pixel; pack into ARGB ints
      int[] rgba = pix.data;
      int[] argb = new int[rgba.length / 4];
      int i = 0;
      for (int j = 0; j < rgba.length; j += 4) {
        int alpha = rgba[j + 3];
        int red = rgba[j];
        int green = rgba[j + 1];
        int blue = rgba[j + 2];
        // OR of the four values exceeds 255 or is negative exactly when some channel is out of
        // 0..255, so clamping runs only then.
        if ((alpha | red | green | blue) > 255 || (alpha | red | green | blue) < 0) {
          alpha = PGCanvas.clamp(alpha);
          red = PGCanvas.clamp(red);
          green = PGCanvas.clamp(green);
          blue = PGCanvas.clamp(blue);
        }
        argb[i++] = (alpha << 24) + (red << 16) + (green << 8) + blue;
      }
      BufferedImage bi = new BufferedImage(this.canvas.width, this.canvas.height, BufferedImage.TYPE_INT_ARGB);
      DataBuffer dataBuffer = bi.getRaster().getDataBuffer();
      int[] outputData = ((DataBufferInt) dataBuffer).getData();
      // Copies argb.length ints, so data longer than canvas width * height * 4 throws; shorter data
      // leaves the rest transparent.
      System.arraycopy(argb, 0, outputData, 0, argb.length);
      this.canvas.image = bi;
      // Drops the cached pixels so the next getImageData reads the new image.
      this.canvas.imageData = null;
    }

  }
