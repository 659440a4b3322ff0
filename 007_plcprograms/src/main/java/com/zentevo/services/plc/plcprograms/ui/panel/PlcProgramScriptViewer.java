/*
 * Shows a program's source text in a TextPaneSyntaxColoring pane and highlights variable names and
 * direct-item addresses. While monitored, it colors boolean values as TRUE or FALSE and attaches
 * live values as tooltips. Registration with MonitorListenerManager is deferred to painting:
 * setText clears hasRegistered and arms needPaintBeforeRegister, the next paint only disarms it,
 * and a later paint registers. Updates arrive through monitoredVariableChanged, which strips the
 * PLC prefix, recolors the keyword and its extracted bits, and forwards to an optional listener.
 */
package com.zentevo.services.plc.plcprograms.ui.panel;

import com.zentevo.services.plc.plcprograms.FBComputer;
import com.zentevo.services.plc.plcprograms.Logger;
import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.comm.MonitorListener;
import com.zentevo.services.plc.plcprograms.comm.MonitorListenerManager;
import com.zentevo.services.plc.plcprograms.comm.MonitorUtils;
import com.zentevo.services.plc.plcprograms.comm.ResynchMonitorListener;
import com.zentevo.services.plc.plcprograms.parser.ProgramSourceParser;
import com.zentevo.services.plc.plcprograms.ui.PlcProgramTooltipMgr;
import com.zentevo.services.plc.plcprograms.ui.RectangleComparable;
import com.zentevo.services.plc.plcprograms.ui.edit.TextPaneSyntaxColoring;
import com.zentevo.services.plc.plcprograms.variables.DirectItem;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * @see PlcProgramViewer
 */
class PlcProgramScriptViewer extends PlcProgramViewer implements MonitorListener, ResynchMonitorListener {

	private static final byte HIGHLIGHT_VARIABLE = 2;

	private static final byte HIGHLIGHT_TRUE = 3;

	private static final byte HIGHLIGHT_FALSE = 4;

	private static final byte HIGHLIGHT_DEFAULT = 5;

	private String host = null;

	private PlcProgram program = null;

	private PlcProgramTooltipMgr tooltipMgr = null;

	private TextPaneSyntaxColoring scriptViewer = null;

	private boolean needSynch = false;

	private PlcProgramPanel panel = null;

	/**
	 * Count of extracted-bit keywords, .0 through .15, handled for each non-boolean variable.
	 */
	private final static int MAX_EXTRACTED_BIT = 16;

	/**
	 * Cleared only by setText; while it is true, paint does not register.
	 */
	private volatile boolean hasRegistered = true;

	/**
	 * Makes paint skip one call before it registers.
	 */
	private volatile boolean needPaintBeforeRegister = false;

	private String prefix = null;

	MonitorListener monitorListener = null;

	public boolean isMonitorable() {
		// Monitoring needs a host, a program, and a container that reports being on the local
		// host.
		if (host == null || program == null || !program.getPlcProgramContainer().isLocalHost()) {
			return false;
		}

		return true;
	}

	public PlcProgramScriptViewer(String host, PlcProgramPanel panel) {
		super();

		this.host = host;
		this.panel = panel;

		scriptViewer = new TextPaneSyntaxColoring();
		tooltipMgr = new PlcProgramTooltipMgr(this);
		this.addMouseListener(tooltipMgr);
		this.addMouseMotionListener(tooltipMgr);
		setLayout(new BorderLayout());
		add(scriptViewer, BorderLayout.CENTER);
	}

	private void register() {

		//	If PLC program is not monitorable
		if (!isMonitorable()) {
			//	it is not registered
			setMonitored(false);
		} else {
			// Register and get PLC signature
			String signature =
				MonitorListenerManager.addToNamespaceAndRegister(
					host,
					program.getSignature(),
					program.getPlcProgramContainer().getPlcPrefix(),
					program.getVariables(),
					program.getItems(),
					this,
					this);

			// A null signature from the manager means registration failed; otherwise the returned
			// signature is stored back into the program.
			if (signature == null) {
				setMonitored(false);
			} else {
				setMonitored(true);
				program.setSignature(signature);
			}
		}
	}

	private void unregister() {
		// Keywords are reset before unregistering, so monitored colors disappear from the text.
		initVariableAndItemKeyWords();
		if (isMonitorable()) {
			MonitorListenerManager.unRegisterAll(host);
		}
	}

