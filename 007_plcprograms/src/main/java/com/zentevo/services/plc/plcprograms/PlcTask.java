/*
 * Names a task by id and records whether it is a regular task or the events group; sorting and
 * equality use only the id, and toString gives a localised title.
 */
package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.utils.PlcProgramsResources;

public class PlcTask implements Comparable {
    public final static String ID_TASK = "Task";
    public final static String ID_EVENTS =  "Events";

    private String id = null;
    private String taskType = null;
    private String title = null;

    public PlcTask(String id, String taskType) {
        this.id = id;
        this.taskType = taskType;
    }

    public String getId() {
        return id;
    }

    /**
     * Checks the type, not the id, so a task named Events with type Task is not an events task.
     */
    public boolean isEvents() {
        return ID_EVENTS.equals(taskType);
    }

    /**
     * The negation sorts ids in descending order: "FAST".compareTo("MAST") is negative, so MAST
     * sorts before FAST.
     */
    public int compareTo(Object o) {
        int result = -1;
        if (o != null && o instanceof PlcTask) {
            result = -getId().compareTo(((PlcTask)o).getId());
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
      * Resource key is the class name plus "." plus id, falling back to the id; cached after the
      * first call.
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
