/*
 * Draws a PLC program as a grid of cells whose geometry depends on lineStyle (0, 1 or 2), with
 * paint dispatching grid drawing to drawLinesForLadder, drawLinesForFBD or drawLinesForSFC.
 * setAllCells builds one CellView per model element into three collections. init fixes the grid
 * size and style, and setSize and paint then derive pixel sizes from nbCol, nbRow and the style's
 * values. paint fills the background and draws grid dots, then text boxes, links and cells, then
 * tooltips and child components. monitoring registers this object with MonitorListenerManager, and
 * each variable change is passed to the CellModel and to an optional extra listener.
 */
package com.zentevo.services.plc.plcprograms.ui.panel;

import com.zentevo.services.plc.plcprograms.Cell;
import com.zentevo.services.plc.plcprograms.CellModel;
import com.zentevo.services.plc.plcprograms.Link;
import com.zentevo.services.plc.plcprograms.comm.MonitorListener;
import com.zentevo.services.plc.plcprograms.comm.MonitorListenerManager;
import com.zentevo.services.plc.plcprograms.comm.ResynchMonitorListener;
import com.zentevo.services.plc.plcprograms.ui.CellLinkFBView;
import com.zentevo.services.plc.plcprograms.ui.CellView;
import com.zentevo.services.plc.plcprograms.ui.CellViewColors;
import com.zentevo.services.plc.plcprograms.ui.CellViewFactory;
import com.zentevo.services.plc.plcprograms.ui.PlcProgramTooltipMgr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

class PlcProgramGraphicalViewer extends PlcProgramViewer implements MonitorListener, ResynchMonitorListener {
	private int nbCol = 1;

	private int nbRow = 1;

	/**
	 * Height-to-width ratio of one cell; init sets it per lineStyle.
	 */
	private float ratio = (float) 2 / (float) 3;

	/**
	 * Static, so every instance shares the cell width chosen by the most recent init call on any
	 * viewer.
	 */
	private static int cellWidthDef = 30;

	private int lineStyle = 0;

	private CellModel cellModel = null;

	public static int BORDER_WIDTH = 2;

	private Collection textBoxesView = new Vector();

	private Collection fbLinkView = new Vector();

	private Collection cellView = new Vector();

	/**
	 * Grid points along one side of a cell: 5 for lineStyle 2, which gives its finer dot grid, and
	 * 1 otherwise.
	 */
	int nbPointByCell = 1;

	private PlcProgramTooltipMgr tooltipMgr = new PlcProgramTooltipMgr(this);

	/**
	 * Host unregistered by the next unregister call; it takes over hostParam's value on each
	 * unregister.
	 */
	private String host = null;

	/**
	 * Host passed to the latest monitoring call; register reads it and unregister clears it.
	 */
	private String hostParam = null;

	int i = 0;

	MonitorListener monitorListener = null;

	public PlcProgramGraphicalViewer() {
		addMouseListener(tooltipMgr);
		addMouseMotionListener(tooltipMgr);
	}

	public void init(int nbCol, int nbRow, int lineStyle) {
		if (tooltipMgr != null)
			tooltipMgr.clearAllTooltips();

		setNbCol(nbCol);
		setNbRow(nbRow);

		this.setBackground(Color.WHITE);
		this.setForeground(Color.BLACK);
		this.lineStyle = lineStyle;

		// Example: lineStyle 0 with 10 columns and 6 rows requests 300 by (int)(30*6*2/3) = 120
		// pixels, which setSize then trims. A lineStyle other than 0, 1 or 2 keeps the previous
		// ratio, width and nbPointByCell.
		if (lineStyle == 0) {
			ratio = (float) 2 / (float) 3;
			PlcProgramGraphicalViewer.cellWidthDef = 30;
			nbPointByCell = 1;
		}

		if (lineStyle == 1) {
			ratio = 1;
			PlcProgramGraphicalViewer.cellWidthDef = 16;
			nbPointByCell = 1;
		}

		if (lineStyle == 2) {
			ratio = (float) 5 / (float) 6;
			PlcProgramGraphicalViewer.cellWidthDef = 85;
			nbPointByCell = 5;
		}

		setSize(PlcProgramGraphicalViewer.cellWidthDef * nbCol, (int) (PlcProgramGraphicalViewer.cellWidthDef * nbRow * ratio));
	}

