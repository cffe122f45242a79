/*
 * Derives each port's clock from the inferred clocks of the ports connected to it, and requires a
 * single clock domain across the whole group. The running clock is shared across all ports, so
 * each value holds the first non-null clock seen so far. A later conflicting non-null clock
 * throws.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.propagation.values.ClockValue;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.ArrayList;
import java.util.List;

public class ClockPortValueExpression extends PortValueExpression<String> {
    public ClockPortValueExpression(List<AbstractPortDescription> ports) {
        super(ports);
    }

    @Override
    public List<Value<String>> evaluate(Block fromBlock) throws PropagationException {
        List<AbstractPortDescription> ports = getPorts();
        List<Value<String>> values = new ArrayList<Value<String>>(ports.size());
        String clock = null;
        for (AbstractPortDescription port : ports) {
            for (AbstractPortDescription destPort : port.getConnectedPorts()) {
                String thisClock = destPort.getInferredClock();
                if (clock == null) {
                    clock = thisClock;
                } else {
                    if (thisClock != null && !thisClock.equals(clock)) {
                        throw new PropagationException("Multiple clock domains connected without a rate change block", fromBlock);
                    }
                }
            }
            // For example, if the first port has no connections and the second is connected to
            // clock A, the first value holds null and the second holds A.
            values.add(new ClockValue(clock));
        }
        return values;
    }
}
