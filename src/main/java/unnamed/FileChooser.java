/*
 * A list that browses the file system from the roots down, showing folders and the files that have
 * one of the given extensions. Picking a folder opens it; picking a file reports its URL to the
 * listener, and Back at the roots reports null, while Back inside a folder opens its parent. reset
 * must run to fill the list, and the extensions and listener must be set before listing or
 * choosing.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class FileChooser extends MenuList implements CommandHandler {

	private MenuCommand backCommand = new MenuCommand("Back", 4, 1, 0);
	private String[] extensions;
	private FileSelectionListener listener;
	/** The open folder's URL, or null at the roots. */
	private String folder;

	public FileChooser(String title, byte mode) {
		super(title, 16, mode);
		addCommand(backCommand);
		setCommandHandler(this);
	}

	public final void setExtensions(String[] extensions) {
		this.extensions = extensions;
	}

	public final void setSelectionListener(FileSelectionListener listener) {
		this.listener = listener;
	}

	public final void reset() {
		open(null);
	}

	public final void onCommand(MenuCommand command) {
		if (command == backCommand) {
			if (folder == null) {
				listener.onFileSelected(null);
			} else {
				int slash = folder.lastIndexOf('/', folder.length() - 2);
				open(slash < "file:///".length() ? null : folder.substring(0, slash + 1));
			}
		} else if (getSelectedIndex() >= 0) {
			String name = getString(getSelectedIndex());
			String url = (folder == null ? "file:///" : folder) + name;
			if (name.endsWith("/")) {
				open(url);
			} else {
				listener.onFileSelected(url);
			}
		}
	}

	private void open(String url) {
		deleteAll();
		folder = url;
		Vector names;
		try {
			names = url == null ? Platform.getImplementation().listRoots() : Platform.getImplementation().list(url);
		} catch (IOException e) {
			// an unreadable folder shows empty; Back still leaves it
			return;
		}
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			// Folders are always shown; files only with a given extension, and the name is
			// lower-cased first, so Sample.CLASS matches class.
			if (name.endsWith("/") || allowed(name)) {
				addItem(name, null);
			}
		}
	}

	private boolean allowed(String name) {
		for (int i = 0; i < extensions.length; i++) {
			if (name.toLowerCase().endsWith("." + extensions[i])) {
				return true;
			}
		}
		return false;
	}
}
