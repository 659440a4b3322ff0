/*
 * Reads the sample device file through FileManager and PlcProgramReader, builds a viewer for each
 * program through PlcProgramViewerFactory, and follows monitored values from SimulatedPlc through
 * MonitorListenerManager into a listener's map, which await polls. Each monitoring test first
 * shows the ladder program once through ladder(), then registers its variables with register, and
 * unregisters "localhost" at its end so that the next test starts with no registration. One more
 * test points a reader at a second file. The last test checks small rules of Variable,
 * VariablesList, PlcSection and MonitorListenerCollection.
 */
package com.zentevo.services.plc.plcprograms;

import static org.junit.jupiter.api.Assertions.*;

import com.schneiderautomation.util.control.SimulatedPlc;
import com.zentevo.services.plc.plcprograms.builder.PlcProgramReader;
import com.zentevo.services.plc.plcprograms.comm.MonitorListener;
import com.zentevo.services.plc.plcprograms.comm.MonitorListenerCollection;
import com.zentevo.services.plc.plcprograms.comm.MonitorListenerManager;
import com.zentevo.services.plc.plcprograms.comm.ResynchMonitorListener;
import com.zentevo.services.plc.plcprograms.ui.panel.PlcProgramPanel;
import com.zentevo.services.plc.plcprograms.ui.panel.PlcProgramViewerFactory;
import com.zentevo.services.plc.plcprograms.utils.FileManager;
import com.zentevo.services.plc.plcprograms.variables.Variable;
import com.zentevo.services.plc.plcprograms.variables.VariablesList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JScrollPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlcViewerTest {

	/**
	 * The property is set once before any test builds a panel, since AWT reads it when its
	 * graphics environment is first set up.
	 */
	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void theSampleFileIsReadAndEachProgramShownByItsKind() throws Exception {
		// In FileManager the root is resolved against the working directory, and the host appears
		// only in the error thrown when the folder is missing.
		FileManager files = new FileManager("localhost", 2, "samples/Devices");
		// With an empty subDir the names come back bare and sorted, so the single sample gives
		// exactly "Line1.plc".
		List names = new ArrayList(files.getPlcFileNames("", ".plc"));
		assertEquals(List.of("Line1.plc"), names);
		ByteArrayInputStream in = files.getFile("Line1.plc");
		PlcProgramContainer container = new PlcProgramReader(in, "Line1.plc").getPlcProgramContainer(null);
		assertEquals("STATION:0", container.getSignature());

		// Each entry maps a program name to its source type and the class of its viewer, for
		// example Ladder1 to "LD:PlcProgramGraphicalViewer".
		Map<String, String> kinds = new LinkedHashMap<String, String>();
		PlcProgramPanel panel = new PlcProgramPanel(false);
		panel.setPlcProgramContainers(Collections.singletonList(container), false);
		for (Iterator it = container.getPlcPrograms().iterator(); it.hasNext();) {
			PlcProgram p = (PlcProgram) it.next();
			// The viewport's view tells which viewer the factory chose for the source type: ST
			// gets the script viewer, and LD, FBD and SFC get the graphical one.
			JScrollPane scroll = (JScrollPane) PlcProgramViewerFactory.getViewer(p.getSourceType(), p.getName(), p, null, null, true, panel);
			kinds.put(p.getName(), p.getSourceType() + ":" + scroll.getViewport().getView().getClass().getSimpleName());
		}
		// Map equality ignores order, so the test needs exactly these four programs and kinds,
		// whatever order the container lists them in.
		assertEquals(Map.of("Ladder1", "LD:" + "PlcProgramGraphicalViewer",
				"Logic2", "FBD:" + "PlcProgramGraphicalViewer",
				"Main_ST", "ST:" + "PlcProgramScriptViewer",
				"Chart1", "SFC:" + "PlcProgramGraphicalViewer"), kinds);
	}

	/**
	 * Both methods are empty because no test checks resynchronization, but each registration below
	 * needs such a listener.
	 */
	static final ResynchMonitorListener resynch = new ResynchMonitorListener() {
		public void ResetToResynchronize() {
		}

		public void needToResynchronize() {
		}
	};

	/** @return the sample's LD program, shown once so that its variables are read */
	static PlcProgram ladder() throws Exception {
		FileManager files = new FileManager("localhost", 2, "samples/Devices");
		PlcProgramContainer container = new PlcProgramReader(files.getFile("Line1.plc"), "Line1.plc").getPlcProgramContainer(null);
		PlcProgram ladder = null;
		for (Iterator it = container.getPlcPrograms().iterator(); it.hasNext();) {
			PlcProgram p = (PlcProgram) it.next();
			// If no program is named Ladder1, ladder stays null and the viewer call below throws a
			// NullPointerException.
			if (p.getName().equals("Ladder1"))
				ladder = p;
		}
		PlcProgramViewerFactory.getViewer(ladder.getSourceType(), ladder.getName(), ladder, null, null, true, new PlcProgramPanel(false));
		return ladder;
	}

	/**
	 * The lambda puts each reported name and value into seen, replacing the older one, so await
	 * always compares against the latest report.
	 */
	static void register(PlcProgram program, Map<String, String> seen) {
		PlcProgramContainer container = program.getPlcProgramContainer();
		MonitorListenerManager.addToNamespaceAndRegister("localhost", container.getSignature(), container.getPlcPrefix(),
				program.getVariables(), Collections.emptyList(), (name, value) -> seen.put(name, value), resynch);
	}

	@Test
	void aMonitoredVariableFollowsThePlc() throws Exception {
		PlcProgram ladder = ladder();
		// The PLC values are set before registering, so the first report already carries them; "1"
		// is expected back as "TRUE" under plc.Line1.Start.
		SimulatedPlc.set("start", "1");
		SimulatedPlc.set("stop", "0");
		Map<String, String> seen = new ConcurrentHashMap<String, String>();
		register(ladder, seen);
		await(seen, "plc.Line1.Start", "TRUE");
		await(seen, "plc.Line1.Stop", "FALSE");
		// Changing stop after registration shows that the value keeps being followed and is not
		// read only once.
		SimulatedPlc.set("stop", "1");
		await(seen, "plc.Line1.Stop", "TRUE");
		MonitorListenerManager.unRegister("localhost");
	}

	@Test
	void aVariableStillQueuedWhenAnotherSectionRegistersGetsItsValue() throws Exception {
		PlcProgram ladder = ladder();
		SimulatedPlc.set("start", "1");
		// stopped, the registrator keeps what the tree registers queued until a section registers
		MonitorListenerManager.unRegister("localhost");
		Variable start = null;
		for (Iterator it = ladder.getVariables().iterator(); it.hasNext();) {
			Variable v = (Variable) it.next();
			if (v.getName().equals("Start"))
				start = v;
		}
		// Only Start is registered here, with a listener that does nothing, so that it sits in the
		// queue when the whole program registers at the next step.
		MonitorListenerManager.register("localhost", ladder.getPlcProgramContainer().getPlcPrefix(), start, (name, value) -> {
		}, resynch);
		Map<String, String> seen = new ConcurrentHashMap<String, String>();
		register(ladder, seen);
		await(seen, "plc.Line1.Start", "TRUE");
		MonitorListenerManager.unRegister("localhost");
	}

	@Test
	void aNewFileIsReadAgainAndAnEmptySignatureIsNone(@TempDir File dir) throws Exception {
		// The file has an empty signature element and empty binary content.
		File other = new File(dir, "Line2.plc");
		Files.writeString(other.toPath(), "<plc_file><NAME>Line2.xef</NAME><plc_programs><signature/>"
				+ "<xef_file><binary_content/></xef_file></plc_programs></plc_file>");
		PlcProgramReader reader = new PlcProgramReader(new File("samples/Devices/Line1.plc"));
		assertEquals("STATION:0", reader.getPlcProgramContainer(null).getSignature());
		// After setFilePath, the same reader's next getPlcProgramContainer call must read the new
		// file instead of returning the first container again.
		reader.setFilePath(other.getPath());
		PlcProgramContainer container = reader.getPlcProgramContainer(null);
		assertEquals("plc.Line2", container.getPlcPrefix());
		// An empty signature element must give null rather than an empty signature.
		assertNull(container.getSignature());
	}

	@Test
	void variablesSectionsAndListenersFollowTheirRules() {
		// Both variables share FB1 and BOOL and differ only in their names, so compareTo must
		// order IN before OUT.
		Variable a = Variable.getVariable("FB1", "IN", "BOOL"), b = Variable.getVariable("FB1", "OUT", "BOOL");
		VariablesList list = new VariablesList();
		list.addVariable(a);
		assertTrue(list.contains("IN"));
		assertFalse(list.contains("OUT"));
		assertTrue(a.compareTo(b) < 0 && b.compareTo(a) > 0);

		// Two sections built from the same arguments must be equal and hash alike, or the set
		// lookup fails.
		assertTrue(new HashSet<PlcSection>(List.of(new PlcSection("1", "MAST"))).contains(new PlcSection("1", "MAST")));

		// a listener that unregisters while called does not cut the others off
		MonitorListenerCollection listeners = new MonitorListenerCollection();
		List<String> called = new ArrayList<String>();
		listeners.add(new MonitorListener() {
			public void monitoredVariableChanged(String name, String status) {
				called.add("first");
				listeners.remove(this);
			}
		});
		// The second listener must still be called after the first one removes itself during the
		// same fireListeners call.
		listeners.add((name, status) -> called.add("second"));
		listeners.fireListeners("plc.Line1.Start", "TRUE");
		assertEquals(List.of("first", "second"), called);
	}

	/**
	 * Polls every 50 ms for up to 5 seconds; on timeout the assertion message shows the whole map.
	 */
	static void await(Map<String, String> seen, String name, String value) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!value.equals(seen.get(name)) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(value, seen.get(name), name + " in " + seen);
	}
}
