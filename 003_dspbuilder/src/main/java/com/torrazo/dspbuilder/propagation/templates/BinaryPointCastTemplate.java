/*
 * Builds a BinaryPointCast expression from two child templates, one for the type operand and one
 * for the value being cast, both expanded against the same block.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.expressions.BinaryPointCast;
import com.torrazo.dspbuilder.simulation.Block;

public class BinaryPointCastTemplate extends ExpressionTemplate<DSPBuilderType>
{
    /**
     * Expanded first and passed as the first argument to BinaryPointCast.
     */
    private ExpressionTemplate<DSPBuilderType> type;
    /**
     * Expanded second and passed as the second argument to BinaryPointCast.
     */
    private ExpressionTemplate<DSPBuilderType> cast;
    
    public BinaryPointCastTemplate(ExpressionTemplate<DSPBuilderType> type, ExpressionTemplate<DSPBuilderType> cast)
    {
        this.type = type;
        this.cast = cast;
        
    }
    
    @Override
    public Expression<DSPBuilderType> expandTemplate(Block block)
            throws PropagationException {
        // Java evaluates arguments left to right, so the type operand is expanded before the cast
        // operand, and a failure in the first skips the second.
        return new BinaryPointCast(type.expandTemplate(block), cast.expandTemplate(block));
    }

}
