package com.torrazo.dspbuilder.signaltap;

/**
 * A SignalTap II file that cannot be parsed, is not a SignalTap II file, or has not been read.
 */
public class StpException extends Exception {

	public StpException(String message) {
		super(message);
	}
}
