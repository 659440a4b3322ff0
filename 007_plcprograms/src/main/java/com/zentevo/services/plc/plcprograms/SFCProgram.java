/*
 * Wraps an SFC-type PlcProgram with two TreeSet collections for its action and transition
 * programs, kept in PlcProgram sort order; construction calls parse_code once the program is
 * stored.
 */
package com.zentevo.services.plc.plcprograms;

import java.util.Collection;
import java.util.TreeSet;

public class SFCProgram {
    private PlcProgram sfcProgram = null;
    private PlcProgram chartProgram = null;

    private Collection actionPlcPrograms = new TreeSet();
    private Collection transitionPlcPrograms = new TreeSet();
    
    public SFCProgram(PlcProgram sfc) {
        this.sfcProgram = sfc;
        parse_code();
    }
    
    private void parse_code() {
    }
}
