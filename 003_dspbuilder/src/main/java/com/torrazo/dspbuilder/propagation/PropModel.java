/*
 * Pairs one block with a propagator and evaluates the block's ports in the order in, extra, out.
 * evaluatePort takes a port's value from its expression when one exists and otherwise from the
 * propagator's initial value, skipping null results. Output ports, by default, also create work
 * for connected blocks. isSeedBlock and isFullySpecified ask the propagator about every out or in
 * port, and the queues use them to rank the block. Equality and hash use only the block.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;

import java.util.List;

public class PropModel<T> {
	private Block block;
	private Propagator<T> propagator;
	
	PropModel(Block block, Propagator<T> propagator) {
		this.block = block;
		this.propagator = propagator;
	}
	
	protected Value<T> evaluatePort(AbstractPortDescription port) throws PropagationException {
		Expression<T> expression = propagator.getPortExpression(port);

		Value<T> value = null;
		if (expression != null) {
			List<Value<T>> results = expression.evaluate(block);
			// Example: an expression yielding an empty list, or two values, throws, since one port
			// takes exactly one value.
			if(results.size() != 1) {
				throw new PropagationException("Expression must evaluate to a single port type", block);
			}

			value = results.get(0);
		} else {
			value = propagator.getInitialPortValue(port);
		}
		
		if (value == null || value.get() == null) {
			return null;
		}
		
		if (shouldCreateWorkForPort(port)) {
			propagator.setPortValueAndCreateWork(port, value);
		} else {
			propagator.setPortValue(port, value);
		}
		
		return value;
	}
	
	protected boolean shouldCreateWorkForPort(AbstractPortDescription port) {
		return port.getExtendedDirection() == ExtendedDirection.OUTPORT;
	}
	
	void propagate() throws PropagationException {
		for (AbstractPortDescription port : block.getInPorts()) {
			evaluatePort(port);
		}
		
		for (AbstractPortDescription port : block.getExtraPorts()) {
			evaluatePort(port);
		}
		
		for (AbstractPortDescription port : block.getOutPorts()) {
			evaluatePort(port);
		}
	}
	
	/**
	 * A block with no out ports is a seed, and one with no in ports is fully specified.
	 */
	boolean isSeedBlock() {
		for (AbstractPortDescription port : block.getOutPorts()) {
			if (!(propagator.isPortFullySpecified(port))) {
				return false;
			}
		}
		
		return true;
	}
	
	boolean isFullySpecified() {
		for (AbstractPortDescription port : block.getInPorts()) {
			if (!(propagator.isPortFullySpecified(port))) {
				return false;
			}
		}
		
		return true;
	}
	
	public Block getBlock() {
		return block;
	}

	@Override
	public int hashCode() {
		// Hash depends only on the block, matching equals; a null block hashes to 31.
		return 31 + ((block == null) ? 0 : block.hashCode());
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class check means a PropModel and a ClockPropModel for the same block are not equal.
		if (getClass() != obj.getClass())
			return false;

		PropModel<T> other = (PropModel<T>) obj;

		// A model with a null block equals only itself.
		if (block != null) {
			return block.equals(other.block);
		}

		return false;
	}

	protected Propagator<T> getPropagator() {
		return propagator;
	}
}
