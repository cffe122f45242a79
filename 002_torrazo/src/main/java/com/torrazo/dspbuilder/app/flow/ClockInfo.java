/*
 * A read-only view of one clock domain from the model's XML: each getter passes a field of the
 * domain through unchanged. ClockMap keys its entries on getClockDomain, and ClockResolutionFlow
 * takes the clock and reset names and the PLL port from here.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.mdlxml.component_gen.ClockDomainType;
import com.torrazo.dspbuilder.mdlxml.component_gen.PllPort;

/**
 * The settings of one clock domain of the model.
 */
public class ClockInfo {
	/**
	 * The domain is held as given and read on every call, so later changes to it show through the
	 * getters.
	 */
	private final ClockDomainType domain;

	public ClockInfo(ClockDomainType domain) {
		this.domain = domain;
	}

	public String getClockDomain() {
		return domain.getName();
	}

	public String getClockName() {
		return domain.getClockName();
	}

	public String getResetName() {
		return domain.getReset();
	}

	public String getPeriod() {
		return domain.getPeriod();
	}

	public int getInitialClock() {
		return domain.getInitialClockValue();
	}

	public String getPhaseDelay() {
		return domain.getPhaseDelay();
	}

	public int getResetLatency() {
		return domain.getResetLatency();
	}

	public int getResetRegisterCascadeDepth() {
		return domain.getResetRegisterCascadeDepth();
	}

	public int getSimulationStartCycle() {
		return domain.getSimulationStartCycle();
	}

	/** @return the PLL output that drives the domain, or null */
	public PllPort getPllPort() {
		// When this is null, ClockResolutionFlow feeds the domain from a clock input of the system
		// instead of from a PLL output.
		return domain.getPllPort();
	}
}
