/*
 * Logs each SMTP command sent and each reply received through the given log4j category at debug
 * level, marked "SMTP >" and "SMTP <", as a protocol listener for a commons-net client.
 */
package com.zentevo.services.email;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;

import org.apache.log4j.Category;

/**
 * Writes the SMTP dialogue into the log, at debug level.
 */
public class PrintCommandListener implements ProtocolCommandListener {

	private final Category logger;

	public PrintCommandListener(Category logger) {
		this.logger = logger;
	}

	public void protocolCommandSent(ProtocolCommandEvent event) {
		// The guard avoids building the message when debug is off; trim removes surrounding
		// whitespace such as the line end.
		if (logger.isDebugEnabled())
			logger.debug("SMTP > " + event.getMessage().trim());
	}

	public void protocolReplyReceived(ProtocolCommandEvent event) {
		if (logger.isDebugEnabled())
			logger.debug("SMTP < " + event.getMessage().trim());
	}
}
