package com.zentevo.framework;

/**
 * A failure of the runtime: configuration, connection, service lifecycle.
 */
public class TechnicalException extends Exception {

	public TechnicalException() {
		super();
	}

	public TechnicalException(String message) {
		super(message);
	}

	public TechnicalException(Throwable cause) {
		super(cause);
	}

	public TechnicalException(String message, Throwable cause) {
		super(message, cause);
	}
}
