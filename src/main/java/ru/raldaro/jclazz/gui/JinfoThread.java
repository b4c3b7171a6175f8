/*
 * A save thread that always writes the class information instead of the source.
 */
package ru.raldaro.jclazz.gui;

final class JinfoThread extends SaveThread {

	JinfoThread(Main main) {
		super(main, true);
	}
}
