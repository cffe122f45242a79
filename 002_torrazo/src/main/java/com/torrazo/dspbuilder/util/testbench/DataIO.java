package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.common.DSPBuilderType;

/**
 * A port of the system under test that the test bench drives from a file or captures into one.
 */
public abstract class DataIO {
	private final String name;
	private final String clockName;
	private final String xfile;
	private final int width;
	private final DSPBuilderType type;
	private final int resetLatency;

	/**
	 * @param name the system's port
	 * @param clockName the clock domain the port belongs to
	 * @param xfile the file
	 */
	protected DataIO(String name, String clockName, String xfile, int width, DSPBuilderType type, int resetLatency) {
		this.name = name;
		this.clockName = clockName;
		this.xfile = xfile;
		this.width = width;
		this.type = type;
		this.resetLatency = resetLatency;
	}

	public String getName() {
		return name;
	}

	public String getClockName() {
		return clockName;
	}

	public String getXfile() {
		return xfile;
	}

	public int getWidth() {
		return width;
	}

	public DSPBuilderType getType() {
		return type;
	}

	public int getResetLatency() {
		return resetLatency;
	}
}
