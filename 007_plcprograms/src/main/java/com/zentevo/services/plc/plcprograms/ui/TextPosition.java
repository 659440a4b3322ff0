/*
 * Holds a labelled text item placed on a diagram, with two rectangles: rect for hit testing a
 * point and displayRect for comparing against other items. Its display text is the label joined to
 * an optional live value, and it is rebuilt only when the value changes, ignoring case.
 * compareTo(Object) dispatches on the argument's type to a point hit test, a rectangle comparison
 * or a comparison with another item. equals is true whenever that comparison gives 0, so an item
 * equals any Point that lies inside its rect.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Font;
import java.awt.Point;

class TextPosition implements Comparable
{
    public String text = null;
    public RectangleComparable rect = null;
    public RectangleComparable displayRect = null;
    public int strHeight=0;
    public Font font = null;
    private String value = null;
    public String displayText = null;
    public boolean movable = true;
    
    /**
     * For example, text "Motor" with value "On" gives "Motor : On", and a null value shows the
     * text alone. Setting "ON" after "On" counts as no change, so both the stored value and the
     * display text stay as they were.
     */
    public void setValue(String value)
    {
        if ((this.value==null)||(!this.value.equalsIgnoreCase(value)))
        {
            this.value = value;
            if (value!=null)
                this.displayText = new StringBuffer(text).append(" : ").append(value).toString();
            else
                this.displayText = text;
        }
    }
    public String getValue()
    {
        // A null value is replaced here by an empty string, so a later setValue(null) still counts
        // as a change and resets the display text to the bare label.
        if (value==null) value = "";
        return value;
    }
    
    public int compareTo(Object obj)
    {
        if (obj instanceof TextPosition)
        {
            return compareTo((TextPosition)obj);
        }
        else if (obj instanceof Point)
        {
            return compareTo((Point)obj);
        }
        else if (obj instanceof RectangleComparable)
        {
            return compareTo((RectangleComparable)obj);
        }
        // Any other type, including null, is reported as not matching.
        return -1;
    }
    
    public int compareTo(Point point)
    {
        return pointIsInRect(point, this.rect)?0:-1;
    }
    
    public int containsInDisplay(Point point)
    {
        return pointIsInRect(point, this.displayRect)?0:-1;
    }
    
    private boolean pointIsInRect(Point point, RectangleComparable rect)
    {
        int x = point.x;
        int y = point.y;
        int xRect = rect.x;
        int yRect = rect.y;
        int widthRect = rect.width;
        int heightRect = rect.height;
        // Both edges are inclusive: with x 10 and width 5, points from 10 to 15 hit. The rectangle
        // must be non-null.
        if ( (x>=xRect && x<=xRect+widthRect)
              &&
              (y>=yRect && y<=yRect+heightRect))
            return true;
        return false;
    }
    
    public String toString()
    {
        return new StringBuffer().append(this.displayText).append(" at ")
        .append(this.rect.getX()).append(",")
        .append(this.rect.getY()).append(",")
        .append(this.rect.getWidth()).append(",")
        .append(this.rect.getHeight()).toString();
    }
    
    public int compareTo(RectangleComparable obj)
    {
        return this.rect.compareTo(obj);
    }
    public int compareTo(TextPosition obj)
    {
        if (this == obj) return 0;
        // Compares this item's rect with the other item's displayRect, not with its rect.
        return compareTo(obj.displayRect);
    }
    
    public boolean equals(Object obj)
    {
        if (compareTo(obj)==0) return true;
        else return false;
    }
}
