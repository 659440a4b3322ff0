/*
 * Sends messages to one shared PlcProgramConsole set through setConsole, tagging each with a
 * level: 0 fatal, 1 error, 2 warn, 3 info, 4 debug, 5 runtime debug. The console's hasToLog
 * decides which levels get written. The is...Active checks let callers skip building a message.
 * Until a console is set, those checks return false and messages go to System.err instead.
 */
package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.ui.panel.PlcProgramConsole;

/**
 * Permet de logger tout ou partie de messages sur une console.
 *
 */
public class Logger {
	/**
	 * Console à utiliser pour logger.
	 */
	private static PlcProgramConsole console = null;

	public static void setConsole(PlcProgramConsole console) {
		Logger.console = console;
	}

	public static void infoToConsole(String msg) {
		logToConsole(msg, 3);
	}

	public static void errorToConsole(String msg) {
		logToConsole(msg, 1);
	}

	public static void warnToConsole(String msg) {
		logToConsole(msg, 2);
	}

	public static void fatalToConsole(String msg) {
		logToConsole(msg, 0);
	}

	public static void debugToConsole(String msg) {
		logToConsole(msg, 4);
	}

	public static void debugRtToConsole(String msg) {
		logToConsole(msg, 5);
	}

	public static boolean isDebugActive() {
		if (console != null && console.hasToLog(4))
			return true;
		else
			return false;
	}

	public static boolean isDebugRtActive() {
		if (console != null && console.hasToLog(5))
			return true;
		else
			return false;
	}

	public static boolean isInfoActive() {
		if (console != null && console.hasToLog(3))
			return true;
		else
			return false;
	}

	public static boolean isErrorActive() {
		if (console != null && console.hasToLog(1))
			return true;
		else
			return false;
	}

	public static boolean isWarnActive() {
		if (console != null && console.hasToLog(2))
			return true;
		else
			return false;
	}

	public static void logToConsole(String msg, int levelMsg) {
		if (console != null) {
			// A level the console rejects is dropped without notice. An accepted level outside 0
			// to 5 is written as fatal with the level in front, e.g. 7 gives "7 is a Bad level to
			// log" followed by the message.
			if (console.hasToLog(levelMsg))
				switch (levelMsg) {
				case 0:
					console.fatal(msg);
					break;

				case 1:
					console.error(msg);
					break;

				case 2:
					console.warn(msg);
					break;

				case 3:
					console.info(msg);
					break;

				case 4:
					console.debug(msg);
					break;

				case 5:
					console.debug_rt(msg);
					break;

				default:
					console
							.fatal((new StringBuffer(String
									.valueOf(levelMsg)))
									.append(" is a Bad level to log ").append(
											msg).toString());
					break;
				}
		} else {
			// Without a console no level is filtered: every message is printed, with the prefix
			// PlcProgramConsole gives its level.
			System.err.println((new StringBuffer(
					"Console is null, message was: \n\t")).append(
					PlcProgramConsole.getPrefixedMessage(msg, levelMsg))
					.toString());
		}
	}
}
