package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

public class CellOperateBlockView extends CellView {
  
  /** Paints the cell in specified graphic.
   * @param g graphic for cell painting
   * @see CellView#paint(Graphics)
   */
  public void paint(Graphics g) 
  {
  	if (cell == null)
  		return;
  		
  	prePaint(g);
  	
    double x, y, h, w;
    // Fractions of one cell: thirds place the input line, quarters inset the box, and a tenth
    // extends the line toward a left link.
    final double RELATIVE_FACTOR = 0.3333333333333333333333; 
    final double RELATIVE_REDUCTION_FACTOR = 0.25; 
    final double RELATIVE_EDGE_FACTOR = 0.1; 
    

    // Paint initial line
    Point2D p = getAbsoluteLocation();
    x = p.getX();
    y = p.getY();
    h = getHeight();
    w = getWidth();
    double firstLineXInit = x;
    // Casts truncate: for w = 50 the stub is 16 pixels and the box inset is 12.
    double firstLineXEnd = (int)(x + (int)(RELATIVE_FACTOR * w));
    double firstLineY = (int)(y + (int)(2 * RELATIVE_FACTOR * h));

    
    boolean hasLeftLink = cell.hasLeftLink(cell.getCol(), cell.getRow());
    if ( hasLeftLink )
    {
      // When there is a link on the left, the line starts a tenth of a cell width earlier to meet
      // it.
      firstLineXInit -= w * RELATIVE_EDGE_FACTOR;
    }
    // Paint line at left
    CellViewUtils.drawLine(firstLineXInit,
    		firstLineY,
        	firstLineXEnd,
        	firstLineY,
        	g);
    
    int widthCol = cell.getWidthCol();

    // Paint first line
    g.drawLine((int)firstLineXEnd, 
    		(int)firstLineY, 
    		(int)(x + w * widthCol),
    		(int)firstLineY);

	// Paint the rectangle of the cell operate.
   	double rectX = x + (int)(RELATIVE_REDUCTION_FACTOR * w);
	double rectY = (int)(y + (int)(RELATIVE_REDUCTION_FACTOR * h));	 
   	// The box spans all widthCol columns less a quarter cell at each side; w = 50 over 3 columns
   	// gives 125.
   	int rectW = (int)(w * widthCol - (int)( 2 * RELATIVE_REDUCTION_FACTOR * w ));
    int rectH = (int)(3 * RELATIVE_REDUCTION_FACTOR *h);
   	CellViewUtils.paintRect(rectX,rectY,rectW,rectH,Color.WHITE,g);

	// Add the text strings for the statement text.
	int fontSize = CellViewUtils.getFontSize(getHeight(), cell.getCodeMode());
	
	// Get the statement and put it in the text.
    String statementProperty = cell.getProperty("statement");
    String statement = statementProperty;
    if ( statementProperty != null)
	{
		// Cats the string to fit in the cell rectangle if needed.
		statement = CellViewUtils.trunckString(statementProperty,fontSize,rectW,g);
	}
    else
    {
    	// A missing statement is registered as an empty text area while statement itself stays
    	// null.
    	statementProperty = "";
    }
	
	// Paint the strings.
    double textY = rectY + rectH /2;
    CellViewUtils.paintStringCentered((int)rectX, (int)rectX +rectW, (int)textY, fontSize, statement, g);
	
	// Add the text area for the property.
    addTextPosition(statementProperty,
    		CellViewUtils.getRectangle((int)rectX, (int)textY - fontSize/2 , fontSize, statement, 0, g), null);

  	// Paint the result.
  	String result = "OPERATE";
  	int type = CellViewUtils.getStringHeight("OPERATE",fontSize, g);
  	// The label baseline is moved down half its text height from the cell top.
  	y = y + type/2;
  	CellViewUtils.paintString(rectX + rectW/2, y, fontSize, result, Color.WHITE, 1, g);	    	
    
    postPaint(g);
    super.paint(g);
  }
  
  /** Returns true if the select expression functionality can
   * be used.
   */
	public boolean isExpressionAvailable()
	{
		return isLeftAvailable();
	}
	
}
