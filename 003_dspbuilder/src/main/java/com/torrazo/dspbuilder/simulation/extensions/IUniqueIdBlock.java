package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.etc.minieval.MiniEvalException;

/**
 * Mix-in interface implemented by blocks that carry a unique id
 */
public interface IUniqueIdBlock {

    /**
     * Both id methods can throw MiniEvalException, which callers must handle.
     */
    public int getId() throws MiniEvalException;

    public int getNewUniqueId() throws MiniEvalException;
}
