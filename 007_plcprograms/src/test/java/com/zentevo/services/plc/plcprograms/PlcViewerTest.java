package com.zentevo.services.plc.plcprograms;

import static org.junit.jupiter.api.Assertions.*;

import com.zentevo.services.plc.plcprograms.builder.PlcProgramReader;
import com.zentevo.services.plc.plcprograms.ui.panel.PlcProgramPanel;
import com.zentevo.services.plc.plcprograms.ui.panel.PlcProgramViewerFactory;
import com.zentevo.services.plc.plcprograms.utils.FileManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlcViewerTest {

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void theSampleFileIsReadAndEachProgramShownByItsKind() throws Exception {
		FileManager files = new FileManager("localhost", 2, "samples/Devices");
		List names = new ArrayList(files.getPlcFileNames("", ".plc"));
		assertEquals(List.of("Line1.plc"), names);
		ByteArrayInputStream in = files.getFile("Line1.plc");
		PlcProgramContainer container = new PlcProgramReader(in, "Line1.plc").getPlcProgramContainer(null);
		assertEquals("STATION:0", container.getSignature());

		Map<String, String> kinds = new LinkedHashMap<String, String>();
		PlcProgramPanel panel = new PlcProgramPanel(false);
		panel.setPlcProgramContainers(Collections.singletonList(container), false);
		for (Iterator it = container.getPlcPrograms().iterator(); it.hasNext();) {
			PlcProgram p = (PlcProgram) it.next();
			JScrollPane scroll = (JScrollPane) PlcProgramViewerFactory.getViewer(p.getSourceType(), p.getName(), p, null, null, true, panel);
			kinds.put(p.getName(), p.getSourceType() + ":" + scroll.getViewport().getView().getClass().getSimpleName());
		}
		assertEquals(Map.of("Ladder1", "LD:" + "PlcProgramGraphicalViewer",
				"Logic2", "FBD:" + "PlcProgramGraphicalViewer",
				"Main_ST", "ST:" + "PlcProgramScriptViewer",
				"Chart1", "SFC:" + "PlcProgramGraphicalViewer"), kinds);
	}
}
