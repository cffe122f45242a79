/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.torrazo.dspbuilder.simulation.extensions;

public interface ISignalCompiler {

    // Marker interface
}
