/*
 * Scans free text for direct addresses beginning with %M or %S in either case and adds one item
 * per address to the program. The public method delegates to the private scanner. For each of the
 * four prefixes the scanner walks the text with indexOf and extends each match over the letters W,
 * F, D and digits. It keeps the match only when it holds at least one digit, and getNewDirectItem
 * picks a type name from the upper-cased prefix.
 */
package com.zentevo.services.plc.plcprograms.parser;

import com.schneiderautomation.dt.DT;
import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.variables.DirectItem;

/**
 * Extracts the direct addresses (%M, %MW, %MD, %MF, %S, %SW, %SD) found in a text
 * and adds them to the program.
 */


public class DirectAdressParser {
    
    
    public static void extractDirectAdress(String text, PlcProgram program) {
        _extractDirectAdress(text, program);
    }
    
    
    private static void _extractDirectAdress(String text, PlcProgram program) {
        String MAinDirectAdress  = "%M";
        String MAinDirectAdress2 = "%m";
        String SysDirectAdress   = "%S";
        String SysDirectAdress2  = "%s";
        
        // Upper- and lower-case prefixes are searched in separate passes, so an address is found
        // in exactly one pass whichever case it uses.
        String[] matters = {MAinDirectAdress, MAinDirectAdress2, SysDirectAdress, SysDirectAdress2};
        int start;        
        boolean quitLoop = false;
                        
        for(int i=0; i<matters.length; i++) {
            start = 0;
            int end = 0;
            // Example with "%MW12+%M3" and prefix "%M": the match at 0 extends over W, 1 and 2 to
            // end 5, so "%MW12" is added. The search resumes at 6 and finds "%M3", which ends at
            // the text end.
            while(start!=-1) {
                start = text.indexOf(matters[i], start);
                if(start!=-1) {                    
                end = start + matters[i].length();
                
                quitLoop = false;
                boolean atLeastOneNumber = false;
                
                while(!quitLoop) {
                    
                    if(end >= text.length()) { // end of text reached
                        quitLoop = true;
                        continue;
                    }
                    
                    String currentString = text.substring(end, end + 1);
                    
                    // W, F, D and digits are accepted in any order and number, so "%M1W2" is also
                    // taken as one address.
                    if(currentString.equalsIgnoreCase("W") || currentString.equalsIgnoreCase("F") || currentString.equalsIgnoreCase("D")) // %MW, %MF, %MD
                        end++;
                    else if(isNumeric(currentString)) { // a direct adress needs at least one digit
                        atLeastOneNumber = true;
                        end++;
                    } else // stop condition !
                        quitLoop = true;
                }
                
                // A match with no digit, such as a bare "%MW" followed by a space, adds nothing.
                if(atLeastOneNumber)
                    program.addItem(getNewDirectItem(text.substring(start,end)));
                
                // The search resumes one past the character that stopped the scan, so that
                // character is never the start of the next match.
                start = end + 1;
            }
            }
        }        
    }

    

   
    private static DirectItem getNewDirectItem(String text) {
        
        text = text.toUpperCase();
        String type = null;
        boolean isBit = false;        
        
        // The longer prefixes are tested first because "%MW" and the others also start with "%M".
        // Any remaining %M or %S form, for example "%M3" or "%SF2", becomes a bit item.
        if(text.startsWith("%MW") || text.startsWith("%SW"))
            type = DT.toName((short) 4);
        else if(text.startsWith("%MD") || text.startsWith("%SD"))
            type = DT.toName((short) 6);
        else if(text.startsWith("%MF"))
            type = DT.toName((short) 8);
        else if(text.startsWith("%M") || text.startsWith("%S")) {
            type = DT.toName((short) 1);
            isBit = true;
        }     
        
        DirectItem ret = null;
        if(type!=null)
            ret = new DirectItem(text, type, isBit);

        return ret;
    }


    /**
     * Called only with one-character strings, so this tests whether that character is a decimal
     * digit as Integer.parseInt accepts it.
     */
    private static boolean isNumeric(String text) {        
        try {
            Integer.parseInt(text);
        } catch(Exception e) {
            return false; // not a number !
        }        
        
        return true;
    }
}
