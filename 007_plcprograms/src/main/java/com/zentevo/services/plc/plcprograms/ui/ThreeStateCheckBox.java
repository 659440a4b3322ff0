package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;

import javax.swing.JCheckBox;

/**
 * A check box that is checked, unchecked, or partly checked (state null, drawn with a dash).
 */
public class ThreeStateCheckBox extends JCheckBox {

	public static final Boolean SELECTED = Boolean.TRUE;
	public static final Boolean NOT_SELECTED = Boolean.FALSE;

	private Boolean state = NOT_SELECTED;

	public void setState(Boolean state) {
		this.state = state;
		setSelected(Boolean.TRUE.equals(state));
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (state == null) {
			int y = getHeight() / 2;
			g.fillRect(6, y - 1, 7, 2);
		}
	}
}
