/*
 * Turns a named port on a block into a TypePortValueExpression over
 * DSPBuilderType.DSPBuilderPortType, leaving port lookup and the missing-port error to
 * PortValueExpressionTemplate.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.expressions.TypePortValueExpression;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

import java.util.List;

public class TypePortValueExpressionTemplate extends PortValueExpressionTemplate<DSPBuilderType.DSPBuilderPortType> {

    public TypePortValueExpressionTemplate(String portName, String directionName) {
        super(portName, directionName);
    }

    /**
     * The inherited expandTemplate always passes a non-empty list, and every matching port goes
     * into the expression.
     */
    @Override
    protected Expression<DSPBuilderType.DSPBuilderPortType> expandPortTemplate(
            List<AbstractPortDescription> ports) {
        return new TypePortValueExpression(ports);
    }

}
