/*
 * Parses the XML code of a link between two cells into an ordered set of points and into the names
 * of its source and destination cells and pins, and passes grid, runtime-value and monitoring
 * queries on to the owning CellModel. The constructor and setCode both go through parse_code. It
 * adds the source, intermediate and destination points in that order with rising numOrder values,
 * so the TreeSet of LinkPoint keeps them in path order. The model's code mode decides whether end
 * points are shifted (ladder) or left out of the set (SFC). intersect and getBranchJoint then work
 * on those points and on the model's cells.
 */
package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.constants.Constants;
import com.zentevo.services.plc.plcprograms.parser.ParserUtils;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Cette classe contient un lien entre 2 cellules.
 
 */
public class Link {
	/**
	 * Contient les points (<LinkPoint>) du lien.
	 */
	private Collection linkPoints;
	/**
	 * Nom de la cellule de départ.
	 */
	private String sourceCellName;
	/**
	 * Nom de la cellule de destination.
	 */
	private String destCellName;
	private String code;
	private String name;
	private CellModel model;
	private Point2D sourcePoint;
	private Point2D destinationPoint;
	private double maxCol;
	private String sourceVariableName;
	private String destVariableName;
	
	public Link(String name, String code, CellModel model) {
		linkPoints = new TreeSet();
		sourceCellName = null;
		destCellName = null;
		this.code = null;
		this.name = null;
		this.model = null;
		sourcePoint = null;
		destinationPoint = null;
		maxCol = 0.0D;
		sourceVariableName = null;
		destVariableName = null;
		this.name = name;
		this.model = model;
		setCode(code);
	}

	/**
	 * The points of an earlier code are dropped before the new code is parsed.
	 */
	public void setCode(String code) {
		// The code must be stored before parse_code runs, since parse_code reads it back through
		// getCode().
		this.code = code;
		linkPoints.clear();
		parse_code();
	}

	public String getSourceVariableName() {
		return sourceVariableName;
	}

	public String getDestVariableName() {
		return destVariableName;
	}

	public String getCode() {
		return code;
	}

	public String getDestCellName() {
		return destCellName;
	}

	public Collection getLinkPoints() {
		return linkPoints;
	}

	public String getSourceCellName() {
		return sourceCellName;
	}

	private void addPoint(LinkPoint p) {
		if (p != null)
			linkPoints.add(p);
	}
	/**
	 * Renvoie le mode de code du modèle.
	 * @return le mode de code
	 */
	public int getCodeMode() {
		if (model != null)
			return model.getCodeMode();
		else
			return 0;
	}

	public Cell getCell(double startRow, double startCol) {
		if (model != null)
			return model.getCell(startRow, startCol);
		else
			return null;
	}

	public Cell getPreviousCell(double startRow, double startCol) {
		if (model != null)
			return model.getPreviousCell(startRow, startCol);
		else
			return null;
	}