	private void initVariableAndItemKeyWords() {
		scriptViewer.initKeyWord();
		// Base keywords are always reset; variable and item keywords are added back only while
		// monitorable and monitored.
		if (!isMonitorable()) return;

		if (isMonitored()) {
			// variables
			Variable variable = null;
			Iterator variables = program.getVariables().iterator();
			int index = -1;
			while (variables.hasNext()) {
				variable = (Variable) variables.next();

				// Example: for the display name 'A.B[1]', '.' is at 1 and '[' at 3, so the base
				// 'A' is highlighted as well as the full name.
				index = variable.getDisplayName().indexOf("[");

				int indexPoint = variable.getDisplayName().indexOf(".");
				// the base name ends at the first '.' or '['
				if ((indexPoint != -1) && ((index == -1) || (indexPoint < index))) {
					index = indexPoint;
				}

				if (index != -1) {
					scriptViewer.addKeyWord(variable.getDisplayName().substring(0, index), HIGHLIGHT_VARIABLE);
				}

				// Variable can have indexes [] and Extracted bit
				scriptViewer.addKeyWord(variable.getDisplayName(), HIGHLIGHT_VARIABLE);

				// Non-boolean variables also get 'NAME.0' to 'NAME.15' highlighted, for bit access
				// in the script.
				if (!variable.isBoolean()) {
					addKeywordForExtractedBit(variable.getDisplayName(), HIGHLIGHT_VARIABLE);
				}

			}

			DirectItem item = null;
			Iterator items = program.getItems().iterator();
			while (items.hasNext()) {
				item = (DirectItem) items.next();
				scriptViewer.addKeyWord(item.getAddress(), HIGHLIGHT_VARIABLE);
			}
		}
	}

	private void addKeywordForExtractedBit(String variableName, byte keywordType) {
		for (int i = 0; i < MAX_EXTRACTED_BIT; i++) {
			StringBuffer tempo = new StringBuffer(variableName);
			tempo.append(".").append(i);
			scriptViewer.addKeyWord(tempo.toString(), keywordType);
		}
	}

	private void addKeywordForExtractedBitValue(String variableName, String variableValue) {
		for (int i = 0; i < MAX_EXTRACTED_BIT; i++) {
			// Bits for which MonitorUtils returns no value are skipped; each other bit keyword is
			// colored as a boolean and gets its bit value as a tooltip.
			String extractedBitValue = MonitorUtils.getExtractedBitValue(variableValue, i);
			if (extractedBitValue != null) {
				StringBuffer tempo = new StringBuffer(variableName);
				tempo.append(".").append(i);
				String keyword = tempo.toString();
				String newValue = setKeyword(keyword, true, extractedBitValue);
				setTooltips(keyword, newValue);
			}
		}
	}

	private String setKeyword(String key, boolean isBoolean, String value) {

		// Returns the tooltip text: 'TRUE' or 'FALSE' when FBComputer parses the value as a
		// boolean, otherwise the value unchanged. An unparsable boolean keeps the plain variable
		// color.
		if (isBoolean) {
			Boolean boolValue = FBComputer.getBoolean(value);
			if (boolValue != null) {
				if (boolValue.booleanValue()) {
					scriptViewer.addKeyWord(key, HIGHLIGHT_TRUE);
					value = "TRUE";
				} else {
					scriptViewer.addKeyWord(key, HIGHLIGHT_FALSE);
					value = "FALSE";
				}
			} else {
				scriptViewer.addKeyWord(key, HIGHLIGHT_VARIABLE);
			}
		} else {
			// keyword is not a boolean : No color
			scriptViewer.addKeyWord(key, HIGHLIGHT_DEFAULT);
		}
		return value;
	}

	private void setTooltips(String keyword, String texttooltip) {
		// keyword not in script
		List bounds = scriptViewer.getBounds(keyword);
		// Without bounds the keyword is only highlighted and no tooltip is added.
		if (bounds == null) {
			scriptViewer.addKeyWord(keyword, HIGHLIGHT_VARIABLE);
			return;
		}

		// Locks the bounds list while adding one tooltip for each occurrence of the keyword in the
		// text.
		synchronized (bounds) {
			RectangleComparable rect;
			for (Iterator rects = bounds.iterator(); rects.hasNext();) {
				rect = (RectangleComparable) rects.next();
				tooltipMgr.addTextPosition(keyword, rect, texttooltip);
			}
		}
	}

