/*
 * Substance font set that gives every UI role the same font, each getter wrapping the stored font
 * in a new FontUIResource.
 */
package belvabex;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

import org.pushingpixels.substance.api.fonts.FontSet;

final class UiFontSet implements FontSet
{
	private Font font;
	
	public UiFontSet(Font font)
	{
		this.font = font;
	}
	
	/**
	 * A FontUIResource marks the font as look-and-feel supplied, so a later theme change may
	 * replace it.
	 */
	private FontUIResource createUiFont() { return new FontUIResource(font); }
	
	public final FontUIResource getControlFont() { return createUiFont(); }
	public final FontUIResource getMenuFont() { return createUiFont(); }
	public final FontUIResource getMessageFont() { return createUiFont(); }
	public final FontUIResource getSmallFont() { return createUiFont(); }
	public final FontUIResource getTitleFont() { return createUiFont(); }
	public final FontUIResource getWindowTitleFont() { return createUiFont(); }
}
