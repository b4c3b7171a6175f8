package ru.raldaro.jclazz.gui;

import javax.microedition.lcdui.Font;

import unnamed.InputField;

/** A colour typed as RRGGBB hex; a text field takes no font, so the font is not used. */
public final class ColorItem extends InputField {

	private int color;

	public ColorItem(String label, Font font, int color) {
		setLabel(label);
		setColor(color);
	}

	// text that is no hex number keeps the last good colour
	public final int getColor() {
		try {
			color = Integer.parseInt(getText(), 16) & 0xFFFFFF;
		} catch (NumberFormatException e) {
		}
		return color;
	}

	public final void setColor(int color) {
		this.color = color;
		// OR-ing in 0x1000000 forces seven hex digits, and substring(1) keeps six with their
		// leading zeros: 0xFF becomes "0000FF".
		setText(Integer.toHexString(0x1000000 | color).substring(1).toUpperCase());
	}
}
