/*
 * main registers a shutdown hook calling stopServices, loads the configuration, calls
 * startServices and then blocks. startServices copies PROPERTIES into FCHMIConfig, builds each
 * SERVICES entry by reflection and registers it with the finder under its topic. It then
 * initialises every created service before starting any. stopServices walks the services
 * backwards, then resets the channel and finder.
 */
package com.zentevo.framework.server;

import com.zentevo.data.IData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.ServiceContext;
import com.zentevo.framework.TFProcess;
import com.zentevo.template.AbstractService;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * The server: loads the configuration, creates the services of SERVICES, starts them, and stops
 * them in reverse order at shutdown.
 */
public class ServerProcess extends TFProcess {

	private static final Category logger = Category.getInstance(ServerProcess.class.getName());

	/**
	 * Parallel by index: entry i of services belongs to entry i of contexts, which lets topic(i)
	 * name it; both gain an entry only when creation fully succeeded.
	 */
	private final Vector services = new Vector();
	private final Vector contexts = new Vector();

	public static ServerProcess getServerProcess() {
		return (ServerProcess) getProcess();
	}

	/**
	 * Fills the properties, creates and registers each service, calls init on all, then start on all.
	 */
	public synchronized void startServices(Configurator conf) {
		Map props = conf.getMap("PROPERTIES");
		if (props != null)
			for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				FCHMIConfig.setProperty((String) e.getKey(), ((IData) e.getValue()).getString());
			}
		Map groups = conf.getMap("SERVICES");
		if (groups == null)
			return;
		for (Iterator it = groups.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Configurator group = (Configurator) e.getValue();
			// The topic is TYPE, a dot and the SERVICES key, e.g. TYPE Plc under key line1 gives
			// Plc.line1; a missing TYPE yields the text null.
			String topic = group.getString("TYPE") + "." + e.getKey();
			try {
				// Needs an AbstractService subclass with a no-argument constructor; any failure,
				// including a missing CLASS, is logged and only that entry is skipped.
				AbstractService service = (AbstractService) Class.forName(group.getString("CLASS")).getDeclaredConstructor().newInstance();
				ServiceContext context = new ServiceContext(topic, service);
				service.setConfig(group);
				service.setContext(context);
				finder.register(topic, service);
				services.add(service);
				contexts.add(context);
			} catch (Exception ex) {
				logger.error("Can't create service " + topic, ex);
			}
		}
		// Every service is initialised before any starts; a failed init is logged and that service
		// is still started.
		for (int i = 0; i < services.size(); i++) {
			try {
				((AbstractService) services.get(i)).init();
				logger.info(topic(i) + " initialised");
			} catch (Throwable ex) {
				logger.error("Can't init service " + topic(i), ex);
			}
		}
		for (int i = 0; i < contexts.size(); i++) {
			try {
				((ServiceContext) contexts.get(i)).start();
				logger.info(topic(i) + " started");
			} catch (Throwable ex) {
				logger.error("Can't start service " + topic(i), ex);
			}
		}
	}

	/** Stops the services in reverse order and forgets them. */
	public synchronized void stopServices() {
		for (int i = contexts.size() - 1; i >= 0; i--) {
			try {
				((ServiceContext) contexts.get(i)).stop();
				logger.info(topic(i) + " stopped");
			} catch (Throwable ex) {
				logger.error("Can't stop service " + topic(i), ex);
			}
		}
		services.clear();
		contexts.clear();
		// A new channel replaces the closed one, so nothing queued is delivered after the stop.
		reset();
	}

	private String topic(int i) {
		return ((ServiceContext) contexts.get(i)).getTopic();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: ServerProcess <configuration.xml>");
			System.exit(2);
		}
		final ServerProcess server = getServerProcess();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.stopServices();
			}
		});
		server.startServices(Configurator.load(new File(args[0])));
		logger.info("server running; stop it with Ctrl-C");
		// Never returns, keeping main alive until the process exits and the hook stops the
		// services.
		Thread.currentThread().join();
	}
}
