/*
 * Tests the PLC service against a simulated PLC whose values come from a properties file. Each
 * test writes the preset and a configuration with the controls Speed and Start, where Start has
 * the address start_bit. It then starts the services and watches the values on the process channel
 * or through the Plc's named accessors. writePreset rewrites the file with a later modification
 * time, and the tests expect the new values to be published. The listener queues each value as
 * topic=value/quality for next() to take.
 */
package com.zentevo.services.plc;

import static org.junit.jupiter.api.Assertions.*;

import com.schneiderautomation.util.control.SimulatedPlc;
import com.zentevo.data.IData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.AbstractListener;
import com.zentevo.orb.space.ISubscriber;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlcTest {

	@TempDir
	File dir;
	File preset;
	/**
	 * A blocking queue lets next wait up to 5 seconds for a value the listener adds.
	 */
	final LinkedBlockingQueue<String> values = new LinkedBlockingQueue<String>();
	/**
	 * Records e.g. plc.PLC1.Speed=10/1: the topic, the value as a string and its quality.
	 */
	final AbstractListener listener = (value, topic) -> values.add(topic + "=" + ((IData) value).getString() + "/" + ((IData) value).getQuality());

	@BeforeEach
	void startServer() throws Exception {
		preset = new File(dir, "plc.properties");
		// The signature matches the Device SIGNATURE STATION:0; a different one later causes the
		// signature error.
		writePreset("signature=STATION:0\nspeed=10\nstart_bit=0\n");
		File conf = new File(dir, "server.xml");
		Files.writeString(conf.toPath(), "<configuration><group key=\"SERVICES\"><group key=\"PLC1\">"
				+ "<value key=\"TYPE\">plc</value><value key=\"CLASS\">com.zentevo.services.plc.Plc</value>"
				+ "<group key=\"Device\"><value key=\"PROTOCOL\">UMAS</value><value key=\"ADDRESS\">localhost</value>"
				+ "<value key=\"SIGNATURE\">STATION:0</value><value key=\"PRESET\">" + preset + "</value></group>"
				+ "<group key=\"CONTROLS\"><group key=\"Speed\"/><group key=\"Start\"><value key=\"ADDRESS\">start_bit</value></group></group>"
				+ "</group></group></configuration>");
		ServerProcess.getServerProcess().startServices(Configurator.load(conf));
	}

	@AfterEach
	void stopServer() {
		ServerProcess.getServerProcess().stopServices();
	}

	void writePreset(String text) throws Exception {
		// The new modification time is at least one second past the old one, so a rewrite within
		// the same second still shows as a change.
		long before = preset.lastModified();
		Files.writeString(preset.toPath(), text);
		preset.setLastModified(Math.max(System.currentTimeMillis(), before + 1000));
	}

	Plc plc() {
		return (Plc) TFProcess.getProcess().getFinder().getObject("plc.PLC1");
	}

	String next() throws InterruptedException {
		// Returns null if nothing arrives within 5 seconds, which makes the assertEquals calls
		// fail.
		return values.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void controlValuesArePublishedOnTheChannelAndFollowThePlc() throws Exception {
		// Subscribing delivers the current value 10 at once, then each change.
		TFProcess.getProcess().getChannel().subscribe("plc.PLC1.Speed", 0, listener);
		assertEquals("plc.PLC1.Speed=10/1", next());
		writePreset("signature=STATION:0\nspeed=12\nstart_bit=0\n");
		assertEquals("plc.PLC1.Speed=12/1", next());

		// a second subscriber gets the last value at once
		LinkedBlockingQueue<String> other = new LinkedBlockingQueue<String>();
		ISubscriber handle = TFProcess.getProcess().getChannel().subscribe(new String[] { "plc.PLC1.Speed" }, (v, t) -> other.add(((IData) v).getString()));
		assertEquals("12", other.poll(5, TimeUnit.SECONDS));
		// unsubscribed by its handle, it gets nothing more; the first subscriber goes on
		TFProcess.getProcess().getChannel().unSubscribe(handle);
		writePreset("signature=STATION:0\nspeed=13\nstart_bit=0\n");
		assertEquals("plc.PLC1.Speed=13/1", next());
		assertNull(other.poll(500, TimeUnit.MILLISECONDS));

		// Once the services stop, a change in the preset publishes nothing within one second.
		ServerProcess.getServerProcess().stopServices();
		writePreset("signature=STATION:0\nspeed=14\nstart_bit=0\n");
		assertNull(values.poll(1, TimeUnit.SECONDS));
	}

	@Test
	void controlsAreReadAndWrittenByName() throws Exception {
		// The named values list the controls in configuration order.
		assertEquals(Arrays.asList("Speed", "Start"), Arrays.asList(plc().getNamedValues()));
		assertEquals("0", plc().getStringValue("Start"));
		// Start reads and writes the preset key start_bit given as its ADDRESS.
		plc().setStringValue("Start", "1");
		assertEquals("1", SimulatedPlc.get("start_bit"));
		assertEquals(1, plc().getDataValue("Start").getInt());
		IData d = plc().getDataValue("Speed");
		d.setString("33");
		// The changed IData is written back, so speed becomes 33 in the simulated PLC.
		plc().setDataValue("Speed", d);
		assertEquals("33", SimulatedPlc.get("speed"));
	}

	@Test
	void unknownControlsAreRefused() {
		// Writing an unknown name throws, while reading one with getDataValue gives null.
		assertThrows(NoSuchElementException.class, () -> plc().setStringValue("Nope", "1"));
		assertThrows(NoSuchElementException.class, () -> plc().setDataValue("Nope", plc().getDataValue("Speed")));
		assertNull(plc().getDataValue("Nope"));
	}

	@Test
	void aSignatureErrorStopsTheServiceUntilThePlcAnswersAgain() throws Exception {
		TFProcess.getProcess().getChannel().subscribe("plc.PLC1.Speed", 0, listener);
		assertEquals("plc.PLC1.Speed=10/1", next());
		// A changed signature stops publishing; the loop waits up to 5 seconds for
		// SIGNATURE_ERROR, and no value may then arrive within one second.
		writePreset("signature=OTHER\nspeed=11\nstart_bit=0\n");
		long end = System.currentTimeMillis() + 5000;
		while (plc().getError() != Plc.SIGNATURE_ERROR && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(Plc.SIGNATURE_ERROR, plc().getError());
		assertNull(values.poll(1, TimeUnit.SECONDS));

		// Restoring the signature resumes publishing, starting with the new value 15.
		writePreset("signature=STATION:0\nspeed=15\nstart_bit=0\n");
		assertEquals("plc.PLC1.Speed=15/1", next());
	}
}
