/*
 * A form that forwards commands to a CommandHandler and item changes to an ItemChangeListener,
 * letting a check box undo a toggle before the listener sees it. It also tracks a focus index that
 * focusNext advances and delete keeps inside the list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public class FormScreen extends Form implements CommandListener, ItemStateListener {

	private CommandHandler handler;
	private ItemChangeListener itemListener;
	private int focus;

	public FormScreen(String title) {
		super(title);
		setCommandListener(this);
		setItemStateListener(this);
	}

	public final void setCommandHandler(CommandHandler handler) {
		this.handler = handler;
	}

	public final void setItemListener(ItemChangeListener listener) {
		itemListener = listener;
	}

	public final int getFocusedIndex() {
		return focus;
	}

	public final void focusNext() {
		// Goes through the shared Display, so DisplayManager must already exist; focus must not
		// already be on the last item.
		DisplayManager.getInstance(null).display.setCurrentItem(get(++focus));
	}

	public void delete(int index) {
		super.delete(index);
		// Focus that pointed past the end moves to the last item; an empty form leaves it at -1.
		if (focus >= size()) {
			focus = size() - 1;
		}
	}

	/** The command becomes the item's own; the item answers it as its ItemCommandListener. */
	public final void setItemCommand(Command command, Item item) {
		item.addCommand(command);
	}

	public final void commandAction(Command command, Displayable screen) {
		handler.onCommand((MenuCommand) command);
	}

	public final void itemStateChanged(Item item) {
		// The check box runs first so that a disabled box has its old state back before the
		// listener reads it; every item that reaches the listener must be a FormItem.
		if (item instanceof CheckBox) {
			((CheckBox) item).toggled();
		}
		if (itemListener != null) {
			itemListener.onItemStateChanged((FormItem) item);
		}
	}
}
