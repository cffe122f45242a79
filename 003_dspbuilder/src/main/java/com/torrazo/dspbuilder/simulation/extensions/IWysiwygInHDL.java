package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.dspbuilder.common.DSPBuilderException;

/**
 * Interface for blocks that are WYSIWYG based and can be used to generate
 * an HDL implementation.
 */
public interface IWysiwygInHDL {

    /**
     * Reading the device family can fail with DSPBuilderException.
     */
    public String getDeviceFamily() throws DSPBuilderException;
}
