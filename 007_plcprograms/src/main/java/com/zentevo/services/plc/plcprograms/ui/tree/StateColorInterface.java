package com.zentevo.services.plc.plcprograms.ui.tree;

import java.awt.Color;

/**
 * The state box a tree node shows beside its icon.
 */
public interface StateColorInterface {
	public Color getStateColor();

	public int getStateBoxWidth();

	public int getBoxPosition();
}
