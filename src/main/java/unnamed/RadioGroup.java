/*
 * Links radio buttons so that select unchecks every member except the one given.
 */
package unnamed;

import java.util.Vector;

public final class RadioGroup {

	private Vector buttons = new Vector();

	public final void add(RadioButton button) {
		button.group = this;
		buttons.addElement(button);
	}

	final void select(RadioButton checked) {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.elementAt(i) != checked) {
				((RadioButton) buttons.elementAt(i)).setSelectedIndex(0, false);
			}
		}
	}
}
