package com.zentevo.services.plc.plcprograms.ui.panel;

import com.zentevo.services.plc.plcprograms.comm.MonitorListener;

/**
 * Visible only inside this package. Implementations take monitoring on/off calls and a
 * MonitorListener.
 */
interface MonitoringViewerInterface {

    void monitoring(boolean enable, String remoteAddress);


    /**
     * Method to indicate whether the implementation is able to accept any of the
     * attached Monitor listeners.
     * 
     * @return boolean
     */
    boolean isMonitorable();


    void setMonitorListener(MonitorListener theListener);
}
