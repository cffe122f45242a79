/*
 * Reads the bit-width type already inferred on each port and returns one value per port, in the
 * given order, without consulting connections or initial types.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderTypeValue;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.ArrayList;
import java.util.List;

public class BitWidthInferredPortValueExpression extends InferredPortValueExpression<DSPBuilderType> {
    public BitWidthInferredPortValueExpression(List<AbstractPortDescription> ports) {
        super(ports);
    }

    @Override
    public List<Value<DSPBuilderType>> evaluate(Block fromBlock) {
        List<AbstractPortDescription> ports = getPorts();
        List<Value<DSPBuilderType>> values = new ArrayList<Value<DSPBuilderType>>(ports.size());
        for (AbstractPortDescription port : ports) {
            // A port with nothing inferred passes null into its value rather than being skipped,
            // so the list stays aligned with the ports.
            values.add(new DSPBuilderTypeValue(port.getInferredType()));
        }
        return values;
    }
}
