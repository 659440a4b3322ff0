/*
 * Builds the Swing component that shows a PLC program and lets its live monitoring be switched on
 * or off. IL and ST programs, and any program of an unrecognised kind, go to one reused script
 * viewer. LD, FBD and SFC programs are parsed into a cell model and drawn by one reused graphical
 * viewer, which falls back to the script viewer when parsing gives no model. All state is static
 * and shared: the same scroll pane is returned for every program, and currentViewer records which
 * viewer sits in it so that monitorViewer can drive monitoring and attach the variables dialog to
 * that viewer.
 */
package com.zentevo.services.plc.plcprograms.ui.panel;

import com.zentevo.services.plc.plcprograms.constants.Constants;
import com.zentevo.services.plc.plcprograms.CellModel;
import com.zentevo.services.plc.plcprograms.Logger;
import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.parser.ChartSourceParser;
import com.zentevo.services.plc.plcprograms.parser.FBDSourceParser;
import com.zentevo.services.plc.plcprograms.parser.LDSourceParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class PlcProgramViewerFactory {

	//one scrollPane for all panel
	private static JScrollPane scroll= new JScrollPane();

	/**
	 * Created on the first graphical program and then reused, so each later program replaces its
	 * content through init and setAllCells.
	 */
	private static PlcProgramGraphicalViewer graphicalViewer =null;

	/**
	 * Created on the first textual program; its constructor arguments come from that first call,
	 * and later calls only update its text and monitored flag.
	 */
	private static PlcProgramScriptViewer scriptViewer=null;

	/**
	 * The viewer now shown in the scroll pane, or null while there is none; monitorViewer acts
	 * only on this one.
	 */
	private static MonitoringViewerInterface currentViewer=null;

	/**
	 * Dialog that hosts varViewer, created on the first request to display variables and sized to
	 * the current viewer at that moment, then reused.
	 */
	private static JDialog varDlg=null;

	/**
	 * Created together with varDlg and registered as the current viewer's monitor listener while
	 * variables are being monitored.
	 */
	private static VariablesViewer varViewer=null;


	/**
	 * Only the script viewer is blanked; the graphical viewer and the scroll pane keep their
	 * content.
	 */
	public synchronized static void cleanViewer(){
		if (scriptViewer!=null) {
			scriptViewer.setText(null);
		}
	}

	/**
	 * Monitoring of the previous viewer is switched off first, and its variables window hidden, so
	 * its listener is detached before it gets replaced.
	 */
	public synchronized static JComponent getViewer(String signature, String plcPrefix, PlcProgram p, PlcProgram plcProgramToMonitor, String deviceAdress, boolean disableErrors, PlcProgramPanel panel){
		JComponent res = null;
		PlcProgramViewerFactory.monitorViewer(false, plcProgramToMonitor, deviceAdress, false);

		// Clearing both first means that if no component is built, the scroll pane comes back
		// empty and monitorViewer has nothing to act on.
		currentViewer=null;
		scroll.setViewportView(null);

		Object prgTyped =null;
		// A program of any other kind is shown as text with a null device address, so its script
		// viewer is never marked as monitored.
		if (p.isIL() || p.isST()){
			res=getScriptViewer(p, deviceAdress, panel);
		} else {
			if (p.isFBD() || p.isLD() || p.isSFC()) {
				res=getGraphicalViewer(signature, plcPrefix, p, deviceAdress, panel);
			} else {
				res=getScriptViewer(p, null, panel);
			}
		}
		if (res!=null) {
			scroll.getViewport().add(res);
			// Scrolls back to the top-left so a new program does not open at the previous
			// program's scroll position.
			scroll.getViewport().setViewPosition(new Point(0,0));
		}
		scroll.setBackground(Color.WHITE);
		// Every call returns the same scroll pane instance, so a caller holding it sees the
		// content change.
		return scroll;
	}




	/**
	 * Always hides the dialog and detaches the listener first; with a null program or address,
	 * that is all it does. Monitoring is forced off, with a warning, when the program's container
	 * is not the local host. Example: with monitor and displayVar both true on a local program,
	 * monitoring(true, address) runs, varViewer becomes the listener and the dialog shows that
	 * program's variables. With monitor false the dialog still opens but receives no updates.
	 */
	public static void monitorViewer(boolean monitor, PlcProgram plcProgramToMonitor, String deviceAdress, boolean displayVar){

		if (varDlg!=null) {
			varDlg.setVisible(false);
		};
		if (currentViewer!=null) {
			currentViewer.setMonitorListener(null);
		}

		if (plcProgramToMonitor==null || deviceAdress==null) {
			return;
		}

		if (monitor) {
			if (plcProgramToMonitor.getPlcProgramContainer().isLocalHost()==false) {
				if (Logger.isWarnActive()) {
					Logger.warnToConsole(new StringBuffer("Unable to monitor program because is not on the plc ").append(plcProgramToMonitor.getPlcProgramContainer().getPlcPrefix()).append(" is not the localhost but ").append(plcProgramToMonitor.getPlcProgramContainer().getDeviceAddress()).toString());
				}
				monitor=false;
			}

		}

		if (currentViewer!=null) {
			currentViewer.monitoring(monitor, deviceAdress);

			// The cast holds because currentViewer is only ever set to the script viewer or the
			// graphical viewer, and both are returned as JComponents.
			JComponent panel=(JComponent)currentViewer;
			Dimension s = panel.getSize();

			if (displayVar) {
				if (varDlg==null) {
					varDlg=new JDialog();
					varDlg.getContentPane().setLayout(new BorderLayout());
					varDlg.setSize(s);
					varViewer = new VariablesViewer();
				}
				if (monitor) {
					currentViewer.setMonitorListener(varViewer);
				}

				// Cleared before re-adding, so the reused dialog holds one copy of varViewer.
				varDlg.getContentPane().removeAll();

				// Setting a program rebuilds the table model, which drops any values received for
				// the previous program.
				varViewer.setPlcProgram(plcProgramToMonitor);
				varDlg.getContentPane().add(varViewer,BorderLayout.CENTER);
				varDlg.setVisible(true);
			}
		}

	}



	/**
	 * Monitoring is enabled only when a device address is given and the program's container is the
	 * local host. The fallback calls pass a null address, so they always leave the viewer
	 * unmonitored.
	 */
	private static PlcProgramScriptViewer getScriptViewer(PlcProgram p, String deviceAdress, PlcProgramPanel panel) {
		int h=ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		int v=ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
		if (scriptViewer ==null) {
			scriptViewer =new PlcProgramScriptViewer(deviceAdress, panel);
		}
		scroll.setHorizontalScrollBarPolicy(h);
		scroll.setVerticalScrollBarPolicy(v);
		scriptViewer.setMonitored(deviceAdress!=null && p.getPlcProgramContainer().isLocalHost());
		scriptViewer.setText(p);
		currentViewer = scriptViewer;
		return scriptViewer;
	}





	/**
	 * Picks the parser that matches the program's language and passes it the same mode constant
	 * that later initialises the viewer. The vertical scroll bar is always shown; the horizontal
	 * one is hidden for ladder and shown as needed otherwise. If the parser returns no model, the
	 * program is shown as unmonitored text instead.
	 */
	private static JComponent getGraphicalViewer(String signature, String plcPrefix, PlcProgram p, String deviceAdress, PlcProgramPanel panel) {
		CellModel cellModel = null;

		Map fbs = p.getPlcProgramContainer().getFunctionBlocks();
		Object prgTyped =null;
		int h=ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
		int v=ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS;
		//viewer type: 0 = LD, 1 = FBD, 2 = chart
		int type=Constants.CODE_MODE_LADDER;
		if (p.isLD()) {
			cellModel = LDSourceParser.parse(p, signature, plcPrefix, fbs, type);
		} else if (p.isFBD()) {
			type=Constants.CODE_MODE_FBD;
			cellModel = FBDSourceParser.parse(p, signature, plcPrefix, fbs, type);
			h=ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		} else {
			type=Constants.CODE_MODE_SFC;
			cellModel = ChartSourceParser.parse(p, signature, plcPrefix, fbs, type);
			h=ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		}
		if (cellModel!=null) {
			cellModel.addItems(p.getItems());

			scroll.setHorizontalScrollBarPolicy(h);
			scroll.setVerticalScrollBarPolicy(v);

//			we ask for our own graphic viewer
			if (graphicalViewer ==null) {
				graphicalViewer =new PlcProgramGraphicalViewer();
			}

			// The model's largest column and row set the grid size and are narrowed to int.
			graphicalViewer.init((int)cellModel.getMaxCol(),(int)cellModel.getMaxRow(), type);
			graphicalViewer.setAllCells(cellModel);
			graphicalViewer.setMonitored(deviceAdress!=null && p.getPlcProgramContainer().isLocalHost());
			currentViewer= graphicalViewer;
			return graphicalViewer;
		} else {
			return getScriptViewer(p, null, panel);
		}
	}



}
