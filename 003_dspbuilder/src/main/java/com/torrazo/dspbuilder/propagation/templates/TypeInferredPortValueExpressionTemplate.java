/*
 * Turns a named port on a block into a TypeInferredPortValueExpression whose values are
 * DSPBuilderType.DSPBuilderPortType; the inherited expandTemplate finds the ports by name and
 * direction and raises PropagationException when none exist.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.expressions.TypeInferredPortValueExpression;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

import java.util.List;

public class TypeInferredPortValueExpressionTemplate
        extends
        PortValueExpressionTemplate<DSPBuilderType.DSPBuilderPortType>
{

    public TypeInferredPortValueExpressionTemplate(String portName,
            String direction)
    {
        super(portName, direction);
    }
    
    /**
     * Only reached with a non-empty port list, and a new expression is made on each expansion, so
     * two blocks never share one.
     */
    @Override
    protected Expression<DSPBuilderType.DSPBuilderPortType> expandPortTemplate(
            List<AbstractPortDescription> ports) {
        TypeInferredPortValueExpression exp = new TypeInferredPortValueExpression(ports);
        return exp;
    }

}
