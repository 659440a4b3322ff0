/*
 * Holds the integer codes for PLC data types, from 1 to 17, plus two helpers: one turns a type
 * name into a code through DT, the other turns a type code into a format number.
 */
package com.zentevo.services.plc.plcprograms.comm;

import com.schneiderautomation.dt.DT;

/**
 * Internal constants.
 */
class MonitorConstants {
    public static final int BOOL  = 1; 
    public static final int EBOOL = 2;
    public static final int INT   = 3;
    public static final int UINT  = 4;
    public static final int DINT  = 5;
    public static final int REAL  = 6;
    public static final int TIME  = 7;
    public static final int DATE  = 8;
    public static final int TOD   = 9;
    public static final int DT_2  = 10;
    public static final int STRING = 11;
    public static final int SHORT = 12;
    public static final int USHORT= 13;
    public static final int BYTE  = 14;
    public static final int WORD  = 15;
    public static final int DWORD = 16;
    public static final int UDINT = 17;
	

    /**
     * Equals the largest code defined above, UDINT.
     */
    public static final int MAX_TYPE = 17;
	
    
    // unsupported values are "" (instead of null)
    public static final String UNSUPPORTED_VALUE = "";

    static public int toInternalType(String dataType) {
        return DT.toDT(dataType);
    }

    // maps a data type to its display format
    static public short getFormatsFromDataType(short dt) {
        // Several codes share a result: 2 through 7 and 21 to 23 all give 2, 1 and 25 give 1, 14
        // to 16 give 8. For example 8 gives 5, and a code that is not listed, such as 11, leaves
        // the result at 0.
        short result=0;
        switch(dt) {
        case 1:		
        case 25:       
            result= 1;  
            break;

        case 2:
        case 4:
        case 6:
            result= 2; 
            break;

        case 3:
        case 5:
        case 7:
            result= 2; 
            break;

        case 8:
            result= 5; 
            break;

        case 9:
            result= 6; 
            break;

        case 10:
            result= 7; 
            break;

        case 14:
        case 15:
        case 16:
            result= 8; 
            break;

        case 21:
        case 22:
        case 23:
            result= 2; 
        	break;

        default:
            break;
        }

        return result;			
    }
}
