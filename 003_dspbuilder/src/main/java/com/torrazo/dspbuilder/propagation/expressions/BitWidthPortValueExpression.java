/*
 * Produces one bit-width value per port. A declared initial type is preferred; an undeclared
 * in-port falls back to the inferred type of its first connected port. When the port also has its
 * own inferred type, the chosen widths are kept but the kind comes from that inferred type. Ports
 * where no type is found give an empty value.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderTypeValue;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;

import java.util.ArrayList;
import java.util.List;

public class BitWidthPortValueExpression extends PortValueExpression<DSPBuilderType> {
    public BitWidthPortValueExpression(List<AbstractPortDescription> ports) {
        super(ports);
    }

    @Override
    public List<Value<DSPBuilderType>> evaluate(Block fromBlock) throws PropagationException {
        List<AbstractPortDescription> ports = getPorts();
        List<Value<DSPBuilderType>> values = new ArrayList<Value<DSPBuilderType>>(ports.size());
        for (AbstractPortDescription port : ports) {
            DSPBuilderType type = port.getInitialType();
            if (type == null) {
                if (port.getExtendedDirection() == ExtendedDirection.INPORT) {
                    if (port.getConnectedPorts().size() > 0) {
                        // Only the first connection is read; an unconnected in-port leaves the
                        // type null.
                        type = port.getConnectedPorts().get(0).getInferredType();
                    }
                } else {
                    // Any port that is not an in-port must carry an initial type, otherwise
                    // evaluation stops with an error naming the requesting block.
                    throw new PropagationException("Can't use InputPortValue expression on a non-input port if " +
                            "no type has been predeclared or it was inferred", fromBlock);
                }
            }
            DSPBuilderTypeValue value;
            if (type != null) {
                DSPBuilderType inferredType = port.getInferredType();
                if (inferredType != null) {
                    int width = type.getBwl();
                    // For example, an unsigned bwl of 8 combined with a signed inferred kind
                    // becomes bwl 9, making room for the sign bit.
                    if (!type.isSigned() && inferredType.isSigned()) width++;
                    type = new DSPBuilderType(
                            width,
                            type.getBwr(),
                            inferredType.getType());
                }
                value = new DSPBuilderTypeValue(type);
            } else {
                value = new DSPBuilderTypeValue();
            }
            values.add(value);
        }
        return values;
    }
}
