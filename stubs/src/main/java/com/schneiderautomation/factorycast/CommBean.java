/*
 * Stand-in for the PLC library's communication bean (not served). It talks to the simulated PLC
 * (util.control.SimulatedPlc) of this JVM: once started, a poll thread reads the PLC every 200 ms and
 * hands every changed value to the registered monitors.
 */
package com.schneiderautomation.factorycast;

import com.schneiderautomation.factorycast.comm.ValueAdaptor;
import com.schneiderautomation.namespace.DynamicNameSpace;
import com.schneiderautomation.namespace.VerInfo;
import com.schneiderautomation.util.control.SimulatedPlc;
import com.schneiderautomation.vars.VarInfo;

import java.util.Vector;

public class CommBean {

	private final ValueAdaptor adaptor = new ValueAdaptor(this);
	private final Vector monitors = new Vector();
	protected DynamicNameSpace nameSpace = new DynamicNameSpace();
	protected volatile boolean connected;
	protected volatile boolean suspended;
	private volatile Thread poller;

	/** The PLC's answers that the viewer asks for. */
	public class Server {
		public VerInfo readVersionAppli() {
			return new VerInfo(SimulatedPlc.getSignature());
		}

		public byte[] readModbus(int code, int key, int function, byte[] request) {
			throw new UnsupportedOperationException("The simulated PLC answers no UMAS dictionary request");
		}

		public byte[] readAppliInfo(int code, int key, int function, int stamps, byte[] request) {
			throw new UnsupportedOperationException("The simulated PLC answers no UMAS application request");
		}

		public byte[] readDataModbus(int code, int key, int function, int index, short count, byte[] request) {
			throw new UnsupportedOperationException("The simulated PLC answers no UMAS data request");
		}
	}

	/** The variables of the name space, by name or address. */
	public class VarLookup {
		public VarInfo get(String address) {
			return nameSpace.get(address);
		}
	}

	private final Server server = new Server();

	public ValueAdaptor getAdaptor() {
		return adaptor;
	}

	public VarLookup getVarLookup() {
		return new VarLookup();
	}

	public Server getServer() {
		return server;
	}

	public boolean isConnected() {
		return connected;
	}

	void add(MonitorRef monitor) {
		monitors.add(monitor);
		monitor.poll();
	}

	void remove(MonitorRef monitor) {
		monitors.remove(monitor);
	}

	protected void startPolling() {
		if (poller != null)
			return;
		poller = new Thread("simulated PLC monitoring") {
			public void run() {
				while (poller == this) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
					if (suspended)
						continue;
					SimulatedPlc.refresh();
					Object[] all = monitors.toArray();
					for (int i = 0; i < all.length; i++)
						((MonitorRef) all[i]).poll();
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	protected void stopPolling() {
		poller = null;
	}
}