	private void parse_code() {
		// If the code cannot be parsed, the point set stays empty, while the cell and variable
		// names keep whatever an earlier parse set.
		Document doc = ParserUtils.getXmlDocument(getCode());
		if (doc == null)
			return;
		int order = 0;
		//Parsing point source et source cell name
		NodeList lstSource = doc.getElementsByTagName("linkSource");
		if (lstSource == null || lstSource.getLength() <= 0)
			lstSource = doc.getElementsByTagName("directedLinkSource");
		if (lstSource != null && lstSource.getLength() > 0) {
			Node source = lstSource.item(0);
			Node objNode = source.getAttributes().getNamedItem(
					"parentObjectName");
			if (objNode != null) {
				sourceCellName = objNode.getNodeValue();
				// An empty parentObjectName leaves sourceCellName as the empty string and gives no
				// variable name; with cell C1 and pin OUT the variable name is C1.OUT.
				if (!sourceCellName.equals("")) {
					Node pinNode = source.getAttributes().getNamedItem(
							"pinName");
					if (pinNode != null) {
						String pinName = pinNode.getNodeValue();
						sourceVariableName = (new StringBuffer(sourceCellName))
								.append(".").append(pinName).toString();
					}
				}
			}
			Point2D pSource = CellUtils.searchObjectPosition(source);
			if (pSource != null) {
				// In ladder mode the source moves right by 0.1 when it is a cell pin and by 0.9
				// otherwise, and down by two thirds; e.g. a free point at (2, 5) becomes (2.9,
				// 5.67).
				double add = 0.10000000000000001D;
				if (sourceVariableName == null)
					add = 0.90000000000000002D;
				if (model.getCodeMode() == Constants.CODE_MODE_LADDER)
					pSource.setLocation(pSource.getX() + add, pSource.getY()
							+ 0.66666666666666663D);
				LinkPoint sourcePoint = new LinkPoint();
				this.sourcePoint = pSource;
				sourcePoint.p = pSource;
				// The order counter is used up even in SFC mode, where the source point is kept
				// only in sourcePoint and is not added to the set.
				sourcePoint.numOrder = order++;
				if (model.getCodeMode() != Constants.CODE_MODE_SFC)
					addPoint(sourcePoint);
			}
		}
		NodeList lst = doc.getElementsByTagName("gridObjPosition");
		// Intermediate points take the next order numbers in document order, which places them
		// between the source and the destination.
		for (int i = 0; lst != null && i < lst.getLength(); i++) {
			Node item = lst.item(i);
			if ("objPosition".equals(item.getNodeName())
					|| "gridObjPosition".equals(item.getNodeName())) {
				Point2D p = CellUtils.getObjectPosition(item);
				LinkPoint pt = new LinkPoint();
				pt.p = p;
				pt.numOrder = order++;
				addPoint(pt);
			}
		}

		lst = doc.getElementsByTagName("linkDestination");
		if (lst == null || lst.getLength() <= 0)
			lst = doc.getElementsByTagName("directedLinkDestination");
		if (lst != null && lst.getLength() > 0) {
			Node source = lst.item(0);
			Point2D pSource = CellUtils.searchObjectPosition(source);
			if (pSource != null) {
				if (model.getCodeMode() == Constants.CODE_MODE_LADDER)
					pSource.setLocation(pSource.getX() + 0.10000000000000001D,
							pSource.getY() + 0.66666666666666663D);
				LinkPoint sourcePoint = new LinkPoint();
				sourcePoint.p = pSource;
				this.destinationPoint = pSource;
				sourcePoint.numOrder = order++;
				// In SFC mode the destination point is not added; destCellName first takes
				// objectType, and a parentObjectName attribute below then overrides it.
				if (model.getCodeMode() != Constants.CODE_MODE_SFC) {
					addPoint(sourcePoint);
				} else {
					Node objNode = source.getAttributes().getNamedItem(
							"objectType");
					if (objNode != null)
						destCellName = objNode.getNodeValue();
				}
			}
			Node objNode = source.getAttributes().getNamedItem(
					"parentObjectName");
			if (objNode != null) {
				destCellName = objNode.getNodeValue();
				Node pinNode = source.getAttributes().getNamedItem("pinName");
				// As for the source, destCellName is kept even when empty, but destVariableName
				// needs both a non-empty cell name and a pin.
				if (!destCellName.equals("") && pinNode != null) {
					String pinName = pinNode.getNodeValue();
					destVariableName = (new StringBuffer(destCellName))
							.append(".").append(pinName).toString();
				}
			}
		}
	}

	public String getRTValue(String variableName) {
		// A name the model resolves to a Variable is read through that Variable, otherwise the raw
		// name is passed on; without a model the result is null.
		if (model != null) {
			Variable var = model.getVariable(variableName);
			if (var != null)
				return model.getRTValue(var);
			else
				return model.getRTValue(variableName);
		} else {
			return null;
		}
	}

