/*
 * Panel that shows a program's variables in a scrollable table and, acting as a monitor listener,
 * writes each reported value into that table so it is redrawn.
 */
package com.zentevo.services.plc.plcprograms.ui.panel;

import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.comm.MonitorListener;
import com.zentevo.services.plc.plcprograms.ui.table.VariablesTable;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VariablesViewer extends JPanel implements MonitorListener {
	
	
	
	VariablesTable varTable = new VariablesTable();

	
	public VariablesViewer() {
		this.setLayout(new BorderLayout());
		
		final JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(varTable);
		this.add(scroll, BorderLayout.CENTER);
		
		
	}
	public void setPlcProgram(PlcProgram p) {
		varTable.setPlcProgram(p);
	}

	public void setValue(String varName, Object value) {
		varTable.setValue(varName, value);
	}


	/**
	 * Called once for each monitored change; the value is stored under the given name and the
	 * table repaints.
	 */
	public void monitoredVariableChanged(String varName, String value){
		setValue(varName, value);
	}
	

}
