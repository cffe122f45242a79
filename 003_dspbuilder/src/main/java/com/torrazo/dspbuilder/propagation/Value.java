/*
 * A propagated value: join and meet combine it with another value for a given block, and get
 * returns what it holds.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.simulation.Block;

public interface Value<T> {
    Value<T> join(Value<T> otherPort, Block fromBlock) throws PropagationException;

    Value<T> meet(Value<T> otherPort, Block fromBlock) throws PropagationException;

    T get();
}
