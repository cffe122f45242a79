/*
 * Turns a named port on a block into a BitWidthInferredPortValueExpression; the parent class
 * resolves the port name and direction to the block's ports and rejects a missing port before this
 * class runs.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.expressions.BitWidthInferredPortValueExpression;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

import java.util.List;

public class BitWidthInferredPortValueExpressionTemplate extends PortValueExpressionTemplate<DSPBuilderType> {

    public BitWidthInferredPortValueExpressionTemplate(String portName, String direction) {
        super(portName, direction);
    }

    /**
     * Called only with the non-empty list the parent found; every port matching the name is passed
     * on, not just the first.
     */
    @Override
    protected Expression<DSPBuilderType> expandPortTemplate(
            List<AbstractPortDescription> ports) {
        return new BitWidthInferredPortValueExpression(ports);
    }

}
