package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.common.DSPBuilderType;

/**
 * An output of the system under test, captured into a file to compare with Simulink's.
 */
public class OutputCapture extends DataIO {
	public OutputCapture(String name, String clockName, String xfile, int width, DSPBuilderType type, int resetLatency) {
		super(name, clockName, xfile, width, type, resetLatency);
	}
}
