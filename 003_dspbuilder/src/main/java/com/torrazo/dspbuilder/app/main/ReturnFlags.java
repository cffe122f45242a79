/*
 * Integer result codes: 0 for success, 1 for a command-line error and 2 for an interrupted flow.
 */
package com.torrazo.dspbuilder.app.main;

public final class ReturnFlags {
	public final static int EVERYTHING_WENT_FINE = 0;
	public final static int COMMAND_LINE_ERROR = 1;
	public final static int FLOW_INTERRUPTED = 2;
}
