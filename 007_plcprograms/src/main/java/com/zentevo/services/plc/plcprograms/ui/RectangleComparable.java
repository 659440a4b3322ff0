/*
 * Orders rectangles by x, then y, then width, then height, which lets code that locates areas by
 * position sort or compare them.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class RectangleComparable extends Rectangle implements Comparable {

	public RectangleComparable() {
		super();
	}

	public RectangleComparable(int x, int y) {
		super(x, y);
	}

	public RectangleComparable(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public RectangleComparable(Dimension d) {
		super(d);
	}

	public RectangleComparable(Point p) {
		super(p);
	}

	public RectangleComparable(Rectangle r) {
		super(r);
	}

	public RectangleComparable(Point p, Dimension d) {
		super(p, d);
	}

	/**
	 * Any other object gives -1. The differences are subtractions, so (3,5) against (3,9) gives
	 * -4.
	 */
	public int compareTo(Object o) {
		int result = -1;
		if(o instanceof RectangleComparable) {
			RectangleComparable rc = (RectangleComparable)o;
			result = x - rc.x;
			if(result == 0) {
				result = y - rc.y;
				if(result == 0) {
					result = width - rc.width;
					if(result == 0) {
						result = height - rc.height;
					}
				}
			}
		}
		return result;
	}
}
