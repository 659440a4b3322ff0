/*
 * Abstract Swing base for the program viewers that keeps a monitored flag, mirrors each change of
 * it into the static CellView flag, and lets subclasses pick the monitored or not-monitored
 * background from CellViewColors.
 */
package com.zentevo.services.plc.plcprograms.ui.panel;

import com.zentevo.services.plc.plcprograms.ui.CellView;
import com.zentevo.services.plc.plcprograms.ui.CellViewColors;

import javax.swing.JComponent;

public abstract class PlcProgramViewer extends JComponent implements MonitoringViewerInterface {
	private boolean monitored = false;

	public PlcProgramViewer() {
		super();
	}

	public void setMonitored(boolean on) {
		monitored = on;
		CellView.setMonitored(monitored);
	}

	public boolean isMonitored() {
		return monitored;
	}

	protected void initBackground() {
		if(isMonitored()){
			setBackground(CellViewColors.PUNIT_BG_MONITORED);
		}else{
			setBackground(CellViewColors.PUNIT_BG_NOT_MONITORED);
		}

	}
}
