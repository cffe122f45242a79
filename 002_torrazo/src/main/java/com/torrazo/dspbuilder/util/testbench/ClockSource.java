/*
 * Mutable settings keyed by a fixed clock-domain name. TestBench builds one clock generator per
 * instance, names it clock_<domain> and hands the instance to it. The same name is looked up among
 * the DUT's connection points to find the clock input it drives.
 */
package com.torrazo.dspbuilder.util.testbench;

/**
 * The settings of a clock the test bench generates for one clock domain.
 */
public class ClockSource {
	private final String clockDomain;
	/**
	 * Period and phase delay are kept as strings and are never parsed here. The int settings
	 * default to 0 and the strings to null until set.
	 */
	private String period;
	private int initialClock;
	private String phaseDelay;
	private int resetLatency;
	private int resetRegisterCascadeDepth;
	private int simulationStartCycle;

	public ClockSource(String clockDomain) {
		this.clockDomain = clockDomain;
	}

	public String getClockDomain() {
		return clockDomain;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getInitialClock() {
		return initialClock;
	}

	public void setInitialClock(int initialClock) {
		this.initialClock = initialClock;
	}

	public String getPhaseDelay() {
		return phaseDelay;
	}

	public void setPhaseDelay(String phaseDelay) {
		this.phaseDelay = phaseDelay;
	}

	public int getResetLatency() {
		return resetLatency;
	}

	public void setResetLatency(int resetLatency) {
		this.resetLatency = resetLatency;
	}

	public int getResetRegisterCascadeDepth() {
		return resetRegisterCascadeDepth;
	}

	public void setResetRegisterCascadeDepth(int resetRegisterCascadeDepth) {
		this.resetRegisterCascadeDepth = resetRegisterCascadeDepth;
	}

	public int getSimulationStartCycle() {
		return simulationStartCycle;
	}

	public void setSimulationStartCycle(int simulationStartCycle) {
		this.simulationStartCycle = simulationStartCycle;
	}
}
