/*
 * Wraps one Graphics2D and forwards each abstract Graphics and Graphics2D method to it unchanged,
 * so drawing, state changes and transforms all act on the wrapped context directly. The one
 * exception is create(), which wraps the copy in a new Gfx so that code cloning the context still
 * holds this type. Methods that Graphics and Graphics2D already implement are inherited, not
 * overridden. The wrapper keeps no state of its own apart from the wrapped reference.
 */
package belvabex;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The graphics that painters and scripts draw with: every call goes to the panel's, thumbnail's
 * or image's own Graphics2D.
 */
public final class Gfx extends Graphics2D {

    /**
     * The context that every forwarded call reaches. It is set once and never replaced, so changes
     * such as setColor or setTransform are seen by any other holder of the same Graphics2D.
     */
    private final Graphics2D g2;

    /**
     * There is no null check: a null argument fails only at the first forwarded call.
     */
    public Gfx(Graphics2D g) {
        this.g2 = g;
    }

    @Override public AffineTransform getTransform() { return g2.getTransform(); }
    @Override public Color getBackground() { return g2.getBackground(); }
    @Override public Color getColor() { return g2.getColor(); }
    @Override public Composite getComposite() { return g2.getComposite(); }
    @Override public Font getFont() { return g2.getFont(); }
    @Override public FontMetrics getFontMetrics(Font a) { return g2.getFontMetrics(a); }
    @Override public FontRenderContext getFontRenderContext() { return g2.getFontRenderContext(); }
    /**
     * The copy from g2.create() has its own state; wrapping it means changes made through the copy
     * leave this wrapper's context untouched, and disposing the copy frees only the copy.
     */
    @Override public Graphics create() { return new Gfx((Graphics2D) g2.create()); }
    @Override public GraphicsConfiguration getDeviceConfiguration() { return g2.getDeviceConfiguration(); }
    @Override public Object getRenderingHint(RenderingHints.Key a) { return g2.getRenderingHint(a); }
    @Override public Paint getPaint() { return g2.getPaint(); }
    @Override public Rectangle getClipBounds() { return g2.getClipBounds(); }
    @Override public RenderingHints getRenderingHints() { return g2.getRenderingHints(); }
    @Override public Shape getClip() { return g2.getClip(); }
    @Override public Stroke getStroke() { return g2.getStroke(); }
    /**
     * Returns the wrapped call's result unchanged, which is false while the image is still
     * loading; the observer is told later.
     */
    @Override public boolean drawImage(Image a, AffineTransform b, ImageObserver c) { return g2.drawImage(a, b, c); }
    @Override public boolean drawImage(Image a, int b, int c, Color d, ImageObserver e) { return g2.drawImage(a, b, c, d, e); }
    @Override public boolean drawImage(Image a, int b, int c, ImageObserver d) { return g2.drawImage(a, b, c, d); }
    @Override public boolean drawImage(Image a, int b, int c, int d, int e, Color f, ImageObserver g) { return g2.drawImage(a, b, c, d, e, f, g); }
    @Override public boolean drawImage(Image a, int b, int c, int d, int e, ImageObserver f) { return g2.drawImage(a, b, c, d, e, f); }
    @Override public boolean drawImage(Image a, int b, int c, int d, int e, int f, int g, int h, int i, Color j, ImageObserver k) { return g2.drawImage(a, b, c, d, e, f, g, h, i, j, k); }
    @Override public boolean drawImage(Image a, int b, int c, int d, int e, int f, int g, int h, int i, ImageObserver j) { return g2.drawImage(a, b, c, d, e, f, g, h, i, j); }
    /**
     * Hit testing uses the wrapped context's current transform, clip and stroke.
     */
    @Override public boolean hit(Rectangle a, Shape b, boolean c) { return g2.hit(a, b, c); }
    @Override public void addRenderingHints(Map<?, ?> a) { g2.addRenderingHints(a); }
    @Override public void clearRect(int a, int b, int c, int d) { g2.clearRect(a, b, c, d); }
    @Override public void clip(Shape a) { g2.clip(a); }
    @Override public void clipRect(int a, int b, int c, int d) { g2.clipRect(a, b, c, d); }
    @Override public void copyArea(int a, int b, int c, int d, int e, int f) { g2.copyArea(a, b, c, d, e, f); }
    /**
     * Disposes the wrapped context itself, after which neither it nor this wrapper can draw; call
     * it only on a Gfx from create() or on one whose Graphics2D the caller owns.
     */
    @Override public void dispose() { g2.dispose(); }
    @Override public void draw(Shape a) { g2.draw(a); }
    @Override public void drawArc(int a, int b, int c, int d, int e, int f) { g2.drawArc(a, b, c, d, e, f); }
    @Override public void drawGlyphVector(GlyphVector a, float b, float c) { g2.drawGlyphVector(a, b, c); }
    @Override public void drawImage(BufferedImage a, BufferedImageOp b, int c, int d) { g2.drawImage(a, b, c, d); }
    @Override public void drawLine(int a, int b, int c, int d) { g2.drawLine(a, b, c, d); }
    @Override public void drawOval(int a, int b, int c, int d) { g2.drawOval(a, b, c, d); }
    @Override public void drawPolygon(int[] a, int[] b, int c) { g2.drawPolygon(a, b, c); }
    @Override public void drawPolyline(int[] a, int[] b, int c) { g2.drawPolyline(a, b, c); }
    @Override public void drawRenderableImage(RenderableImage a, AffineTransform b) { g2.drawRenderableImage(a, b); }
    @Override public void drawRenderedImage(RenderedImage a, AffineTransform b) { g2.drawRenderedImage(a, b); }
    @Override public void drawRoundRect(int a, int b, int c, int d, int e, int f) { g2.drawRoundRect(a, b, c, d, e, f); }
    /**
     * Float and int positions go to the matching overload, so sub-pixel placement is kept.
     */
    @Override public void drawString(String a, float b, float c) { g2.drawString(a, b, c); }
    @Override public void drawString(String a, int b, int c) { g2.drawString(a, b, c); }
    @Override public void drawString(AttributedCharacterIterator a, float b, float c) { g2.drawString(a, b, c); }
    @Override public void drawString(AttributedCharacterIterator a, int b, int c) { g2.drawString(a, b, c); }
    @Override public void fill(Shape a) { g2.fill(a); }
    @Override public void fillArc(int a, int b, int c, int d, int e, int f) { g2.fillArc(a, b, c, d, e, f); }
    @Override public void fillOval(int a, int b, int c, int d) { g2.fillOval(a, b, c, d); }
    @Override public void fillPolygon(int[] a, int[] b, int c) { g2.fillPolygon(a, b, c); }
    @Override public void fillRect(int a, int b, int c, int d) { g2.fillRect(a, b, c, d); }
    @Override public void fillRoundRect(int a, int b, int c, int d, int e, int f) { g2.fillRoundRect(a, b, c, d, e, f); }
    /**
     * Rotation is in radians and, like scale, shear and translate, is concatenated onto the
     * current transform.
     */
    @Override public void rotate(double a) { g2.rotate(a); }
    @Override public void rotate(double a, double b, double c) { g2.rotate(a, b, c); }
    @Override public void scale(double a, double b) { g2.scale(a, b); }
    @Override public void setBackground(Color a) { g2.setBackground(a); }
    /**
     * setClip replaces the clip outright, while clip and clipRect intersect with the current clip.
     */
    @Override public void setClip(Shape a) { g2.setClip(a); }
    @Override public void setClip(int a, int b, int c, int d) { g2.setClip(a, b, c, d); }
    @Override public void setColor(Color a) { g2.setColor(a); }
    @Override public void setComposite(Composite a) { g2.setComposite(a); }
    @Override public void setFont(Font a) { g2.setFont(a); }
    @Override public void setPaint(Paint a) { g2.setPaint(a); }
    @Override public void setPaintMode() { g2.setPaintMode(); }
    @Override public void setRenderingHint(RenderingHints.Key a, Object b) { g2.setRenderingHint(a, b); }
    @Override public void setRenderingHints(Map<?, ?> a) { g2.setRenderingHints(a); }
    @Override public void setStroke(Stroke a) { g2.setStroke(a); }
    /**
     * Replaces the whole transform, including any scaling the wrapped context started with;
     * transform() and the other concatenating calls keep that scaling.
     */
    @Override public void setTransform(AffineTransform a) { g2.setTransform(a); }
    /**
     * XOR mode stays on the wrapped context until setPaintMode is called.
     */
    @Override public void setXORMode(Color a) { g2.setXORMode(a); }
    @Override public void shear(double a, double b) { g2.shear(a, b); }
    @Override public void transform(AffineTransform a) { g2.transform(a); }
    @Override public void translate(double a, double b) { g2.translate(a, b); }
    @Override public void translate(int a, int b) { g2.translate(a, b); }
}
