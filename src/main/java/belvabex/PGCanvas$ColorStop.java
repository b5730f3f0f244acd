package belvabex;

class PGCanvas$ColorStop implements Comparable<PGCanvas$ColorStop> {

    final PGCanvas canvas;

    Float offset;
    String color;

    public PGCanvas$ColorStop(PGCanvas canvas, Float offset, String color) {
      super();
      this.canvas = canvas;
      this.offset = offset;
      this.color = color;
    }

    @Override
    public int compareTo(PGCanvas$ColorStop o) {
      // Orders stops by offset so gradient paints get ascending fractions; a null offset throws
      // here.
      return this.offset.compareTo(o.offset);
    }

    @Override
    public String toString() {
      return this.offset + " " + this.color;
    }

  }
