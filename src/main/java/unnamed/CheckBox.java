package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;

/**
 * A one-entry multiple choice group used as a single box; the label is entry 0.
 */
public class CheckBox extends ChoiceGroup implements FormItem {

	/**
	 * Package-private so that RadioButton can read it.
	 */
	boolean enabled = true;

	public CheckBox(String label, Font font) {
		super(null, MULTIPLE);
		append(label, null);
		setFont(0, font);
	}

	public final boolean isChecked() {
		return isSelected(0);
	}

	public void setChecked(boolean checked) {
		setSelectedIndex(0, checked);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Called after the user toggled the box; a disabled box takes its old state back. */
	void toggled() {
		if (!enabled) {
			setSelectedIndex(0, !isChecked());
		}
	}
}
