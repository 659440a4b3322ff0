package com.zentevo.operatingmode;

import com.zentevo.framework.TechnicalException;

/**
 * A service could not change its operating mode (init, start, stop).
 */
public class OperatingModeException extends TechnicalException {

	public OperatingModeException(String message) {
		super(message);
	}
}
