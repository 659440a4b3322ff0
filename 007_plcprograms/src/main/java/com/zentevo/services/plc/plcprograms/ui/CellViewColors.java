/*
 * Fixed colours for monitored program cells: getColorOnOff picks green for on and red for off, and
 * content that is not monitored is drawn in black.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Color;

/**
 * The colours of monitored programs: on, off, not monitored, and the backgrounds.
 */
public class CellViewColors {

	public static final Color PUNIT_BLACK = Color.BLACK;
	public static final Color PUNIT_GREEN = new Color(0, 160, 0);
	public static final Color PUNIT_RED = new Color(210, 0, 0);
	public static final Color PUNIT_YELLOW = new Color(230, 200, 0);
	/**
	 * The backgrounds tell a monitored cell, light grey, from one that is not monitored, white.
	 */
	public static final Color PUNIT_BG_MONITORED = new Color(215, 215, 215);
	public static final Color PUNIT_BG_NOT_MONITORED = Color.WHITE;

	public static Color getColorOn() {
		return PUNIT_GREEN;
	}

	public static Color getColorOff() {
		return PUNIT_RED;
	}

	public static Color getColorOnOff(boolean on) {
		return on ? getColorOn() : getColorOff();
	}

	public static Color getColorNotMonitored() {
		return PUNIT_BLACK;
	}
}
