/*
 * Infers clock rate names across a model to find which blocks share a clock domain.
 * addBlocksFromModel wraps every block in a ClockPropModel and seeds the run, and only blocks with
 * an initial clock on some in or out port are queued. setPortValue returns false for an unchanged
 * clock, so repeated values create no further work. setPortValueAndCreateWork rejects a connection
 * to a port whose clock differs. isPortFullySpecified always returns false.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.propagation.values.ClockValue;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.etc.minieval.MiniEvalException;

/**
 * Propagation of clock rates used to determine DSP Builder system's hierarchy.
 */
public class ClockPropagator extends SimplePropagator<String> {
	@Override
	protected void addBlockForStart(PropModel<String> model) throws PropagationException {
		for (AbstractPortDescription port : model.getBlock().getInPorts()) {
			setExpression(port);
		}
		
		for (AbstractPortDescription port : model.getBlock().getOutPorts()) {
			setExpression(port);
		}
		
		// getInitialClock may fail with an evaluation or DSP Builder exception, which is rethrown
		// as a PropagationException tied to the block.
		try {
			boolean createWork = false;
			
			for (AbstractPortDescription port : model.getBlock().getInPorts()) {
				if (port.getInitialClock() != null) {
					createWork = true;
					break;
				}
			}
			
			if (!createWork) {
				for (AbstractPortDescription port : model.getBlock().getOutPorts()) {
					if (port.getInitialClock() != null) {
						createWork = true;
						break;
					}
				}				
			}
	
			if (createWork) {
				addToQueue(model);
			}
		} catch (MiniEvalException e) {
			throw new PropagationException("Failed while adding blocks", e, model.getBlock());
		} catch (DSPBuilderException e) {
			throw new PropagationException("Failed while adding blocks", e, model.getBlock());
		}
	}
	
	private void setExpression(AbstractPortDescription port) throws PropagationException {
		port.createClockExpression();
	}

	@Override
	Value<String> getInitialPortValue(AbstractPortDescription port)
			throws PropagationException {
		try {
			// Any failure reading the initial clock is wrapped with the port's block. A null
			// initial clock is still wrapped, and ClockPropModel treats a null inner value as no
			// initial clock.
			return new ClockValue(port.getInitialClock());
		} catch (Exception e) {
			throw new PropagationException("Failed to get initial clock value for " + port, e, port.getParent());
		}
	}

	@Override
	Expression<String> getPortExpression(AbstractPortDescription port) {
		return port.getClockExpression();
	}

	@Override
	boolean isPortFullySpecified(AbstractPortDescription port) {
		return false;
	}

	@Override
	void setPortValueAndCreateWork(AbstractPortDescription port, Value<String> value) throws PropagationException {
		if (setPortValue(port, value)) {
			for (AbstractPortDescription connectedPort : port.getConnectedPorts()) {				
				// Example: a port on "clkA" connected to a port on "clkB" throws, while a
				// connected port with no clock yet just gets work.
				if (connectedPort.getClock() != null && !connectedPort.getClock().equals(port.getClock())) {
					throw new PropagationException("Multiple clock domains connected without a rate change block", port.getParent());
				}
				
				createWork(connectedPort);
			}
		}
	}

	@Override
	boolean setPortValue(AbstractPortDescription port, Value<String> value) throws PropagationException {
		if (port.getInferredClock() != null && port.getInferredClock().equals(value.get())) {
			return false;
		}
		
		port.setInferredClock(value.get());
		return true;
	}

	@Override
	public void addBlocksFromModel(Model model) throws PropagationException {
		for (Block block : model.getBlocks()) {
			addBlockForStart(new ClockPropModel(block, this));
		}
	}

	@Override
	ClockPropModel createModel(Block block) {
		return new ClockPropModel(block, this);
	}
}
