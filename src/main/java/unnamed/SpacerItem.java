package unnamed;

import javax.microedition.lcdui.Spacer;

/**
 * A fixed gap, 1 pixel wide and 8 pixels high, between form items.
 */
public final class SpacerItem extends Spacer {

	public SpacerItem() {
		super(1, 8);
	}
}
