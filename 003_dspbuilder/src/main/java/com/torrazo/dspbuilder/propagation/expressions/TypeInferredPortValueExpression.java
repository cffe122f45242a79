/*
 * Returns the inferred port kind of each port, one value per port in order, and drops the bit
 * widths from the inferred type. Unlike TypePortValueExpression, it ignores declared initial types
 * and connections.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderPortTypeValue;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.ArrayList;
import java.util.List;

public class TypeInferredPortValueExpression extends InferredPortValueExpression<DSPBuilderType.DSPBuilderPortType> {
    public TypeInferredPortValueExpression(List<AbstractPortDescription> ports) {
        super(ports);
    }

    @Override
    public List<Value<DSPBuilderType.DSPBuilderPortType>> evaluate(Block fromBlock) {
        List<AbstractPortDescription> ports = getPorts();
        List<Value<DSPBuilderType.DSPBuilderPortType>> values = new ArrayList<Value<DSPBuilderType.DSPBuilderPortType>>(ports.size());
        for (AbstractPortDescription port : ports) {
            //todo: what if instead this value had an enum, nil, unknown, etc
            DSPBuilderType type = port.getInferredType();
            // Stays null when nothing is inferred yet, so the value holds null and the list still
            // has one entry per port.
            DSPBuilderType.DSPBuilderPortType portType = null;
            if (type != null) {
                portType = type.getType();
            }
            values.add(new DSPBuilderPortTypeValue(portType));
        }
        return values;
    }
}
