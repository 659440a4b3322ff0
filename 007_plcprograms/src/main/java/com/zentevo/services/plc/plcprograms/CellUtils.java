package com.zentevo.services.plc.plcprograms;

import java.awt.geom.Point2D;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CellUtils {
	
	
	/** Return the absolute position where to place a cell with a row and a col*/
	public static Point2D getAbsoluteLocation(double cw, double ch, int col, int row) {
		// Adds a 2-unit horizontal offset. Example: cw 20 and col 3 give x 62; ch 15 and row 4
		// give y 60.
		double x = Math.round(col *cw + 2) ;
		double y = Math.round(row*ch) ;
		return new Point2D.Double(x,y) ;
	}

	/** HElper method, parsing a finished syntax tree. Return the position read from the posX and posY
	 * attributes of the node, (0,0) if they are missing or invalid*/
	public static Point2D getObjectPosition(Node objPosition) {
		Point2D.Double pt = new Point2D.Double();
		double x = 0;
		double y = 0;
		// The node itself must not be null. With no attributes the result is (0,0).
		if (objPosition.getAttributes()!=null) {
			for (int i = 0;i<objPosition.getAttributes().getLength();i++) {
				String attName = objPosition.getAttributes().item(i).getNodeName();
				String attValue = objPosition.getAttributes().item(i).getNodeValue();
				try {
					if (attName.equals("posX")) { x = Double.parseDouble(attValue);}
					if (attName.equals("posY")) { y = Double.parseDouble(attValue);}
				} catch (Exception e) {
					// Any parse failure resets both coordinates, even one already read. Example:
					// posX="5" with posY="abc" gives (0,0).
					x = 0; y = 0 ;
				}


			}
			pt.setLocation(x,y); 
			return pt;
		} else return pt;
	}
	
	
	/** COnvenient method for parsing the tree. Return null if not found */
	public static Point2D searchObjectPosition (Node treefy) {
		Point2D position = null;
		/* search for a object position*/
		try {
			// Only direct children are searched, and the first objPosition found wins.
			if (treefy.getChildNodes() != null ) { /* parse children */
				NodeList children = treefy.getChildNodes ();
				for (int i= 0; children != null && i < children.getLength (); i++) {
					Node child = children.item (i);
					
					if (child == null) continue ;
					if ("objPosition".equals(child.getNodeName())) return getObjectPosition(child);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			position = null;
		}
		return position;
	}

}
