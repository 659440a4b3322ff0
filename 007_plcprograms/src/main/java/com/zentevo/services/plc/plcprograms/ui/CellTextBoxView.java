/*
 * Draws a text box cell. It fills a background rectangle and outlines it in the caller's colour.
 * It then wraps the cell's text content to the box width and paints it line by line from the
 * top-left margin. Nothing is drawn when no cell is set.
 */
package com.zentevo.services.plc.plcprograms.ui;

import com.zentevo.services.plc.plcprograms.constants.Constants;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

public class CellTextBoxView extends CellView
{
    private static int TEXT_MARGIN = 4;

    public void paint(Graphics g){
        
        if(cell == null)
            return;

        prePaint(g);
        
        Point2D absPoint = getAbsoluteLocation();
        double absX = absPoint.getX();
        double absY = absPoint.getY();
        
        // The box spans several grid cells, so 3 columns of 40 px give a width of 120.
        int width = getWidth() * cell.getWidthCol();
        int height = (int)(getHeight() * cell.getHeight());
        
        Color color = g.getColor();
        g.setColor(CellView.BACKGROUND_TEXTBOX_COLOR);
        g.fillRect((int) absX, (int) absY, width, height);

        g.setColor(color);
        g.drawRect((int) absX, (int) absY, width, height);

        int fontSize = CellViewUtils.getFontSize(getHeight(), cell.getCodeMode());    
        if(cell.getCodeMode() == Constants.CODE_MODE_FBD) {
            fontSize *= 9;
        }

        int diffH = 0;

        // The text wraps to the inner width, and a null result draws no text.
        String[] text = CellViewUtils.splitString(cell.getTextContent(), 
                    fontSize, (width - TEXT_MARGIN*2), g);

        if(text != null) {
            for(int i = 0; i < text.length; ++i) {
                CellViewUtils.paintString((int)(absX + TEXT_MARGIN), (int) (absY + diffH + TEXT_MARGIN),
                    fontSize, text[i], 0, g);
                // Each line sits below the previous one by its measured height.
                diffH += CellViewUtils.getStringHeight(text[i], fontSize, g);
            }
        }

        postPaint(g);
    }
}