	public void monitoring(boolean on, String host) {
		this.host = host;

		//	If PLC program not monitorable
		if (!isMonitorable()) {
			//	Not monitored
			needPaintBeforeRegister = true;
			// Setting hasRegistered blocks the deferred registration in paint.
			hasRegistered = true;
			setMonitored(false);
		} else {
			if (on) {
				if (Logger.isDebugActive())
					Logger.debugToConsole("Start Register");
				// Turning on only arms the delayed registration, which paint performs once
				// hasRegistered is false.
				needPaintBeforeRegister = true;
			} else {
				if (Logger.isDebugActive())
					Logger.debugToConsole("Start Unregister");
				hasRegistered = true;
				unregister();
			}
		}
	}

	public Dimension getPreferredSize() {
		return scriptViewer.getPreferredSize();
	}

	public void paint(Graphics g) {
		if (g != null) {
			super.paint(g);

			tooltipMgr.paintTooTip(g);

			// The first paint after arming just clears needPaintBeforeRegister. A later paint sets
			// hasRegistered before calling register, so registration runs once.
			if (!hasRegistered) {
				if (needPaintBeforeRegister) {
					needPaintBeforeRegister = false;
				} else {
					if (isMonitorable() && !hasRegistered) {
						hasRegistered = true;
						register();
					}
				}
			}
		} else {
			scriptViewer.paint(g);
		}

	}

	public void monitoredVariableChanged(String variableName, String value) {
		if (!isMonitorable())
			return;

		try {
			// Example: with prefix 'P', the name 'P.X' becomes 'X' before the lookup.
			if (variableName.lastIndexOf(prefix) >= 0)
				variableName = variableName.replaceFirst(prefix + ".", "");
			Variable variable = program.getVariable(variableName);
			String boolValue = null;
			String simpleValue = value;

			// Variable found ?
			boolean isBoolean = false;
			// A known variable with a non-null value uses its own boolean flag; otherwise names
			// starting with '%' are looked up as direct items, and anything else counts as
			// non-boolean.
			if (variable != null && value != null) {
				isBoolean = variable.isBoolean();
			} else if (variableName.startsWith("%")) {
				DirectItem item = program.getItem(variableName);
				if (item != null) {
					isBoolean = item.isBoolean();
				}
			}

			String newValue = setKeyword(variableName, isBoolean, value);

			if (!isBoolean) {
				// case "MY_WORD.1" and res.[0..15]
				addKeywordForExtractedBitValue(variableName, value);
			}

			setTooltips(variableName, newValue);

			if (monitorListener != null)
				monitorListener.monitoredVariableChanged(variableName, value);
		} catch (Exception ex) {
			// Any exception is printed and this update is dropped.
			ex.printStackTrace();
		}
	}

	public void setText(PlcProgram newProgram) {
		// Blocks registration while the text is swapped; it is re-armed at the end.
		hasRegistered = true;

		if (tooltipMgr != null) {
			tooltipMgr.clearAllTooltips();
		}

		this.program = newProgram;

		if (newProgram != null) {
			// Language code passed to the pane: 1 for isST, 2 for isIL, and 0 otherwise or for
			// empty text.
			int syntaxLanguage = 0;
			if (newProgram.isST()) {
				syntaxLanguage = 1;
			} else if (newProgram.isIL()) {
				syntaxLanguage = 2;
			}

			prefix = program.getPlcProgramContainer().getPlcPrefix();
			scriptViewer.setText(ProgramSourceParser.getScript(newProgram), (byte)syntaxLanguage);
		} else {
			scriptViewer.setText("", (byte) 0);
		}

		initVariableAndItemKeyWords();
		needPaintBeforeRegister = true;
		hasRegistered = false;
	}

	public void setMonitored(boolean on) {
		// The flag is also pushed to the text pane, and the recomputed background is shared with
		// it.
		super.setMonitored(on);
		scriptViewer.setMonitored(on);
		initBackground();
		scriptViewer.setBackground(getBackground());
	}

	public void setMonitorListener(MonitorListener newMonitorListener) {
		monitorListener = newMonitorListener;
	}

	public void ResetToResynchronize() {
		needSynch = false;
	}

	public void needToResynchronize() {
		// Acts once until ResetToResynchronize clears needSynch. It stops further paint-triggered
		// registration and hands the request to the owning panel.
		if (isMonitorable() && !needSynch) {
			if (Logger.isDebugActive())
				Logger.debugToConsole("Start Unregister");
			hasRegistered = true;

			needSynch = true;
			panel.needToResynchronize();
		}
	}
}
