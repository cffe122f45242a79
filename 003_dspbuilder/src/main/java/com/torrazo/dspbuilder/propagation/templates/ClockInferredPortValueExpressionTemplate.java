/*
 * Turns a named port on a block into a ClockInferredPortValueExpression over String;
 * PortValueExpressionTemplate resolves the port by name and direction first.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.expressions.ClockInferredPortValueExpression;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

import java.util.List;

public class ClockInferredPortValueExpressionTemplate extends PortValueExpressionTemplate<String> {

    public ClockInferredPortValueExpressionTemplate(String portName, String direction) {
        super(portName, direction);
    }

    /**
     * Gets only a non-empty list, because the parent throws PropagationException when no port
     * matches.
     */
    @Override
    protected Expression<String> expandPortTemplate(
            List<AbstractPortDescription> ports) {
        return new ClockInferredPortValueExpression(ports);
    }

}
