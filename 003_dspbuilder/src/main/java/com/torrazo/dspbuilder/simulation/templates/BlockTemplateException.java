/*
 * DSPBuilderException subtype for template errors, built from a message alone or from a message
 * and cause.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;

public class BlockTemplateException extends DSPBuilderException {

    public BlockTemplateException(String msg) {
        super(msg);
    }

    public BlockTemplateException(String msg, Throwable t) {
        super(msg, t);
    }
}
