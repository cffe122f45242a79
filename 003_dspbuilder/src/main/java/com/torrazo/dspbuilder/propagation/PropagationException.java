/*
 * Carries the block whose propagation failed along with the optional message and cause, so a
 * handler can tell which block in the model raised the error.
 */
package com.torrazo.dspbuilder.propagation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.Block;

public class PropagationException extends DSPBuilderException {
    private Block block;

    /**
     * Records only the block; no message or cause is passed to the superclass.
     */
    public PropagationException(Block block) {
        this.block = block;
    }

    public PropagationException(String errorString, Throwable error, Block block) {
        super(errorString, error);
        this.block = block;
    }

    public PropagationException(String errorString, Block block) {
        super(errorString);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
