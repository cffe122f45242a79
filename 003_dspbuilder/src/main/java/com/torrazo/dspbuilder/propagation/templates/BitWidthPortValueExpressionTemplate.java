/*
 * Turns a named port on a block into a BitWidthPortValueExpression over DSPBuilderType; port
 * lookup and the missing-port error come from PortValueExpressionTemplate.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.expressions.BitWidthPortValueExpression;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

import java.util.List;

public class BitWidthPortValueExpressionTemplate extends PortValueExpressionTemplate<DSPBuilderType> {

    public BitWidthPortValueExpressionTemplate(String portName, String direction) {
        super(portName, direction);
    }

    /**
     * Receives the non-empty port list from the parent's expandTemplate and wraps all of it in one
     * expression.
     */
    @Override
    protected Expression<DSPBuilderType> expandPortTemplate(
            List<AbstractPortDescription> ports) {
        return new BitWidthPortValueExpression(ports);
    }

}
