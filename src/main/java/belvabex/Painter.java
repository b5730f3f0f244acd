/*
 * Callback that draws with a Gfx, given an image, a thumbnail and the PainterProps describing the
 * view.
 */
package belvabex;

import java.awt.image.BufferedImage;

public interface Painter {
  public void paint(Gfx gfx, BufferedImage img, BufferedImage thumb, PainterProps imgProps);
}
