/*
 * Builds an Add expression over DSPBuilderType for a block by expanding every child template in
 * list order and handing the resulting expressions to Add.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.expressions.Add;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.List;

public class AddTemplate extends JoinTemplate<DSPBuilderType>
{    
    public AddTemplate(List<ExpressionTemplate<DSPBuilderType>> templates)
    {
        super(templates);
    }
    
    /**
     * Reuses the inherited expandChildTemplates, so a PropagationException from any child stops
     * expansion and no Add is built.
     */
    public Expression<DSPBuilderType> expandTemplate(Block block) throws PropagationException {
        return new Add(expandChildTemplates(block));
    }
}
