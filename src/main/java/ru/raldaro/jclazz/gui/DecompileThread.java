/*
 * Calls Main's static worker for one chosen file name, on a thread of its own.
 */
package ru.raldaro.jclazz.gui;

final class DecompileThread extends Thread {

	private Main main;
	private String fileName;

	DecompileThread(Main main, String fileName) {
		this.main = main;
		this.fileName = fileName;
	}

	public final void run() {
		Main.decompileFile(main, fileName);
	}
}
