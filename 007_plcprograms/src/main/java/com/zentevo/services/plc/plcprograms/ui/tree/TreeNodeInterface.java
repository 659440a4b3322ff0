package com.zentevo.services.plc.plcprograms.ui.tree;

/**
 * A tree node that may show a state box.
 */
public interface TreeNodeInterface {
	public StateColorInterface getStateColorInterface();
}
