/*
 * Colours and wrapping for log screens, read when applySettings runs.
 */
package ru.raldaro.jclazz.gui;

public final class ViewerSettings {

	public static int textColor = 0x000000;
	public static int backgroundColor = 0xFFFFFF;
	public static boolean wordWrap = true;
}
