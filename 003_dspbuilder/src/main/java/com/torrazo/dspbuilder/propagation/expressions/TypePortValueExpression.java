/*
 * Produces one port-kind value per port. The kind comes from a declared initial type, or, for an
 * undeclared in-port, from the inferred type of its first connection. It follows the same lookup
 * as BitWidthPortValueExpression but keeps only the kind, with no signedness adjustment.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderPortTypeValue;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;

import java.util.ArrayList;
import java.util.List;

public class TypePortValueExpression extends PortValueExpression<DSPBuilderType.DSPBuilderPortType> {
    public TypePortValueExpression(List<AbstractPortDescription> ports) {
        super(ports);
    }

    @Override
    public List<Value<DSPBuilderType.DSPBuilderPortType>> evaluate(Block fromBlock) throws PropagationException {
        List<AbstractPortDescription> ports = getPorts();
        List<Value<DSPBuilderType.DSPBuilderPortType>> values = new ArrayList<Value<DSPBuilderType.DSPBuilderPortType>>(ports.size());
        for (AbstractPortDescription port : ports) {
            DSPBuilderType type = port.getInitialType();
            if (type == null) {
                if (port.getExtendedDirection() == ExtendedDirection.INPORT) {
                    if (port.getConnectedPorts().size() > 0) {
                        // Only the first connected port is consulted; an unconnected in-port
                        // leaves the type null.
                        type = port.getConnectedPorts().get(0).getInferredType();
                    }
                } else {
                    // Any port that is not an in-port and has no initial type is an error,
                    // reported against the requesting block.
                    throw new PropagationException("Can't use InputPortValue expression on a non-input port if " +
                            "no type has been predeclared or it was inferred", fromBlock);
                }
            }
            if (type != null) {
                values.add(new DSPBuilderPortTypeValue(type.getType()));
            } else {
                // When no type was found, the no-argument value is used instead of passing null.
                values.add(new DSPBuilderPortTypeValue());
            }
        }
        return values;
    }
}
