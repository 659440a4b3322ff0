/*
 * Identifies a program section by id within a named task. equals, hashCode and compareTo all use
 * the task name and then the id. toString gives a localised title.
 */
package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.utils.PlcProgramsResources;

public class PlcSection implements Comparable {

    public final static String ID_SECTION = "section";
    public final static String ID_SRSECTION = "SR";
    public final static String ID_IOEVENT = "Evt";
    public final static String ID_TIMER = "Timer";

    private String id = null;
    private String taskName = null;
    private String title = null;

    public PlcSection(String id, String taskName) {
        this.id = id;
        this.taskName = taskName;
    }

    public String getId() {
        return id;
    }

    /**
     * True only for Evt and Timer sections; a null id throws here.
     */
    public boolean isEvent() {
        if (id.equals(ID_IOEVENT) || id.equals(ID_TIMER)) {
            return true;
        } else {
            return false;
        }
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * Sorts by task name, then by id; any object that is not a PlcSection compares as -1.
     */
    public int compareTo(Object o) {
        int result = -1;
        if (o != null && o instanceof PlcSection) {
            result = getTaskName().compareTo(((PlcSection)o).getTaskName());
            if (result == 0) {
                result = getId().compareTo(((PlcSection)o).getId());
            }
        }
        return result;
    }

     public boolean equals(Object o) {
         boolean result = false;
         if (compareTo(o) == 0) {
             result = true;
         }
         return result;
     }

     /**
      * Built from the same two fields as compareTo, so sections that are equal also hash alike.
      */
     public int hashCode() {
         return getTaskName().hashCode() * 31 + getId().hashCode();
     }

     /**
      * Looks up the class name plus "." plus id, for example ending in PlcSection.SR; if the
      * lookup returns the key itself, the raw id is used. The result is cached in title.
      */
     public String toString() {
        if (title == null) {
            title = PlcProgramsResources.getString(getClass().getName() + "." + getId());
            if ((getClass().getName() + "." + getId()).equals(title)) {
                title = getId();
            }
        }
        return title;
    }
}
