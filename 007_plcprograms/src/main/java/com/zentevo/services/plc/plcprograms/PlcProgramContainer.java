/*
 * Holds one PLC file's programs, variable lists and function blocks, with the prefix, signature,
 * logic-configuration source and device address they share. PlcProgram reads the name for its
 * configuration lookup, the signature as a fallback for its own and the prefix to build monitored
 * variable names. The two-argument constructor leaves the lists and blocks null until the setters
 * fill them.
 */
package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.variables.VariablesList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class PlcProgramContainer {
    
    private Collection plcPrograms = null;
    private VariablesList varList = null;
    private VariablesList unsupVarList = null;
    private Map functionBlocks = null;
    private String plcFileName = null;
    private VariablesList plcVarList = null;
    private String plcPrefix = null;
    private String signature = null;
    private String logicConfSource = null;
    private String deviceAddress = null;
    private boolean isLocalHost = false;

    public PlcProgramContainer(String name, String prefix, Collection plcPrograms, VariablesList varList, VariablesList unsupVarList, Map functionBlocks) {
        this(name, prefix);
        this.plcPrograms = plcPrograms;
        this.varList = varList;
        this.unsupVarList = unsupVarList;
        this.functionBlocks = functionBlocks;
    }

    public PlcProgramContainer(String name, String prefix) {
        this.plcFileName = name;
        this.plcPrefix = prefix;
    }

    public String getPlcPrefix() {
        return plcPrefix;
    }

    /**
     * Falls back to "Program" when no file name was given, so configuration lookups still get a
     * name.
     */
    public String getName() {
        if (plcFileName != null) {
            return plcFileName;
        } else {
            return "Program";
        }
    }
    
    public String getLogicConfSource() {
        return logicConfSource;
    }
    
    public boolean isLocalHost() {
        return isLocalHost;
    }
    
    public String getDeviceAddress() {
        return deviceAddress;
    }
    
    public void setDeviceAddress(String s) {
        // Derived here so isLocalHost matches "localhost" in any letter case; null or any other
        // address gives false.
        isLocalHost = s != null && s.equalsIgnoreCase("localhost");
        this.deviceAddress = s;
    }
    
    public void setLogicConfSource(String s) {
        this.logicConfSource = s;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String s) {
        this.signature = s;
    }

    /**
     * Returns a new empty list while no collection is set, so callers can iterate without a null
     * check, but anything added to that list is not kept.
     */
    public Collection getPlcPrograms() {
        if (plcPrograms != null) {
            return plcPrograms;
        } else {
            return new ArrayList();
        }
    }

    public VariablesList getVariables() {
        return varList;
    }

    public VariablesList getPlcVariables() {
        return plcVarList;
    }
    
    public VariablesList getUnsupportedVariables() {
        return unsupVarList;
    }

    public void setPlcPrograms(Collection c) {
        this.plcPrograms = c;
    }


    public void setUnsupportedVariables(VariablesList v) {
        this.unsupVarList = v;
    }

    public void setVariables(VariablesList l) {
        this.varList = l;
    }
    
    public void setPlcVariables(VariablesList l) {
        this.plcVarList = l;
    }

    public Map getFunctionBlocks() {
        return functionBlocks;
    }

    public void setFunctionBlocks(Map fbs) {
        this.functionBlocks = fbs;
    }
}
