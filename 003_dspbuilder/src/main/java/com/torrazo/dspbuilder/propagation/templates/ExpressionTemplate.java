/*
 * Base type for templates that, given a Block, build a concrete Expression of type T; expansion
 * may fail with PropagationException.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.simulation.Block;

public abstract class ExpressionTemplate<T> {
	public abstract Expression<T> expandTemplate(Block block) throws PropagationException;
}
