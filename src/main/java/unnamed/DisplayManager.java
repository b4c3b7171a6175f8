/*
 * Keeps one Display wrapper for the app: the first getInstance call fixes it, and later calls
 * ignore their argument, so they may pass null.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class DisplayManager {

	private static DisplayManager instance;
	final Display display;

	private DisplayManager(MIDlet midlet) {
		display = Display.getDisplay(midlet);
	}

	public static DisplayManager getInstance(MIDlet midlet) {
		if (instance == null) {
			instance = new DisplayManager(midlet);
		}
		return instance;
	}

	public final void show(Displayable screen) {
		display.setCurrent(screen);
	}
}
