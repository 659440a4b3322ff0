/*
 * Stand-in for the PLC library's monitor of one address (not served): once registered it fires
 * "value" with the address's value in the simulated PLC, then on every change, or "subscribeStatus"
 * when the PLC has no such variable. A dotted name is looked up whole, then without its first
 * segments one by one (plc.Line1.Start, line1.start, start).
 */
package com.schneiderautomation.factorycast;

import com.schneiderautomation.factorycast.comm.ValueAdaptor;
import com.schneiderautomation.util.control.SimulatedPlc;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class MonitorRef {

	private final ValueAdaptor adaptor;
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private String address;
	private short datatype;
	private short quantity;
	private Object last;
	private boolean missing;

	protected MonitorRef(ValueAdaptor adaptor) {
		this.adaptor = adaptor;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setDatatype(short datatype) {
		this.datatype = datatype;
	}

	public short getDatatype() {
		return datatype;
	}

	public void setQuantity(short quantity) {
		this.quantity = quantity;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void register() {
		last = null;
		missing = false;
		adaptor.getBean().add(this);
	}

	public void deregister() {
		adaptor.getBean().remove(this);
	}

	/** @return the value in the PLC's form of this monitor, from its text */
	protected abstract Object convert(String text);

	synchronized void poll() {
		String text = null;
		for (String key = address; key != null && text == null;) {
			text = SimulatedPlc.get(key);
			int dot = key.indexOf('.');
			key = dot < 0 ? null : key.substring(dot + 1);
		}
		if (text == null) {
			if (!missing)
				listeners.firePropertyChange("subscribeStatus", null, "No variable " + address + " in the PLC");
			missing = true;
			return;
		}
		missing = false;
		Object value = convert(text);
		if (!value.equals(last)) {
			Object old = last;
			last = value;
			listeners.firePropertyChange("value", old, value);
		}
	}
}
