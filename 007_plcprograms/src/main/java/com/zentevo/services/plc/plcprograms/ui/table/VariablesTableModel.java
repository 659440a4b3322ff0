/*
 * Read-only table model that lists a program's variables, followed by its direct items, in seven
 * string columns. Live values arrive through setValue into a map keyed by name. The Value column
 * looks them up each time it is drawn, so a value appears only when its key matches a row.
 */
package com.zentevo.services.plc.plcprograms.ui.table;

import com.zentevo.services.plc.plcprograms.variables.DirectItem;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.DefaultTableModel;

public class VariablesTableModel extends DefaultTableModel {
	
	private String cols[] = {
			"name", "adress", "offset", "ID", "Symbole Type", "Value", "Previous SymbolId - Offset"
			
	};
	
	
	/**
	 * Rows in order, variables first and then items. A row that holds neither type shows a NULL
	 * marker in every column.
	 */
	private List vars = null;

	private String plcPrefix=null;
	
	
	/**
	 * Sorted map from a variable name or item address to the last value received for it; entries
	 * are only ever added or overwritten.
	 */
	private Map values = new TreeMap();
	
	
	public VariablesTableModel(List items) {
		vars = new ArrayList();
		vars.addAll(items);
	}
	
	
	
	public VariablesTableModel(String plcPrefix, Collection vars, Collection items) {
		this.vars = new ArrayList();
		this.vars.addAll(vars);
		this.vars.addAll(items);
		this.plcPrefix=plcPrefix;
	}



	/**
	 * Every update redraws the whole table, whichever row it concerns.
	 */
	public void setValue(String varName, Object value) {
		values.put(varName,value);
		fireTableDataChanged();
	}

	
	public int getRowCount() {
		return (vars!=null?vars.size():0);
	}

	public int getColumnCount() {
		return cols.length;
	}
	
	public String getColumnName(int col) {
		return cols[col];
	}
	 
	
	public Class getColumnClass(int column) {
		return String.class;
	}


	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	/**
	 * Each column is derived from the row object. Example: a variable with symbol type 1, symbol
	 * ID 12, previous ID 7 and previous offset 4 shows Located(1) and 7-4. With a previous ID of
	 * -1 or 12, it shows == instead.
	 */
	public Object getValueAt(int row, int col) {
		if (vars==null) {
			return "...";
		}
		Object v = vars.get(row);
		Variable var = null;
		if (v instanceof Variable){
			var=(Variable)v;
		} 
		DirectItem it = null;
		if (v instanceof DirectItem) {
			it=(DirectItem)v;
		}
		
		String res = null;
		
		if (var!=null) {
			switch (col) {
			case 0:
				res=var.getFullParamName();
				break;
			case 1:
				res=var.getAddress();
				break;
			case 2:
				res=""+var.getOffset();
				break;
			case 3:
				res=""+var.getSymbolID();
				break;
			case 4:
				int t = var.getSymbolType();
				res=(t==1?"Located":"Unlocated")+"("+t+")";
				break;
			case 5:
				// The prefixed dynamic name is tried before the full parameter name; ??? means no
				// value has arrived under either key.
				Object obj = values.get(var.getDynamicName(plcPrefix));
				if (obj==null) {
					obj= values.get(var.getFullParamName());
				}
				if (obj!=null) {
					res=obj.toString();
				} else {
					res="???";
				}
				break;
			case 6:
				long lastIdSymbol = var.getPrevIdSymbol();
				int off=var.getPrevOffset();
				if (lastIdSymbol<0 ||lastIdSymbol==var.getSymbolID()) {
					res="==";
				} else {
					res=new StringBuffer().append(lastIdSymbol).append("-").append(off).toString();
				}
				break;

			default:
				break;
			}
		} else if (it!=null) {
			switch (col) {
			case 0:
				res=it.getAddress();
				break;
			case 1:
				res=it.getAddress();
				break;
			case 2:
				res="---";
				break;
			case 3:
				res="---";
				break;
			case 4:
				res="Located";
				break;
			case 5:
				Object obj = values.get(it.getAddress());
				if (obj!=null) {
					res=obj.toString();
				} else {
					res="???";
				}
				break;
			case 6:
				res="";
				break;

			default:
				break;
			}
			
		} else {
			res="## NULL ##";
		}
		return res;
	}
	
	
	
	
	
	

}
