/*
 * A text field of up to 256 characters whose editing can be turned off through the UNEDITABLE
 * flag.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class InputField extends TextField implements FormItem {

	public InputField() {
		super(null, "", 256, ANY);
	}

	public final String getText() {
		return getString();
	}

	public final void setText(String text) {
		setString(text);
	}

	public final void setEnabled(boolean enabled) {
		setConstraints(enabled ? ANY : ANY | UNEDITABLE);
	}
}
