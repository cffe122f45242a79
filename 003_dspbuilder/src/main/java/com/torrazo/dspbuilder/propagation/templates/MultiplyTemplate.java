/*
 * Builds a Multiply expression from exactly two child templates, using the two-argument
 * JoinTemplate constructor so that both getExp1 and getExp2 are present.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.expressions.Multiply;
import com.torrazo.dspbuilder.simulation.Block;

public class MultiplyTemplate extends JoinTemplate<DSPBuilderType>
{
    public MultiplyTemplate(ExpressionTemplate<DSPBuilderType> first, ExpressionTemplate<DSPBuilderType> second)
    {
        super(first, second);
    }
    
    /**
     * Overrides the list-based expansion: it expands first then second, left to right, and passes
     * them as Multiply's two operands.
     */
    public Expression<DSPBuilderType> expandTemplate(Block block) throws PropagationException
    {
        return new Multiply(getExp1().expandTemplate(block), getExp2().expandTemplate(block));
    }
}
