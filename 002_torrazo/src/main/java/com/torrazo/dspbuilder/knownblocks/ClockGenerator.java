/*
 * Describes a testbench clock block type with three connection points and six parameters. Its
 * getters fetch points through the base class by their point descriptors. setClockSource copies
 * every timing value from a ClockSource in one call.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.util.testbench.ClockSource;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public class ClockGenerator extends AbstractBlockType {
	public final static AbstractBlockType.Point CLOCKTBPOINT = new AbstractBlockType.Point("clock_tb", false);
	public final static AbstractBlockType.Point CLOCKSYSPOINT = new AbstractBlockType.Point("clock_output", false);
	public final static AbstractBlockType.Point CLOCKREGRESETPOINT = new AbstractBlockType.Point("clock_reg_reset", false);

	public final static AbstractBlockType.Param<Integer> INITIAL_CLOCK = new AbstractBlockType.Param<Integer>("INITIAL_CLOCK", Integer.class);
	public final static AbstractBlockType.Param<Integer> RESET_LATENCY = new AbstractBlockType.Param<Integer>("RESET_LATENCY", Integer.class);
	public final static AbstractBlockType.Param<Integer> RESET_REGISTER_CASCADE_DEPTH = new AbstractBlockType.Param<Integer>("RESET_REGISTER_CASCADE_DEPTH", Integer.class);
	public final static AbstractBlockType.Param<Integer> SIMULATION_START_CYCLE = new AbstractBlockType.Param<Integer>("SIMULATION_START_CYCLE", Integer.class);

	/**
	 * Period and phase delay are held as text, unlike the integer parameters above.
	 */
	public final static AbstractBlockType.Param<String> PHASE_DELAY = new AbstractBlockType.Param<String>("PHASE_DELAY", String.class);
	public final static AbstractBlockType.Param<String> PERIOD = new AbstractBlockType.Param<String>("PERIOD", String.class);
	
	@Override
	public String getLibraryName() {
		// Library name that identifies this block's implementation.
		return "alt_dspbuilder_testbench_clock";
	}
	
	@Override
	public IVersion getVersion() {
		// No version is attached to this block type.
		return null;
	}


	public IConnectionPoint getTBClock() {
		return getConnectionPoint(CLOCKTBPOINT);
	}
	
	public IConnectionPoint getSysClock() {
		return getConnectionPoint(CLOCKSYSPOINT);
	}
	
	/**
	 * Returns the point declared as "clock_reg_reset".
	 */
	public IConnectionPoint getDoubleRegSysClock() {
		return getConnectionPoint(CLOCKREGRESETPOINT);
	}
	
	/**
	 * Writes all six parameters, so a later call replaces every value set by an earlier one.
	 */
	public void setClockSource(ClockSource clock) {
		setValue(INITIAL_CLOCK, clock.getInitialClock());
		setValue(PERIOD, clock.getPeriod());
		setValue(PHASE_DELAY, clock.getPhaseDelay());
		setValue(RESET_LATENCY, clock.getResetLatency());
		setValue(RESET_REGISTER_CASCADE_DEPTH, clock.getResetRegisterCascadeDepth());
		setValue(SIMULATION_START_CYCLE, clock.getSimulationStartCycle());
	}
}
