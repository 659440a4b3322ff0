/* Stand-in for the PLC communication library (not served): a message of the PLC driver (a type only). */
package com.schneiderautomation.util.control;

public class OptimizedMessage {
}