	/**
	 * Returns the base monitored flag, so register only acts after setMonitored(true).
	 */
	public boolean isMonitorable() {
		return super.isMonitored();
	}

	public void setSize(int nx, int ny) {

		// Trims the width so the span inside the two borders divides evenly by the number of grid
		// points per row. Example: nx 300, nbCol 10, nbPointByCell 1 gives (300-4)%10 = 6, so
		// newNx = 294.
		int newNx = nx - ((nx - 2 * BORDER_WIDTH) % (nbCol * nbPointByCell));

		// Height is derived from the integer cell width, not from ny: 294/10 = 29, and 29*2/3*6 is
		// about 116, which is rounded down to a multiple of nbRow*nbPointByCell, here 114.
		double BigNy = newNx / nbCol * ratio * nbRow;
		int newNy = (int) (BigNy - (BigNy % (nbRow * nbPointByCell)));

		// lineStyle 1 and 2 ask the layout for the exact size; otherwise the preferred width is 0
		// and only the height is requested.
		if (lineStyle == 1) {
			this.setPreferredSize(new Dimension(newNx, newNy));
		} else if (lineStyle == 2) {
			this.setPreferredSize(new Dimension(newNx, newNy));
		} else {
			this.setPreferredSize(new Dimension(0, newNy));
		}
		super.setSize(newNx, newNy);
	}

	private void drawLinesForLadder(Graphics g) {
		int mx = getWidth() - BORDER_WIDTH;
		int my = getHeight();
		int x1 = 0, x2 = 0;
		int i, j;

		// drawLine with equal endpoints plots a single pixel, so this marks each of the (nbRow+1)
		// by (nbCol+1) grid intersections.
		for (j = 0; j < nbRow + 1; j++) {
			x2 = my / nbRow * (j);
			for (i = 0; i < nbCol + 1; i++) {
				x1 = mx / nbCol * (i) + BORDER_WIDTH;
				g.drawLine(x1, x2, x1, x2);
			}
		}

		// The left rail at x 1 and 2 takes the 'on' color while CellView reports monitoring; the
		// right rail at mx and mx+1 always uses the foreground.
		if (CellView.isMonitored())
			g.setColor(CellViewColors.getColorOn());

		g.drawLine(1, 0, 1, my);
		g.drawLine(2, 0, 2, my);

		g.setColor(getForeground());

		g.drawLine(mx, 0, mx, my);
		g.drawLine(mx + 1, 0, mx + 1, my);
	}

	private void drawLinesForFBD(Graphics g) {
		int mx = getWidth() - BORDER_WIDTH;
		int my = getHeight();
		int x1 = 0, x2 = 0;
		int i, j;

		int nbCoupureForRow = 10;

		// Only every tenth row, starting at row 0, gets a dot at each column; the rows between get
		// dots only on columns 0, 10, 20 and so on.
		for (j = 0; j < nbRow + 1; j++) {
			if ((j % nbCoupureForRow) == 0) {// full row of grid points
				x2 = my / nbRow * (j);
				for (i = 0; i < nbCol + 1; i++) {
					x1 = mx / nbCol * (i) + BORDER_WIDTH;
					g.drawLine(x1, x2, x1, x2);
				}
			} else {
				x2 = my / nbRow * (j);
				for (i = 0; i < nbCol + 1; i += nbCoupureForRow) {
					x1 = mx / nbCol * (i) + BORDER_WIDTH;
					g.drawLine(x1, x2, x1, x2);
				}
			}
		}
	}

