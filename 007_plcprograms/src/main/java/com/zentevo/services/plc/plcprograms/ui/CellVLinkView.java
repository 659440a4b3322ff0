/*
 * Painted by the inherited drawing. It counts as on when isVLinkOn, isNorthOn() or isSouthOn()
 * holds, and always offers an expression.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;

public class CellVLinkView extends CellView
{
    public void paint(Graphics g){
        super.paint(g);
    }
    
    public boolean isOn()
    {
        if(!isVLinkOn && !isNorthOn() && !isSouthOn())
            return false;
        
        return true;
    }
    
    public boolean isExpressionAvailable()
    {
        return true;
    }
}
