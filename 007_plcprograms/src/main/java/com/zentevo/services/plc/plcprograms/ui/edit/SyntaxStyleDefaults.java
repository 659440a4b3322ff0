/*
 * Supplies one shared set of syntax styles, one per token id from 0 to 13, all in a single font
 * name and size. getDefaults creates that set on its first call and returns the same object
 * afterwards. The style array it holds is built by getDefaultSyntaxStyles, which reads the font
 * settings back through getDefaults.
 */
package com.zentevo.services.plc.plcprograms.ui.edit;

import com.zentevo.services.plc.plcprograms.ui.CellViewColors;

import java.awt.Color;

public class SyntaxStyleDefaults
{
    private static SyntaxStyleDefaults DEFAULTS = null;
    public SyntaxStyle[] styles;
    public String font;
    public int fontSize=15;
    
    public static SyntaxStyleDefaults getDefaults()
    {
        if (DEFAULTS==null)
        {
            DEFAULTS = new SyntaxStyleDefaults();
            // The font must be set before the styles are built. getDefaultSyntaxStyles calls
            // getDefaults again, which now returns this half-built object and reads its font and
            // fontSize.
            DEFAULTS.font = "Courier";
            DEFAULTS.styles = getDefaultSyntaxStyles();
        }
        return DEFAULTS;
    }
    
    public static SyntaxStyle[] getDefaultSyntaxStyles()
    {
        // indexed by token id
        SyntaxStyle[] s = new SyntaxStyle[14];
        
        // Called later from outside getDefaults, this reads the shared settings. Changing font or
        // fontSize on the defaults therefore affects style arrays built afterwards, but not the
        // array already stored in DEFAULTS.
        int fontSize = SyntaxStyleDefaults.getDefaults().fontSize;
        String font = SyntaxStyleDefaults.getDefaults().font;
        
        s[0] = new SyntaxStyle(new Color(0, 0, 0), null, false, false, false, font ,fontSize);
        s[1] = new SyntaxStyle(CellViewColors.PUNIT_GREEN, null, false, false, false, font ,fontSize);
        s[2] = new SyntaxStyle(CellViewColors.PUNIT_YELLOW, null, false, true, false, font ,fontSize);
        s[6] = new SyntaxStyle(Color.blue, null, false, false, false, font ,fontSize);
        s[7] = new SyntaxStyle(CellViewColors.PUNIT_RED, CellViewColors.PUNIT_YELLOW, false, false, false, font ,fontSize);
        s[8] = new SyntaxStyle(new Color(0x009600), null, false, false, false, font ,fontSize);
        s[3]= new SyntaxStyle(CellViewColors.PUNIT_GREEN, null, false, true, false, font ,fontSize);
        s[4]= new SyntaxStyle(CellViewColors.PUNIT_RED, null, false, true, false, font ,fontSize);
        s[5]= new SyntaxStyle(CellViewColors.PUNIT_BLACK, CellViewColors.PUNIT_YELLOW, false, true, false, font ,fontSize);
        s[9] = new SyntaxStyle(CellViewColors.PUNIT_RED, null, false, false, false, font ,fontSize);
        s[10] = new SyntaxStyle(CellViewColors.PUNIT_BLACK, null, false, false, false, font ,fontSize);
        s[13] = new SyntaxStyle(CellViewColors.PUNIT_RED, null, false, false, false, font ,fontSize);
        s[11]= new SyntaxStyle(CellViewColors.PUNIT_RED, null, false, true, false, font ,fontSize);
        s[12]= new SyntaxStyle(CellViewColors.PUNIT_GREEN, null, false, true, false, font ,fontSize);
        return s;
    }
}
