/*
 * Wraps a fixed Value in a ConstantExpression on each expansion, whatever block is given.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.propagation.expressions.ConstantExpression;
import com.torrazo.dspbuilder.simulation.Block;

public class ConstantExpressionTemplate<T> extends ExpressionTemplate<T>
{
    /**
     * Set once in the constructor; every expansion uses this same Value instance.
     */
    private Value<T> constant;
    
    public ConstantExpressionTemplate(Value<T> constant)
    {
        this.constant = constant;
    }

    /**
     * The block is not read, so expansion gives an expression of the same constant for every
     * block.
     */
    public Expression<T> expandTemplate(Block block)
            throws PropagationException {
        return new ConstantExpression<T>(constant);
    }
}
