/*
 * Turns a named port on a block into a ClockPortValueExpression over String, with port lookup and
 * the missing-port check done by the parent class.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.expressions.ClockPortValueExpression;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

import java.util.List;

public class ClockPortValueExpressionTemplate extends PortValueExpressionTemplate<String> {

    public ClockPortValueExpressionTemplate(String portName, String direction) {
        super(portName, direction);
    }

    /**
     * Wraps every matched port in one expression; the list is never empty here.
     */
    @Override
    protected Expression<String> expandPortTemplate(
            List<AbstractPortDescription> ports) {
        return new ClockPortValueExpression(ports);
    }

}
