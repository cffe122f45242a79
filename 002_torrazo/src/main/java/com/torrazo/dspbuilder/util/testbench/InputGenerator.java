package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.common.DSPBuilderType;

/**
 * An input of the system under test, driven from the values Simulink logged into a file.
 */
public class InputGenerator extends DataIO {
	public InputGenerator(String name, String clockName, String xfile, int width, DSPBuilderType type, int resetLatency) {
		super(name, clockName, xfile, width, type, resetLatency);
	}
}
