/*
 * A DSPBuilderException subtype that carries a message and an optional cause, so callers can catch
 * this case on its own.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;

public class UnknownBlockException extends DSPBuilderException {

	public UnknownBlockException(String message) {
		super(message);
	}

	public UnknownBlockException(String message, Throwable cause) {
		super(message, cause);
	}
}
