/*
 * A read-only text item in the given font that always ends its layout row.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;

public final class TextLabel extends StringItem {

	public TextLabel(String text, Font font, byte appearance) {
		super(null, text, appearance);
		setFont(font);
		setLayout(LAYOUT_NEWLINE_AFTER);
	}
}
