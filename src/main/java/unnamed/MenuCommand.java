package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuCommand extends Command {

	/** Kind 4 leaves the screen (lcdui BACK), any other kind is one of its actions (SCREEN). */
	public MenuCommand(String label, int kind, int group, int order) {
		// The priority is group*10+order, so (3, 1) gives 31. order must stay below 10 to keep
		// groups apart.
		super(label, kind == 4 ? BACK : SCREEN, group * 10 + order);
	}
}
