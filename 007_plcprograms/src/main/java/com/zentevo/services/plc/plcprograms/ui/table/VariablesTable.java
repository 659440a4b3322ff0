/*
 * Table whose model is rebuilt each time a program is set. Values sent before any program is set
 * are dropped.
 */
package com.zentevo.services.plc.plcprograms.ui.table;

import com.zentevo.services.plc.plcprograms.PlcProgram;

import java.util.Collection;

import javax.swing.JTable;

public class VariablesTable extends JTable {


	
	VariablesTableModel varTableModel=null;
	
	
	public void setPlcProgram(PlcProgram p) {
		final Collection vars = p.getVariables();
		// The PLC prefix lets the model match values keyed by dynamic names.
		varTableModel = new VariablesTableModel(p.getPlcProgramContainer().getPlcPrefix(),vars, p.getItems());
		setModel(varTableModel);
	}
		
	
	public void setValue(String varName, Object value) {
		if (varTableModel!=null) {
			varTableModel.setValue(varName,value);
		}
	}
	
}
