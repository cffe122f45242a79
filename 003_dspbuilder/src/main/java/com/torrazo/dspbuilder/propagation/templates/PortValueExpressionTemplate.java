/*
 * Resolves a named port on a block for a given direction and hands the matching ports to a
 * subclass hook that builds the expression. The direction text is fixed when the template is made,
 * while the ports are looked up again on each expansion. The hook is reached only when at least
 * one port matches.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;

import java.util.List;

public abstract class PortValueExpressionTemplate<T> extends ExpressionTemplate<T> {

    private String portName;
    /**
     * Parsed once from text; INPORT and OUTPORT pick the block's in and out ports, and any other
     * constant uses the extra ports.
     */
    private ExtendedDirection direction;
    
    PortValueExpressionTemplate(String portName, String directionName)
    {
        this.portName = portName;
        // The name is upper-cased before Enum.valueOf, so "inport" and "InPort" both map to
        // INPORT. A name with no matching constant throws IllegalArgumentException, and a null
        // name throws NullPointerException, both when the template is built.
        this.direction = ExtendedDirection.valueOf(directionName.toUpperCase());
    }
    
    @Override
    public Expression<T> expandTemplate(Block block)
            throws PropagationException {

        List<AbstractPortDescription> ports;
        if(direction == ExtendedDirection.INPORT)
            ports = block.getInPorts(portName);
        else if(direction == ExtendedDirection.OUTPORT)
            ports = block.getOutPorts(portName);
        else
            ports = block.getExtraPorts(portName);
        
        // A null or empty lookup becomes a PropagationException naming the port and the block, so
        // subclasses never see an empty list.
        if(ports == null || ports.size() == 0)
            throw new PropagationException("There is no port '" + portName + "' on block '"
                    + block.getName() + "'", block);
        
        return expandPortTemplate(ports);
    }
    
    /**
     * Subclasses build the expression from the resolved ports; the list may hold several ports
     * with the same name.
     */
    protected abstract Expression<T> expandPortTemplate(List<AbstractPortDescription> ports);
}
