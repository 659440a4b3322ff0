/*
 * Runs the viewer applet in a plain AWT frame, acting as both its stub and its context. main
 * builds the applet, attaches this host as its stub, shows the frame, then calls init and start.
 * The applet gets its parameters from the Properties filled in the constructor. Context services
 * that need a browser, such as other applets, audio, documents and streams, return null or empty
 * results or do nothing.
 */
package com.zentevo.services.plc.plcprograms.ui.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Example host of the viewer applet, doing the part of a browser's Java plug-in and no more: a
 * frame, the applet parameters host and root_path, and a document address whose query holds the
 * options. Usage: PlcViewerHost [root_path] [query], e.g. PlcViewerHost samples/Devices
 * "showTreeview=1&showConsole=1&showVariables=0&section=Ladder1@Line1.plc".
 */
public class PlcViewerHost implements AppletStub, AppletContext {

	private final Applet applet;
	private final Properties parameters = new Properties();
	private final URL document;

	PlcViewerHost(Applet applet, String root, String query) throws Exception {
		this.applet = applet;
		parameters.setProperty("host", "localhost");
		parameters.setProperty("root_path", root);
		parameters.setProperty("class", applet.getClass().getName());
		document = new URL("http://localhost/viewer.html" + (query.length() > 0 ? "?" + query : ""));
	}

	public static void main(String[] args) throws Exception {
		// Without arguments the root is Devices and the tree view and console are shown, but not
		// the variables.
		String root = args.length > 0 ? args[0] : "Devices";
		String query = args.length > 1 ? args[1] : "showTreeview=1&showConsole=1&showVariables=0";
		final Applet applet = new PlcViewerAppletLauncher();
		// The stub is attached before init, so getParameter can answer during init.
		applet.setStub(new PlcViewerHost(applet, root, query));
		Frame frame = new Frame("PLC program viewer");
		frame.add(applet);
		frame.setSize(1100, 750);
		// Closing the window stops and destroys the applet before the JVM exits.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return document;
	}

	public URL getCodeBase() {
		// The code base is the same address as the document base.
		return document;
	}

	public String getParameter(String name) {
		return parameters.getProperty(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		// Loads images through the applet's toolkit.
		return applet.getToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		Vector<Applet> applets = new Vector<Applet>();
		applets.add(applet);
		return applets.elements();
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
		// Status text goes to standard output, since there is no browser status bar.
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return new Vector<String>().iterator();
	}
}
