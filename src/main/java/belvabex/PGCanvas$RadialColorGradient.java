package belvabex;

import java.util.ArrayList;

public class PGCanvas$RadialColorGradient {

    final PGCanvas canvas;

    int startX;
    int startY;
    /**
     * Only one radius is stored; the second radius given to the constructor is ignored.
     */
    int startRadius;
    int endX;
    int endY;
    ArrayList<PGCanvas$ColorStop> colorStops;

    public PGCanvas$RadialColorGradient(PGCanvas canvas, int x1, int y1, int r1, int x2, int y2, int r2) {
      super();
      this.canvas = canvas;
      this.colorStops = new ArrayList<PGCanvas$ColorStop>();
      this.startX = x1;
      this.startY = y1;
      this.startRadius = r1;
      this.endX = x2;
      this.endY = y2;
    }

    /**
     * Offsets must lie in 0..1 and differ from each other, as RadialGradientPaint requires when
     * the gradient is painted.
     */
    public void addColorStop(float offset, String color) {
      colorStops.add(new PGCanvas$ColorStop(canvas, offset, color));
    }

  }
