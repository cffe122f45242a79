/*
 * Builds a clock expression over String values for a black-box block: it takes the block's input
 * ports and wraps one ClockInferredPortValueExpression over them in a Join. Unlike the port-name
 * templates, it needs no port name or direction.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.expressions.ClockInferredPortValueExpression;
import com.torrazo.dspbuilder.propagation.expressions.Join;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.BlackBoxOutPort;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.ArrayList;
import java.util.List;

public class ClockBlackBoxInputsTemplate extends ExpressionTemplate<String>
{
    @SuppressWarnings("unchecked")
    @Override
    public Expression<String> expandTemplate(Block block) throws PropagationException {
        // The cast needs the block to be a BlackBoxOutPort; any other Block fails with
        // ClassCastException. No empty-list check is made here, unlike
        // PortValueExpressionTemplate.
        List<AbstractPortDescription> ports = 
                ((BlackBoxOutPort)block).getInputPorts();
        
        List<Expression<String>> expressions = new ArrayList<Expression<String>>();
        // The Join holds exactly one child, the clock expression over all input ports together.
        expressions.add(new ClockInferredPortValueExpression(ports));
        
        return new Join<String>(expressions);
    }
}
