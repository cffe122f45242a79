package com.torrazo.dspbuilder.simulation.extensions;

/**
 * Block that provides a target device family and device.
 */
public interface IBoardBlock {

    /**
     * Family and device are returned as separate plain strings.
     */
    public String getFamily();

    public String getDevice();
}
