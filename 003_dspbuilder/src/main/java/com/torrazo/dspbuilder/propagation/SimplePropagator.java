/*
 * Runs propagation as a first-in first-out worklist: propagate polls each queued PropModel and
 * calls its propagate until the queue is empty. When storing a port value reports a change, every
 * block that owns a port connected to it is queued again. Work therefore continues until no stored
 * value changes.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.LinkedList;
import java.util.Queue;

public abstract class SimplePropagator<T> extends Propagator<T> {
    private Queue<PropModel<T>> queue = new LinkedList<PropModel<T>>();

    SimplePropagator() {
    }

    @Override
    void setPortValueAndCreateWork(AbstractPortDescription portDescription, Value<T> value) throws PropagationException {
        if (setPortValue(portDescription, value)) {
            // port description changed, lets create work for connected blocks
            for (AbstractPortDescription port : portDescription.getConnectedPorts()) {
                createWork(port);
            }
        }
    }

    void createWork(AbstractPortDescription port) {
        // Duplicates are not filtered, so a block reached through several changed ports is queued
        // and run once per port.
        queue.add(createModel(port.getParent()));
    }

    PropModel<T> createModel(Block block) {
        return new PropModel<T>(block, this);
    }

    @Override
    public void propagate() throws PropagationException {
        while (!queue.isEmpty()) {
            PropModel<T> model = queue.poll();
            model.propagate();
        }
    }

    @Override
    protected void addToQueue(PropModel<T> model) {
        queue.add(model);
    }
}