	private void drawLinesForSFC(Graphics g) {
		int mx = getWidth() - BORDER_WIDTH;
		int my = getHeight();
		int x1 = 0, x2 = 0;
		int i, j;

		// Each cell is split into nbPointByCell steps. Rows on a cell boundary get a dot at every
		// step, and other rows only at cell-boundary columns; with 5 steps, rows 0, 5 and 10 are
		// full and the rest have dots at columns 0, 5 and 10.
		int nbCoupureForRow = nbPointByCell;

		int newNbRow = nbRow * nbPointByCell;
		int newNbCol = nbCol * nbPointByCell;

		for (j = 0; j < newNbRow + 1; j++) {
			if ((j % nbCoupureForRow) == 0) {// full row of grid points
				x2 = my / newNbRow * (j);
				for (i = 0; i < newNbCol + 1; i++) {
					x1 = mx / newNbCol * (i) + BORDER_WIDTH;
					g.drawLine(x1, x2, x1, x2);
				}
			} else {
				x2 = my / newNbRow * (j);
				for (i = 0; i < newNbCol + 1; i += nbCoupureForRow) {
					x1 = mx / newNbCol * (i) + BORDER_WIDTH;
					g.drawLine(x1, x2, x1, x2);
				}
			}
		}
	}

	public void setAllCells(CellModel model) {
		// Drops child components and stored tooltip text positions before the new model is
		// applied.
		removeAll();

		tooltipMgr.clearTextPositions();
		cellModel = model;

		if (model == null) {
			return;
		}

		// Old views lose their tooltip manager before being dropped. The rebuild order is text
		// boxes, then links, then plain cells and branch-and-join elements, with the last two both
		// going into cellView.
		clearCellViewCollection(textBoxesView);
		clearCellViewCollection(fbLinkView);
		clearCellViewCollection(cellView);

		fillCellViewCollection(model.getTextBoxes(), textBoxesView, model);
		fillCellViewCollection(model.getLinks(), fbLinkView, model);
		fillCellViewCollection(model.getAll(), cellView, model);
		fillCellViewCollection(model.getBranchAndJoins(), cellView, model);

	}

	/**
	 * Creates a view for each Cell, given the model's function blocks, or for each Link. Other
	 * elements, and any null the factory returns, are skipped; each kept view shares this panel's
	 * tooltip manager.
	 */
	private void fillCellViewCollection(Collection src, Collection target, CellModel model) {
		Iterator i = src.iterator();
		CellView viewer = null;
		Object o;
		while (i.hasNext()) {
			o = i.next();
			viewer = null;
			if (o instanceof Cell) {
				viewer = CellViewFactory.newCellView((Cell) o, model.getFunctionBlocks());
			} else if (o instanceof Link) {
				viewer = CellViewFactory.newCellView((Link) o);
			}
			if (viewer != null) {
				target.add(viewer);
				viewer.setTooltipMgr(tooltipMgr);
			}
		}
	}

