/*
 * Receives the menu commands that a screen forwards from its listener callback.
 */
package unnamed;

public interface CommandHandler {

	void onCommand(MenuCommand command);
}
