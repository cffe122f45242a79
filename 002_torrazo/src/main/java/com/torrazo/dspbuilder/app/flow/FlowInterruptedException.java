package com.torrazo.dspbuilder.app.flow;

/**
 * Stops the flows. The reasons have already been reported to the factory's logger.
 */
@SuppressWarnings("serial")
public class FlowInterruptedException extends Exception {
	public FlowInterruptedException(String message) {
		super(message);
	}
}