	public synchronized void monitoredVariableChanged(String variableName,
			String value) {
		if (model != null)
			model.monitoredVariableChanged(variableName, value, true);
	}

	private void setMaxCol(Point2D p) {
		if (p != null && p.getX() > maxCol)
			maxCol = p.getX();
	}

	public double getMaxCol() {
		return maxCol;
	}
	/**
	 * Calcule l'intersection de la ligne et du rectangle <code>[min,max]</code>.
	 * @param min point coin haut gauche
	 * @param max point coin bas droit
	 * @return le point d'intersection ou null
	 */
	public Point2D intersect(Point2D min, Point2D max, int origineX, int origineY) {
		// Walks consecutive points in absolute coordinates, looking for a vertical segment that
		// starts above the rectangle and ends below it, and returns where it crosses the top edge.
		// E.g. points (50,10) then (50,200) with min (40,100) and max (60,150) give (50,100). The
		// result is null with fewer than two points or no match.
		Point2D res = null;
		double x1 = -1D;
		double y1 = -1D;
		Iterator it = linkPoints.iterator();
		if (it.hasNext()) {
			LinkPoint p1 = (LinkPoint) it.next();
			while (it.hasNext()) {
				Point2D p2 = CellUtils.getAbsoluteLocation(p1.p.getX(), p1.p.getY(), origineX,
						origineY);
				x1 = p2.getX();
				y1 = p2.getY();
				// A point above the rectangle and within its x range takes the next point as the
				// segment's other end; otherwise the walk just moves on by one point.
				if (x1 >= min.getX() && x1 <= max.getX() && y1 < min.getY()) {
					LinkPoint p1bis = (LinkPoint) it.next();
					Point2D p2bis = CellUtils.getAbsoluteLocation(p1bis.p.getX(),
							p1bis.p.getY(), origineX, origineY);
					double x1bis = p2bis.getX();
					double y1bis = p2bis.getY();
					if (x1 == x1bis && x1bis >= min.getX()
							&& x1bis <= max.getX() && y1bis > max.getY())
						return new java.awt.geom.Point2D.Double(x1, min.getY());
					p1 = p1bis;
				} else {
					p1 = (LinkPoint) it.next();
				}
			}
		}

		return res;
	}

	public String getName() {
		return name;
	}

	public Point2D getDestinationPoint() {
		return destinationPoint;
	}

	public Point2D getSourcePoint() {
		return sourcePoint;
	}

	public Cell getBranchJoint(double row, double col) {
		if (model != null && model.getBranchAndJoins() != null) {
			Cell c = null;
			for (Iterator it = model.getBranchAndJoins().iterator(); it
					.hasNext();) {
				c = (Cell) it.next();
				// A branch or join cell matches when it is on the same row and col falls in [col,
				// col + width); e.g. a cell at col 4 with width 2 covers 4 up to but not including
				// 6.
				if (c.getRow() == row && col >= c.getCol()
						&& col < c.getCol()
								+ c.getWidthCol())
					return c;
			}

		}
		return null;
	}
	/**
	 * Classe interne pour contenir les points de départ, milieux et destination 
	 */
	public class LinkPoint implements Comparable{
		public Point2D p;
		int numOrder;
		/**
		 * Construct point.
		 */
		public LinkPoint() {
			p = null;
			numOrder = 0;
		}

		/**
		 * Points sort by numOrder, so the TreeSet returns them in parse order. Any non-LinkPoint
		 * makes this point sort first (-1). Two points with the same numOrder would compare equal,
		 * and the set would keep only the first.
		 */
		public int compareTo(Object o) {
			int res = -1;
			if (o != null && (o instanceof LinkPoint))
				res = numOrder - ((LinkPoint) o).numOrder;
			return res;
		}

		public String toString() {
			return (new StringBuffer("[")).append(numOrder).append("]").append(
					p == null ? "null" : p.toString()).toString();
		}

	}
}
