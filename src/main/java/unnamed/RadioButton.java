/*
 * A check box that belongs to a RadioGroup; checking it unchecks the other members.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class RadioButton extends CheckBox {

	RadioGroup group;

	public RadioButton(String label, Font font) {
		super(label, font);
	}

	public final void setChecked(boolean checked) {
		super.setChecked(checked);
		// The group unchecks the others directly, so their own setChecked is not called again.
		if (checked && group != null) {
			group.select(this);
		}
	}

	// an enabled radio stays checked when clicked again
	final void toggled() {
		if (enabled) {
			setChecked(true);
		} else {
			super.toggled();
		}
	}
}
