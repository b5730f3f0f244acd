package belvabex;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;

import org.pushingpixels.substance.api.renderers.SubstanceDefaultListCellRenderer;

/**
 * Renders the Exif pane's rows: "Name: value" tag rows as plain text, and the group headers that
 * have no colon ("---- ExifIFD ----", "-User") in bold.
 */
class SubstanceListRenderer extends SubstanceDefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// The super call must come first so the bold font is derived from the font it sets for
		// this cell.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// String.valueOf turns a null value into "null", which has no colon, so a null row renders
		// bold.
		if (String.valueOf(value).indexOf(':') == -1) {
			setFont(getFont().deriveFont(Font.BOLD));
		}
		return this;
	}
}
