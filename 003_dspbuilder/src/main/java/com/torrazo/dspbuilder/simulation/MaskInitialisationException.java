package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;

/**
 * This exception indicates that there was an error in the mask initialisation and the block should not be drawn. 
 */
public class MaskInitialisationException extends DSPBuilderException {

    /**
     * Mask.init catches this, stores only the message as the block error, and returns null.
     */
    public MaskInitialisationException(String message) {
        super(message);
    }
    
    public MaskInitialisationException(String message,Throwable e) {
        super(message,e);
    }
    

}
