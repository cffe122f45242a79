/*
 * Adds no behaviour; its subclasses may also consult initial types or connected ports, not only
 * each port's own inferred value.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

import java.util.List;

public abstract class PortValueExpression<T> extends InferredPortValueExpression<T> {
    PortValueExpression(List<AbstractPortDescription> ports) {
        super(ports);
    }
}
