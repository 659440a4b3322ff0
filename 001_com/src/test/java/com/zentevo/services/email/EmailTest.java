/*
 * Runs the e-mail service end to end. Each test writes a server configuration with one PLC service
 * and one mail service that holds a single e-mail triggered by the PLC's Alarm, starts the
 * services, changes simulated PLC values and checks what reaches an SMTP server on loopback port
 * 25. An in-memory GreenMail server receives the mail in most tests, and one test replaces it with
 * a hand-written socket server. Outcomes are read from the stored messages, the service's error
 * code or messages captured from a logger.
 */
package com.zentevo.services.email;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.schneiderautomation.util.control.SimulatedPlc;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerProcess;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmailTest {

	@TempDir
	File dir;
	GreenMail smtp;

	/**
	 * Builds one value element of the XML configuration; v goes in as is, without XML escaping.
	 */
	static String value(String key, String v) {
		return "<value key=\"" + key + "\">" + v + "</value>";
	}

	@BeforeEach
	void startSmtp() {
		// Plain SMTP on loopback port 25. The mail service is given only a host name, and the
		// refusal test stops this server to bind the same port itself.
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@AfterEach
	void stop() {
		// Services go down first, then the mail server; tests that restart within themselves call
		// stopServices before startServer in the same way.
		ServerProcess.getServerProcess().stopServices();
		smtp.stop();
	}

	/** Starts PLC1 and MAIL1 with one e-mail EMAIL0 whose own keys are given. */
	void startServer(String service, String email) throws Exception {
		// Sets the simulated PLC's starting values, alarm 0 and speed 10, so the body reads "Speed
		// is 10." until speed is changed.
		File preset = new File(dir, "plc.properties");
		Files.writeString(preset.toPath(), "alarm=0\nspeed=10\n");
		File conf = new File(dir, "server.xml");
		// The default QUEUE_SIZE of 10 is added only when the service keys carry none, so that key
		// never appears twice. The second body line names a calculation that no service provides.
		Files.writeString(conf.toPath(), "<configuration><group key=\"SERVICES\">"
				+ "<group key=\"PLC1\">" + value("TYPE", "plc") + value("CLASS", "com.zentevo.services.plc.Plc")
				+ "<group key=\"Device\">" + value("PROTOCOL", "UMAS") + value("ADDRESS", "localhost") + value("PRESET", preset.getPath()) + "</group>"
				+ "<group key=\"CONTROLS\"><group key=\"Alarm\"/><group key=\"Speed\"/></group></group>"
				+ "<group key=\"MAIL1\">" + value("TYPE", "email") + value("CLASS", "com.zentevo.services.email.Email")
				+ value("SMTP_SERVER_ADDRESS", "localhost") + value("WAIT_FAILURE", "1")
				+ value("FROM", "hmi@line1.example") + value("REPLYTO_ADDRESS", "maintenance@line1.example") + value("EMAIL_NB", "1") + (service.contains("QUEUE_SIZE") ? "" : value("QUEUE_SIZE", "10")) + service
				+ "<group key=\"EMAILS\"><group key=\"EMAIL0\">" + value("NAME", "alarm") + value("TRIGGER_NAME", "plc.PLC1.Alarm")
				+ value("SUBJECT", "Line 1 alarm") + value("RECIPIENTS", "op@line1.example,boss@line1.example")
				+ "<group key=\"BODY\">" + value("0", "Speed is {plc.PLC1.Speed}.") + value("1", "Load is {calculation.CALC1.load}.") + "</group>"
				+ email + "</group></group></group></group></configuration>");
		ServerProcess.getServerProcess().startServices(Configurator.load(conf));
		// Gives the services a second to start before any PLC value changes.
		Thread.sleep(1000);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms for up to 10 s, then checks the condition once more, so a timeout
		// fails on the final state.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/** @return the messages that the logger of the class logs from now on */
	static java.util.List<String> logged(Class<?> source) {
		// A Vector, because the appender adds from the logging threads while the test reads.
		java.util.List<String> logged = new java.util.Vector<String>();
		// Only messages logged after this call are caught; requiresLayout false lets log4j pass
		// events without a layout, and getRenderedMessage gives the formatted text.
		org.apache.log4j.Category.getInstance(source.getName()).addAppender(new org.apache.log4j.AppenderSkeleton() {
			protected void append(org.apache.log4j.spi.LoggingEvent event) {
				logged.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		return logged;
	}

	Email service() {
		return (Email) TFProcess.getProcess().getFinder().getObject("email.MAIL1");
	}

	@Test
	void aRisingTriggerSendsTheMailWithTheLatestValues() throws Exception {
		// AUTH 0 sends without logging in; trigger TYPE 1 sends only on a rise of the trigger.
		startServer(value("AUTH", "0"), value("TYPE", "1"));
		SimulatedPlc.set("speed", "42");
		// The pause lets speed 42 reach the service before the alarm rises, so the body carries
		// the new value.
		Thread.sleep(500);
		SimulatedPlc.set("alarm", "1");
		// GreenMail stores one copy per recipient, so two recipients make 2 messages for one mail
		// and 4 for two.
		await(() -> smtp.getReceivedMessages().length == 2);
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Line 1 alarm", mail.getSubject());
		assertEquals("hmi@line1.example", mail.getFrom()[0].toString());
		assertEquals("maintenance@line1.example", mail.getReplyTo()[0].toString());
		assertTrue(mail.getContentType().startsWith("text/plain; charset=ISO-8859-1"), mail.getContentType());
		// Both recipients must sit in a single To header; joining with "|" would expose a second
		// header.
		assertEquals("op@line1.example, boss@line1.example", String.join("|", mail.getHeader("To")));
		// an unknown value shows as ####
		assertEquals("Speed is 42.\r\nLoad is ####.", GreenMailUtil.getBody(mail).trim());

		// the fall sends nothing (TYPE 1), also within one integer
		SimulatedPlc.set("alarm", "1.5");
		// 1 to 1.5 is still a rise, so a second mail goes out.
		await(() -> smtp.getReceivedMessages().length == 4);
		SimulatedPlc.set("alarm", "1.2");
		// The pauses leave time for a mail that must not come after each fall.
		Thread.sleep(1500);
		SimulatedPlc.set("alarm", "0");
		Thread.sleep(1500);
		assertEquals(4, smtp.getReceivedMessages().length);
	}

	@Test
	void aConfigurationWithoutEmailsFailsInitAndStart() throws Exception {
		java.util.List<String> logged = logged(ServerProcess.class);
		// The appended EMAIL_NB of 2 asks for two e-mails, but only EMAIL0 is configured; the
		// ServerProcess logger is expected to report that both init and start of MAIL1 failed.
		startServer(value("AUTH", "0") + value("EMAIL_NB", "2"), value("TYPE", "0"));
		assertTrue(logged.contains("Can't init service email.MAIL1"), logged.toString());
		assertTrue(logged.contains("Can't start service email.MAIL1"), logged.toString());
	}

	@Test
	void aRefusedMessageIsNotSentAndGoesBackToTheQueue() throws Exception {
		// Frees port 25 for the fake server below.
		smtp.stop();
		java.util.List<String> data = new java.util.Vector<String>();
		// Closing the socket at the end of the try block makes accept throw, which ends the thread
		// through the IOException branch.
		try (java.net.ServerSocket server = new java.net.ServerSocket(25, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				while (true)
					try (java.net.Socket s = server.accept()) {
						java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
						java.io.Writer out = new java.io.OutputStreamWriter(s.getOutputStream());
						// Answers 220 to the connection, 354 to DATA and 250 to any other command,
						// until QUIT or end of input.
						out.write("220 ready\r\n");
						out.flush();
						for (String line; (line = in.readLine()) != null && !line.equals("QUIT");) {
							if (line.equals("DATA")) {
								out.write("354 go on\r\n");
								out.flush();
								// Skips the message text up to the lone "." that ends DATA,
								// records that line as one attempt and refuses the message with
								// 554.
								while (!".".equals(line = in.readLine()))
									;
								data.add(line);
								out.write("554 refused\r\n");
							} else
								out.write("250 ok\r\n");
							out.flush();
						}
					} catch (java.io.IOException e) {
						return;
					}
			}).start();
			startServer(value("AUTH", "0"), value("TYPE", "0"));
			SimulatedPlc.set("alarm", "1");
			// Two refused transfers show the mail was tried again after the first refusal; the
			// service's error must then be EM_NOT_SEND.
			await(() -> data.size() >= 2);
			assertEquals(Email.EM_NOT_SEND, service().getError());
		}
	}

	@Test
	void anAuthenticatedLoginSendsAndARefusedOneSetsTheError() throws Exception {
		// Creates a GreenMail account whose login is "hmi" and whose password is "secret".
		smtp.setUser("op@line1.example", "hmi", "secret");
		startServer(value("AUTH", "1") + value("AUTH_LOGIN", "hmi") + value("AUTH_PASSWORD", "wrong"), value("TYPE", "0"));
		SimulatedPlc.set("alarm", "1");
		// The wrong password must set EM_SERVER_REFUSE and store nothing.
		await(() -> service().getError() == Email.EM_SERVER_REFUSE);
		assertEquals(0, smtp.getReceivedMessages().length);

		// Stopped inside the test so the configuration with the right password starts on its own.
		ServerProcess.getServerProcess().stopServices();
		startServer(value("AUTH", "1") + value("AUTH_LOGIN", "hmi") + value("AUTH_PASSWORD", "secret"), value("TYPE", "0"));
		SimulatedPlc.set("alarm", "1");
		await(() -> smtp.getReceivedMessages().length == 2);
		assertEquals(Email.EM_NO_ERROR, service().getError());
	}

	@Test
	void anAttachmentGoesAsAMimePart() throws Exception {
		Files.writeString(new File(dir, "report.csv").toPath(), "speed;10\n");
		// ATTACHMENT_MEDIA is the temp directory with a trailing separator, and ATTACHMENT_FILE is
		// the file name in it.
		startServer(value("AUTH", "0"), value("TYPE", "0") + value("ATTACHMENT", "1")
				+ value("ATTACHMENT_MEDIA", dir.getPath() + "/") + value("ATTACHMENT_FILE", "report.csv"));
		SimulatedPlc.set("alarm", "1");
		await(() -> smtp.getReceivedMessages().length == 2);
		// The raw message must hold both the file name and the file's content.
		String whole = GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[0]);
		assertTrue(whole.contains("report.csv"), whole);
		assertTrue(whole.contains("speed;10"), whole);
	}

	@Test
	void anSmsGoesToTheModemAndAFullQueueLosesTheMail() throws Exception {
		java.util.List<String> logged = logged(com.zentevo.util.Jni.class);
		// With IS_SMS true, the message goes to the Jni logger as "SMS to [recipients]: body" and
		// the SMTP server gets nothing; speed is still 10 from the preset.
		startServer(value("AUTH", "0"), value("TYPE", "0") + value("IS_SMS", "true"));
		SimulatedPlc.set("alarm", "1");
		await(() -> logged.stream().anyMatch(m -> m.startsWith("SMS to [op@line1.example, boss@line1.example]: Speed is 10.")));
		assertEquals(0, smtp.getReceivedMessages().length);

		ServerProcess.getServerProcess().stopServices();
		// A queue size of 0 leaves no room for the triggered mail, so the error must become
		// EM_LOST and nothing must arrive.
		startServer(value("AUTH", "0") + value("QUEUE_SIZE", "0"), value("TYPE", "0"));
		SimulatedPlc.set("alarm", "1");
		await(() -> service().getError() == Email.EM_LOST);
		Thread.sleep(500);
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
