/*
 * An expression that yields the same single value on every evaluation, whatever block is passed.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.Collections;
import java.util.List;

public class ConstantExpression<T> extends Expression<T> {
    private List<Value<T>> constant;

    public ConstantExpression(Value<T> constant) {
        // Built once; evaluate returns this same immutable one-element list each time, so callers
        // cannot add to it.
        this.constant = Collections.singletonList(constant);
    }

    @Override
    public List<Value<T>> evaluate(Block fromBlock) throws PropagationException {
        return constant;
    }
}
