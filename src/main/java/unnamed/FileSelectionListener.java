package unnamed;

/**
 * Told by FileChooser when a file is picked, or when Back leaves the roots.
 */
public interface FileSelectionListener {

	/** Takes the chosen file's URL, or null when the chooser was left. */
	void onFileSelected(String fileName);
}
