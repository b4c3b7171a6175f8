package ru.raldaro.jclazz.gui;

/** Writes the class information beside the class file and logs where. */
final class JinfoThread extends SaveThread {

	JinfoThread(Main main) {
		super(main, true);
	}
}
