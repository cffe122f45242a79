/*
 * Checks that all ports in a group agree on their inferred clock and returns that clock once per
 * port. The first non-null clock becomes the reference. A later, different non-null clock throws,
 * while null clocks are ignored.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.propagation.values.ClockValue;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.Collections;
import java.util.List;

public class ClockInferredPortValueExpression extends InferredPortValueExpression<String> {
    public ClockInferredPortValueExpression(List<AbstractPortDescription> ports) {
        super(ports);
    }

    @Override
    public List<Value<String>> evaluate(Block fromBlock) throws PropagationException {
        List<AbstractPortDescription> ports = getPorts();
        String clock = null;
        for (AbstractPortDescription port : ports) {
            String thisClock = port.getInferredClock();
            if (clock == null) {
                clock = thisClock;
            } else {
                if (thisClock != null && !thisClock.equals(clock)) {
                    throw new PropagationException("Port group has different clocks connected to it", fromBlock);
                }
            }
        }
        // nCopies repeats the same ClockValue object, and subList over its full length keeps one
        // entry per port; with no ports the list is empty.
        return Collections.nCopies(ports.size(), (Value<String>) new ClockValue(clock)).subList(0, ports.size());
    }
}
