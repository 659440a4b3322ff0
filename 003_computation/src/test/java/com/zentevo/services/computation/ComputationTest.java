/*
 * Runs the computation service end to end. Each test builds a spreadsheet from name and formula
 * pairs, serializes it into a zip, starts a PLC service and a CALC1 computation service that reads
 * the zip, publishes inputs with qualities on the process channel and waits for the cells'
 * published results. Results are captured as "value/quality" strings keyed by topic. The first
 * test covers arithmetic, logic, conditional and cell-to-cell formulas and a cell written to a PLC
 * control; the second checks that a bad input marks only the cells that read it.
 */
package com.zentevo.services.computation;

import static org.junit.jupiter.api.Assertions.*;

import com.schneiderautomation.util.control.SimulatedPlc;
import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.IChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComputationTest {

	@TempDir
	File dir;
	final Map<String, String> published = new ConcurrentHashMap<String, String>();

	/** Builds a sheet from {name, formula} pairs as a configuration tool does, into the zip the service reads. */
	static void writeSheet(File zip, String instance, String... cells) throws Exception {
		SpreadSheet sheet = new SpreadSheet();
		sheet.setInstance(instance);
		// The first pass creates every cell and its parse tree, so the second pass can tell cell
		// names from outside data.
		for (int i = 0; i < cells.length; i += 2) {
			ICellConfig cell = sheet.createCell(cells[i]);
			cell.setFormula(cells[i + 1]);
			cell.setRootNode(new ExpressionParser(new StringReader(cells[i + 1])).Start());
		}
		for (int i = 0; i < cells.length; i += 2) {
			Cell cell = sheet.getCell(cells[i]);
			// Each variable either links to another cell or subscribes to the data named by its
			// first synonym.
			for (String v : variables((SimpleNode) cell.getRootNode(), new HashSet<String>()))
				if (sheet.isCellName(v))
					cell.referenceCell(sheet.getCell(v));
				else
					cell.addSubscribed(sheet.getSubscribed(sheet.getSynonymous(v)[0]));
		}
		// Cells are ordered only once all their references are known.
		sheet.orderCells();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("SpreadSheet"));
			ObjectOutputStream oos = new ObjectOutputStream(out);
			// The visitor is handed to Cell statically and writes into the same stream as the
			// sheet, so it must be set before writeObject.
			Cell.setSerializeVisitor(new ExpressionParserSerializeVisitor(oos));
			oos.writeObject(sheet);
			oos.flush();
			out.closeEntry();
		}
	}

	static Set<String> variables(SimpleNode node, Set<String> names) {
		if (node instanceof SSVariable)
			names.add(((SSVariable) node).getName());
		for (int i = 0; i < node.jjtGetNumChildren(); i++)
			variables((SimpleNode) node.jjtGetChild(i), names);
		return names;
	}

	static String value(String key, String v) {
		return "<value key=\"" + key + "\">" + v + "</value>";
	}

	void startServer(String... cells) throws Exception {
		writeSheet(new File(dir, "calc1.zip"), "CALC1", cells);
		File preset = new File(dir, "plc.properties");
		// The PLC control "out" starts at 0.
		Files.writeString(preset.toPath(), "out=0\n");
		File conf = new File(dir, "server.xml");
		// The computation service reads the sheet from calc1.zip, given by a relative file name,
		// and runs with RATE 100.
		Files.writeString(conf.toPath(), "<configuration><group key=\"SERVICES\">"
				+ "<group key=\"PLC1\">" + value("TYPE", "plc") + value("CLASS", "com.zentevo.services.plc.Plc")
				+ "<group key=\"Device\">" + value("PROTOCOL", "UMAS") + value("ADDRESS", "localhost") + value("PRESET", preset.getPath()) + "</group>"
				+ "<group key=\"CONTROLS\"><group key=\"Out\"/></group></group>"
				+ "<group key=\"CALC1\">" + value("TYPE", "calculation") + value("CLASS", "com.zentevo.services.computation.Computation")
				+ value("NAME", "CALC1") + value("RATE", "100") + "<value key=\"binary\" file=\"calc1.zip\"/>"
				+ "</group></group></configuration>");
		ServerProcess.getServerProcess().startServices(Configurator.load(conf));
		// One topic per cell, so the cell "plc.PLC1.Out" is heard on
		// "calculation.CALC1.plc.PLC1.Out".
		String[] topics = new String[cells.length / 2];
		for (int i = 0; i < topics.length; i++)
			topics[i] = "calculation.CALC1." + cells[2 * i];
		// Keeps the latest result per topic, for example "10.0/1".
		channel().subscribe(topics, (v, t) -> published.put(t, ((IData) v).getString() + "/" + ((IData) v).getQuality()));
	}

	@AfterEach
	void stop() {
		ServerProcess.getServerProcess().stopServices();
	}

	IChannel channel() {
		return TFProcess.getProcess().getChannel();
	}

	void feed(String topic, String v, int quality) {
		Data d = new Data();
		d.setString(v);
		// The tests use quality 1 for a good input and 0 for a bad one.
		d.setQuality(quality);
		channel().publish(d, topic);
	}

	void await(String topic, String expected) throws InterruptedException {
		// Polls every 50 ms for up to 5 s; the final assert names the topic.
		long end = System.currentTimeMillis() + 5000;
		while (!expected.equals(published.get(topic)) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(expected, published.get(topic), topic);
	}

	Computation service() {
		return (Computation) TFProcess.getProcess().getFinder().getObject("calculation.CALC1");
	}

	@Test
	void formulasArePublishedAndWrittenToTheirService() throws Exception {
		// With a=4, b=3, t=35 and stop=0: total = 4 + 3*2 = 10, hot = 35 > 30 and not 0, so 1,
		// level = 10 - 1 = 9, and plc.PLC1.Out = 100, written to the PLC's "out".
		startServer("total", "src.IN.a + src.IN.b * 2", "hot", "src.IN.t > 30 && !src.IN.stop",
				"level", "hot ? total - 1 : (total + 1) / 2", "plc.PLC1.Out", "total * 10");
		feed("src.IN.a", "4", 1);
		feed("src.IN.b", "3", 1);
		feed("src.IN.t", "35", 1);
		feed("src.IN.stop", "0", 1);
		await("calculation.CALC1.total", "10.0/1");
		await("calculation.CALC1.hot", "1.0/1");
		await("calculation.CALC1.level", "9.0/1");
		long end = System.currentTimeMillis() + 5000;
		while (!"100.0".equals(SimulatedPlc.get("out")) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals("100.0", SimulatedPlc.get("out"));

		// a cell that reads another cell follows it
		feed("src.IN.stop", "1", 1);
		await("calculation.CALC1.hot", "0.0/1");
		// Setting stop to 1 makes hot 0, so level becomes (10 + 1) / 2 = 5.5; the division is not
		// integer division.
		await("calculation.CALC1.level", "5.5/1");

		// The named values are the four cells plus the four inputs they subscribe to.
		assertEquals(new HashSet<String>(Arrays.asList("total", "hot", "level", "plc.PLC1.Out", "src.IN.a", "src.IN.b", "src.IN.t", "src.IN.stop")), new HashSet<String>(Arrays.asList(service().getNamedValues())));
		assertEquals(10, service().getDataValue("total").getInt());
		assertEquals("0", service().getStringValue("hot"));
		// An unknown name gives null, not an exception.
		assertNull(service().getDataValue("nothing"));
	}

	@Test
	void aBadInputGivesABadResult() throws Exception {
		// With a=2 and b=5: sum = 7, neg = -2 - 1 = -3, and eq is 1 because a == 2.
		startServer("sum", "src.IN.a + src.IN.b", "neg", "-src.IN.a - 1", "eq", "src.IN.a == 2 || src.IN.b != 5");
		feed("src.IN.a", "2", 1);
		feed("src.IN.b", "5", 1);
		await("calculation.CALC1.sum", "7.0/1");
		await("calculation.CALC1.neg", "-3.0/1");
		await("calculation.CALC1.eq", "1.0/1");
		// The same value for b with quality 0 turns sum to 7.0/0, while neg, which reads only a,
		// stays good.
		feed("src.IN.b", "5", 0);
		await("calculation.CALC1.sum", "7.0/0");
		await("calculation.CALC1.neg", "-3.0/1");
	}
}
