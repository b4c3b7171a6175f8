/*
 * On its own thread, writes the source, or with jinfo the class information, and logs the outcome.
 */
package ru.raldaro.jclazz.gui;

class SaveThread extends Thread {

	private Main main;
	private boolean jinfo;

	SaveThread(Main main) {
		this(main, false);
	}

	SaveThread(Main main, boolean jinfo) {
		this.main = main;
		this.jinfo = jinfo;
	}

	public final void run() {
		LogScreen screen = Main.getLogScreen(main);
		screen.log(screen.save(jinfo));
	}
}
