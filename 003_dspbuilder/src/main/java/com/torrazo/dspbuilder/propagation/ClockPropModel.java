/*
 * Clock-specific block model: propagate evaluates input ports and then output ports, skipping
 * extra ports. evaluatePort applies a port's initial clock directly when one exists and otherwise
 * evaluates the clock expression. Whenever it finds a value, it also creates work for each
 * clock-dependent port. Because shouldCreateWorkForPort always returns true, input ports spread
 * work to their connected ports as well as outputs.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;

public class ClockPropModel extends PropModel<String> {
	@Override
	void propagate() throws PropagationException {
		for (AbstractPortDescription port : getBlock().getInPorts()) {
			evaluatePort(port);
		}
		
		for (AbstractPortDescription port : getBlock().getOutPorts()) {
			evaluatePort(port);
		}
	}
	
	ClockPropModel(Block block, ClockPropagator propagator) {
		super(block, propagator);
	}
	
	@Override
	protected Value<String> evaluatePort(AbstractPortDescription port) throws PropagationException {
		Value<String> value = getPropagator().getInitialPortValue(port);
		
		if (value == null || value.get() == null) {
			value = super.evaluatePort(port);
		} else {
			getPropagator().setPortValueAndCreateWork(port, value);
		}
		
		// Clock-dependent ports get work even when the value was unchanged, because createWork is
		// called regardless of setPortValue's result.
		if (value != null && port.getClockDependentPorts() != null) {
			for (AbstractPortDescription clockPort : port.getClockDependentPorts()) {
				((ClockPropagator)getPropagator()).createWork(clockPort);
			}
		}
		
		return value;
	}

	@Override
	protected boolean shouldCreateWorkForPort(AbstractPortDescription port) {
		return true;
	}
}
