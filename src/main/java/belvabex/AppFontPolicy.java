/*
 * Gives Substance a UiFontSet built from BelvaBex.uiFont, whatever look-and-feel name and defaults
 * are passed in.
 */
package belvabex;

import javax.swing.UIDefaults;

import org.pushingpixels.substance.api.fonts.FontPolicy;
import org.pushingpixels.substance.api.fonts.FontSet;

final class AppFontPolicy implements FontPolicy {
    public final FontSet getFontSet(String lafName, UIDefaults defaults) {
        return new UiFontSet(BelvaBex.uiFont);
    }
}
