/*
 * Exposes the port description that backs a black-box input.
 */
package com.torrazo.dspbuilder.simulation;

public interface BlackBoxInPort {
    AbstractPortDescription getPort();
}
