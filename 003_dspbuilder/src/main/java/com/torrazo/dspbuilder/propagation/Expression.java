package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.simulation.Block;

import java.util.List;

/**
 * Expression to extract properties related to block and port pairing from the elaborated
 * model. For example, bit width
 * type. This can then be used to propagate to other ports in the design.
 */
public abstract class Expression<T> {
	/**
	 * Evaluate the expression using data collected from the Block.
	 * @param block to evaluate the expression against
	 * @return a list of evaluated type properties for the block and port pairing
	 */
	public abstract List<Value<T>> evaluate(Block block) throws PropagationException;
}
