/*
 * Defines how one kind of port value T is propagated across the blocks of a model.
 * addBlocksFromModel wraps every block in a PropModel bound to this propagator and hands each to
 * addBlockForStart, which decides whether that block is seeded into the work queue. propagate then
 * processes the queued work. Subclasses supply how port values are read, compared, stored and
 * seeded.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Model;

public abstract class Propagator<T> {
    abstract Expression<T> getPortExpression(AbstractPortDescription portDescription);

    abstract void setPortValueAndCreateWork(AbstractPortDescription portDescription, Value<T> value) throws PropagationException;

    abstract boolean isPortFullySpecified(AbstractPortDescription portDescription);

    /** @return true if the port value has changed, false if it is the same as the existing value */
    abstract boolean setPortValue(AbstractPortDescription portDescription, Value<T> value) throws PropagationException;

    abstract Value<T> getInitialPortValue(AbstractPortDescription portDescription) throws PropagationException;

    public abstract void propagate() throws PropagationException;

    public void addBlocksFromModel(Model model) throws PropagationException {
        for (Block block : model.getBlocks()) {
            addBlockForStart(new PropModel<T>(block, this));
        }
    }

    protected abstract void addBlockForStart(PropModel<T> model) throws PropagationException;

    protected abstract void addToQueue(PropModel<T> model);
}
