/*
 * An implicit list that forwards every command, selection included, to one CommandHandler.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MenuList extends List implements CommandListener {

	/**
	 * Choosing an item fires this shared command, so a handler can tell it apart with ==.
	 */
	public static final MenuCommand selectCommand = new MenuCommand("Select", 3, 0, 0);
	private CommandHandler handler;

	public MenuList(String title, int itemHeight, int flags) {
		super(title, IMPLICIT);
		setSelectCommand(selectCommand);
		setCommandListener(this);
	}

	public final void addItem(String text, Image image) {
		append(text, image);
	}

	public final void setSelectedIndex(int index) {
		setSelectedIndex(index, true);
	}

	public final void setCommandHandler(CommandHandler handler) {
		this.handler = handler;
	}

	public final void commandAction(Command command, Displayable screen) {
		// The handler must be set first, and every command must be a MenuCommand.
		handler.onCommand((MenuCommand) command);
	}
}
