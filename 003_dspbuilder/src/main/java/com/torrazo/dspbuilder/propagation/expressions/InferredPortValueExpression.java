/*
 * Base for expressions that derive one value per port from a fixed port list.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;

import java.util.List;

public abstract class InferredPortValueExpression<T> extends Expression<T> {
    private List<AbstractPortDescription> ports;

    InferredPortValueExpression(List<AbstractPortDescription> ports) {
        // The list is kept by reference, not copied.
        this.ports = ports;
    }

    protected List<AbstractPortDescription> getPorts() {
        return ports;
    }
}
