package belvabex;

import java.util.ArrayList;

public class PGCanvas$LinearColorGradient {

    final PGCanvas canvas;

    int startX, endX;
    int startY, endY;
    /**
     * Stops are kept in insertion order and sorted in place when the gradient is painted.
     */
    ArrayList<PGCanvas$ColorStop> colorStops;

    public PGCanvas$LinearColorGradient(PGCanvas canvas, int x1, int y1, int x2, int y2) {
      super();
      this.canvas = canvas;
      this.colorStops = new ArrayList<PGCanvas$ColorStop>();
      this.startX = x1;
      this.endX = x2;
      this.startY = y1;
      this.endY = y2;
    }

    /**
     * Offsets are handed to LinearGradientPaint as fractions, which requires them in 0..1 and
     * strictly increasing, so duplicate offsets make painting throw.
     */
    public void addColorStop(float offset, String color) {
      colorStops.add(new PGCanvas$ColorStop(canvas, offset, color));
    }
  }