	/**
	 * A failure here, such as an element that is not a CellView, is printed and leaves the
	 * collection uncleared.
	 */
	private void clearCellViewCollection(Collection cellViewCollection) {
		try {
			CellView cv = null;
			Iterator i = cellViewCollection.iterator();
			while (i.hasNext()) {
				cv = (CellView) i.next();
				cv.setTooltipMgr(null);
			}

			cellViewCollection.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void register() {

		// Registers this object as both MonitorListener and ResynchMonitorListener, and only when
		// a host was given and the base flag is set; the static CellView flag follows the outcome.
		if ((hostParam != null) && isMonitorable()) {
			MonitorListenerManager.addToNamespaceAndRegister(hostParam, cellModel.getSignature(), cellModel.getPlcPrefix(), cellModel.getVariables(),
					cellModel.getItems(), this, this);
			CellView.setMonitored(true);
		} else {
			CellView.setMonitored(false);
		}
	}

	private void unregister() {
		// remove previous items
		if (host != null) {
			MonitorListenerManager.unRegisterAll(host);
		}

		if (hostParam != null) {
			MonitorListenerManager.unRegisterAll(hostParam);
			host = hostParam;
			hostParam = null;
		}
	}

	public void monitoring(boolean on, String host) {
		// Stored first because register and unregister both read hostParam.
		hostParam = host;
		if (on) {
			register();
		} else {
			unregister();
		}
	}

	public void paint(Graphics g) {
		if (g == null) {
			return;
		}
		int nx = getWidth();
		int ny = getHeight();
		int x = getX();
		int y = getY();

		Graphics2D g2d = (Graphics2D) g;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		nx -= BORDER_WIDTH;
		int cell_length = nx / nbCol;
		int cell_height = ny / nbRow;

		Color c = g.getColor();

		// Light gray while monitored and white otherwise. The color is set on the component so the
		// private paint copies it into every cell view.
		if (CellView.isMonitored()) {
			g.setColor(Color.LIGHT_GRAY);
			setBackground(Color.LIGHT_GRAY);
		} else {
			g.setColor(Color.WHITE);
			setBackground(Color.WHITE);
		}

		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(c);
		g.setColor(getForeground());

		if (lineStyle == 0) {
			drawLinesForLadder(g);
		} else if (lineStyle == 1) {
			drawLinesForFBD(g);
		} else if (lineStyle == 2) {
			drawLinesForSFC(g);
		}

		g.setColor(getForeground());

		paint(textBoxesView, cell_length, cell_height, g);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		initColors(fbLinkView);
		// For lineStyle 1 and 2, vertical link segments are drawn before the links. For lineStyle
		// 0 they are drawn after the cells, on top of them.
		if (lineStyle != 0) {
			paintVertical(fbLinkView, cell_length, cell_height, g);
			paint(fbLinkView, cell_length, cell_height, g);
		} else {
			paint(fbLinkView, cell_length, cell_height, g);
		}

		// Cell views are reset and their colors recomputed on every paint, before they draw.
		reset(cellView);
		initColors(cellView);
		paint(cellView, cell_length, cell_height, g);

		if (lineStyle == 0) {
			paintVertical(fbLinkView, cell_length, cell_height, g);
		}

		tooltipMgr.paintTooTip(g);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		// Child components are painted last, above the grid and the cell views.
		super.paint(g);
	}

	/**
	 * Every view gets the size of one grid cell and the current background before painting into
	 * the shared Graphics.
	 */
	private void paint(Collection cellCollection, int cell_length, int cell_height, Graphics g) {
		CellView cv = null;
		Iterator i = cellCollection.iterator();
		while (i.hasNext()) {
			cv = (CellView) i.next();
			cv.setSize(cell_length, cell_height);
			cv.setBackground(getBackground());
			cv.paint(g);
		}
	}

	/**
	 * Only CellLinkFBView elements draw vertical segments; other views are passed over.
	 */
	private void paintVertical(Collection cellCollection, int cell_length, int cell_height, Graphics g) {
		CellView cv = null;
		Iterator i = cellCollection.iterator();
		while (i.hasNext()) {
			cv = (CellView) i.next();
			if (cv instanceof CellLinkFBView)
				((CellLinkFBView) cv).paintVertical(g);
		}
	}

	private void reset(Collection cellCollection) {
		CellView cv = null;
		Iterator i = cellCollection.iterator();
		while (i.hasNext()) {
			cv = (CellView) i.next();
			cv.reset();
		}
	}

	private void initColors(Collection cellCollection) {
		CellView cv = null;
		Iterator i = cellCollection.iterator();
		while (i.hasNext()) {
			cv = (CellView) i.next();
			cv.initColors();
		}
	}

	public int getNbCol() {
		return nbCol;
	}

	public void setNbCol(int nbCol) {
		// Non-positive counts become 1, which keeps the divisions by nbCol in setSize and paint
		// away from zero.
		if (nbCol <= 0) {
			nbCol = 1;
		}
		this.nbCol = nbCol;
	}

	public int getNbRow() {
		return nbRow;
	}

	public void setNbRow(int nbRow) {
		// Same clamp as setNbCol, protecting the divisions by nbRow.
		if (nbRow <= 0) {
			nbRow = 1;
		}
		this.nbRow = nbRow;
	}

	/**
	 * Updates the CellModel first, then forwards the same name and value to the listener given to
	 * setMonitorListener, if any.
	 */
	public void monitoredVariableChanged(String variableName, String newValue) {
		if (cellModel != null)
			cellModel.monitoredVariableChanged(variableName, newValue);

		if (monitorListener != null)
			monitorListener.monitoredVariableChanged(variableName, newValue);
	}

	public void setMonitorListener(MonitorListener newMonitorListener) {
		monitorListener = newMonitorListener;
	}

	public void ResetToResynchronize() {
	}

	public void needToResynchronize() {
	}
}
