/*
 * DSPBuilderException thrown by ElementWalker.getNextElement when no element is left.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;

public class ElementWalkerException extends DSPBuilderException {

    public ElementWalkerException(String msg) {
        super(msg);
    }
}
