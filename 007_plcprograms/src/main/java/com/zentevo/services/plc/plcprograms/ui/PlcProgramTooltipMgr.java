/*
 * Keeps hover tooltips and pinned inspect windows for a drawing component that uses this object as
 * its mouse listener. The owner fills a map of text areas keyed by their rectangle through
 * addTextPosition, and mouse moves make the entry under the pointer the current tooltip. A left
 * click copies that tooltip into a list of pinned inspect windows, a right click removes one, and
 * a drag moves one. The owner's paint code calls paintTooTip, which draws the pinned windows first
 * and the tooltip over them. The mouse handlers and the painting share the current tooltip, the
 * pinned list and the drag state.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

public class PlcProgramTooltipMgr implements MouseMotionListener, MouseListener{

	/**
	 * Set by a left press and cleared by a left click; together with nbTooltips it decides whether
	 * a mouse move first clears the pinned windows.
	 */
	private transient boolean isMultiTooltipModeActive = false;
	/**
	 * Counts left presses since the last resetTooltips, so it is zero only before the first press
	 * or after a reset.
	 */
	private transient int nbTooltips = 0;
	/**
	 * Rectangle compares by x, y, width and height, so adding text again at the same geometry
	 * updates the existing entry instead of adding a new one.
	 */
	private Map textByPosition = new HashMap();
	private TextPosition currentToolTip = null;
	private TextPosition currentDraggedInspectWindow = null;
	/**
	 * Each pinned window is its own copy, separate from the map entries, so clearTextPositions
	 * leaves the pinned windows in place.
	 */
	private ArrayList currentInspectWindows = new ArrayList();
	private Component parent = null;
	private static final Color tooltipColor = new Color(255,255,168);
	private static final Color inspectWindowColor = new Color(0,255,255);
	private volatile boolean isDragged = false;
	/**
	 * Pointer position of the previous drag event; it is null at the start of a drag, so the first
	 * event only records where the drag began.
	 */
	private Point previousPoint = null;

	public PlcProgramTooltipMgr(Component parent){
		this.parent = parent;
	}

	public void addTextPosition(String text, RectangleComparable position){
		addTextPosition(text, position, null);
	}
	public void addTextPosition(String text, RectangleComparable position, String value){
		TextPosition tp = (TextPosition)textByPosition.get(position);
		if(tp == null) {
			tp = new TextPosition();
			textByPosition.put(position, tp);
		}
		tp.text = text;
		tp.setValue(value);
		tp.rect = position;
		// Placeholder height that paintTooTip replaces with the font's line height.
		tp.strHeight = 12;

		// Pinned windows whose text matches, ignoring case, take the new value and a copy of the
		// anchor, so they stay current and a drag does not move the map key.
		for(Iterator it = currentInspectWindows.iterator(); it.hasNext(); ) {
			TextPosition tpi = (TextPosition)it.next();
			if(tpi.text.equalsIgnoreCase(text)) {
				tpi.text = text;
				tpi.setValue(value);
				tpi.rect = new RectangleComparable(position);
				tpi.strHeight = 12;
			}
		}

	}

	public void clearAllTooltips(){
		clearTextPositions();
		currentInspectWindows.clear();
		currentDraggedInspectWindow = null;
		currentToolTip = null;
		resetTooltips();
	}

	public void clearTextPositions(){
		textByPosition.clear();
	}

	/**
	 * Scans the map and returns the first entry whose compareTo with the point gives 0, or null;
	 * HashMap iteration order decides which entry wins when several qualify.
	 */
	private TextPosition getTooltip(Point p){
		TextPosition result = null;
		for (Iterator iterator = textByPosition.values().iterator(); iterator.hasNext();) {
			TextPosition tp = (TextPosition) iterator.next();
			if(tp.compareTo(p) == 0) {
				result = tp;
				break;
			}
		}
		return result;
	}

	/**
	 * Scans the pinned windows in the order they were added and returns the first one whose
	 * containsInDisplay gives 0, or null.
	 */
	private TextPosition getInpectWindow(Point p){
		TextPosition result = null;
		for (Iterator iterator = currentInspectWindows.iterator(); iterator.hasNext();) {
			TextPosition tp = (TextPosition) iterator.next();
			if(tp.containsInDisplay(p) == 0) {
				result = tp;
				break;
			}
		}
		return result;
	}

	/**
	 * Places the tooltip at the pointer with the size of the source rectangle, and flips it left
	 * or up when it would pass the right or bottom edge: with a component 400 wide, pointer x 350
	 * and a rectangle 80 wide, 430 > 400, so x becomes 270.
	 */
	private void saveTooltip(TextPosition tp, MouseEvent e){
		final Component c = e.getComponent();
		final Point p = e.getPoint();
		final int compWidth = c.getWidth();
		final int compHeight = c.getHeight();
		final int maxWidth = tp.rect.width;
		final int maxHeight = tp.rect.height;
		int newX = ((p.x + maxWidth) > compWidth) ? p.x - maxWidth : p.x;
		int newY = ((p.y + maxHeight) > compHeight) ? p.y - maxHeight : p.y;
		tp.strHeight = 10;
		if(tp.displayRect == null) tp.displayRect = new RectangleComparable(newX, newY, maxWidth, maxHeight);
		else {
			tp.displayRect.x = newX;
			tp.displayRect.y = newY;
			tp.displayRect.width = maxWidth;
			tp.displayRect.height = maxHeight;
		}
	}

	/**
	 * Returns true if anything was drawn. Both box sizes are recomputed on every call from the
	 * current font metrics and written back into the display rectangles.
	 */
	public boolean paintTooTip(Graphics g) {
		boolean repainted = false;
		int gap = 6;
		int lineSpace = 0;
		if(!currentInspectWindows.isEmpty()) {
			for(Iterator it = currentInspectWindows.iterator(); it.hasNext();) {
				TextPosition tp = (TextPosition)it.next();
				RectangleComparable rect = tp.displayRect;

				int valueWidth = 0;
				int textWidth = g.getFontMetrics().stringWidth(tp.text);

				valueWidth = g.getFontMetrics().stringWidth(tp.getValue());

				if(valueWidth > textWidth) textWidth = valueWidth;

				textWidth += gap;

				lineSpace = g.getFontMetrics().getHeight();
				tp.strHeight = lineSpace;

				// The window is three lines tall. Its width is the wider of name and value plus
				// the 6 pixel gap, with a floor of 150: a name of 40 and a value of 90 give 96, so
				// the width is 150.
				rect.height = lineSpace*3;
				// minimum is 150
				rect.width = ((textWidth > 150) ? textWidth : 150);
				repainted |= showInspectWindow(g, rect.x, rect.y,rect.width,rect.height,tp.strHeight, tp.text, tp.getValue(),
						Color.BLACK);
			}
		}


		Font curFont = g.getFont();
		if(currentToolTip != null) {

			// Derived once, one point smaller than the graphics font at that moment, and kept on
			// the entry for later paints.
			if(currentToolTip.font == null) {
				currentToolTip.font = curFont.deriveFont((float)(curFont.getSize()-1));
			}
			g.setFont(currentToolTip.font);
			RectangleComparable rect = currentToolTip.displayRect;
			int textWidth = g.getFontMetrics().stringWidth(currentToolTip.displayText);
			textWidth += gap;
			lineSpace = g.getFontMetrics().getHeight();
			currentToolTip.strHeight = lineSpace;
			rect.height = lineSpace;
			rect.width = textWidth;
			repainted |= showToolTip(g, rect.x, rect.y,rect.width,rect.height,currentToolTip.strHeight, currentToolTip.displayText,
					Color.BLACK);
		}
		g.setFont(curFont);
		return repainted;
	}

	/**
	 * The box starts half a line below yCoord, and the clip is limited to the box, so any text
	 * wider than the box is cut off.
	 */
	private boolean showToolTip(Graphics g, int xCoord, int yCoord, int width, int height, int lineSpace, String tooltipText,
			Color fgColor) {
		final int curY = yCoord+(lineSpace/2);
		g.setClip(xCoord, curY, width, height+1);
		g.setColor(tooltipColor);
		g.fillRoundRect(xCoord, curY, width-1, height, 1, 1);
		g.setColor(fgColor);
		g.drawRoundRect(xCoord, curY, width-1, height, 1, 1);

		g.setColor(Color.BLACK);
		g.drawString(tooltipText, xCoord+2, curY+lineSpace-3);

		return true;
	}

	/**
	 * The name is centred on the first line and the value is centred two and a half lines down.
	 */
	private boolean showInspectWindow(Graphics g, int xCoord, int yCoord, int width, int height,
			int lineSpace, String tooltipText, String value,
			Color fgColor) {
		g.setClip(xCoord, yCoord, width, height+1);
		g.setColor(inspectWindowColor);
		g.fillRoundRect(xCoord, yCoord, width-1, height, 1, 1);
		g.setColor(fgColor);
		g.drawRoundRect(xCoord, yCoord, width-1, height, 1, 1);

		g.setColor(Color.BLACK);
		int dx = (width-g.getFontMetrics().stringWidth(tooltipText))/2;
		g.drawString(tooltipText, xCoord+dx, yCoord+lineSpace-3);
		dx = (width-g.getFontMetrics().stringWidth(value))/2;
		g.drawString(value, xCoord+dx, yCoord+(int)(2.5*lineSpace)-3);

		return true;
	}

	private void resetTooltips(){
		nbTooltips = 0;
		isMultiTooltipModeActive = false;
		currentInspectWindows.clear();
	}

	/**
	 * The window to drag is chosen at the first drag event and kept until release. Each later
	 * event moves both its display and source rectangles by the pointer's change and asks the
	 * parent to repaint.
	 */
	public void mouseDragged(MouseEvent e) {
		isDragged = true;
		currentToolTip = null;
		final Point p = e.getPoint();
		if(currentDraggedInspectWindow == null) {
			currentDraggedInspectWindow = this.getInpectWindow(p);
		}
		if(currentDraggedInspectWindow != null) {
			if(previousPoint != null) {
				int dx = 1 * (p.x - previousPoint.x);
				int dy = 1 * (p.y - previousPoint.y);
				currentDraggedInspectWindow.displayRect.x += dx;
				currentDraggedInspectWindow.displayRect.y += dy;
				currentDraggedInspectWindow.rect.x += dx;
				currentDraggedInspectWindow.rect.y += dy;
				parent.repaint();
			}
			previousPoint = p;
		} else {
			previousPoint = null;
			if(isMultiTooltipModeActive) mouseMoved(e);
		}
	}
	/**
	 * Over a pinned window only the move cursor is set. Over a registered area that entry becomes
	 * the current tooltip and is placed, unless it is in the pinned list and the state is not
	 * multi mode with exactly one press.
	 */
	public void mouseMoved(MouseEvent e) {
		final Point p = e.getPoint();
		if(isDragged) return;

		// Until the first left press after a reset, every move clears the pinned windows.
		if(!isMultiTooltipModeActive && nbTooltips < 1) {
			this.resetTooltips();
		}
		TextPosition inspectWindow = this.getInpectWindow(p);
		if(inspectWindow != null) {
			setCursorToParent(Cursor.MOVE_CURSOR);
			return;
		}

		final TextPosition tooltip = this.getTooltip(p);
		if(tooltip != null) {
			currentToolTip = tooltip;
			if(this.currentInspectWindows.contains(tooltip) && (!isMultiTooltipModeActive || nbTooltips != 1)) {
				currentToolTip = null;
				setCursorToParent(Cursor.DEFAULT_CURSOR);
			} else {
				setCursorToParent(Cursor.TEXT_CURSOR);
				saveTooltip(tooltip, e);
			}
		} else {
			currentToolTip = null;
			setCursorToParent(Cursor.DEFAULT_CURSOR);
		}
	}

	private void setCursorToParent(int cursor) {
		if(parent != null) {
			parent.setCursor(Cursor.getPredefinedCursor(cursor));
		}
	}

	/**
	 * A left click pins the current tooltip as a copy placed 12 pixels lower. A right click
	 * removes the pinned window under the pointer, or clears all pinned windows when there is
	 * none.
	 */
	public void mouseClicked(MouseEvent ev) {

		if(SwingUtilities.isLeftMouseButton(ev)) {
			isMultiTooltipModeActive = false;
			if(currentToolTip != null) {
				TextPosition toAdd = new TextPosition();
				toAdd.displayRect = new RectangleComparable(currentToolTip.displayRect.x,
													currentToolTip.displayRect.y + 12,
													currentToolTip.displayRect.width,
													currentToolTip.displayRect.height);

				toAdd.displayText = currentToolTip.displayText;
				toAdd.rect = new RectangleComparable(currentToolTip.rect.x,
													currentToolTip.rect.y,
													currentToolTip.rect.width,
													currentToolTip.rect.height
													);
				toAdd.text = new String(currentToolTip.text);
				if(currentToolTip.getValue() != null) toAdd.setValue(new String(currentToolTip.getValue()));
				currentInspectWindows.add(toAdd);
				currentToolTip = null;
			}
		} else if(!SwingUtilities.isMiddleMouseButton(ev) && SwingUtilities.isRightMouseButton(ev)) {
			final Point p = ev.getPoint();
			final TextPosition inspectWindow = this.getInpectWindow(p);
			if(inspectWindow != null) {
				currentInspectWindows.remove(inspectWindow);
			} else this.resetTooltips();
		}
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	/**
	 * A press arrives before its click, so the click handler sees and clears the multi mode set
	 * here.
	 */
	public void mousePressed(MouseEvent e) {
		if(SwingUtilities.isLeftMouseButton(e)) {
			isMultiTooltipModeActive = true;
			nbTooltips += 1;
		}
	}

	/**
	 * Ends any drag, so the next drag chooses its window afresh.
	 */
	public void mouseReleased(MouseEvent e) {
		isDragged = false;
		previousPoint = null;
		currentDraggedInspectWindow = null;
		SwingUtilities.isLeftMouseButton(e);
	}
}
