package com.torrazo.dspbuilder.common;

/**
 * Marker interface used to generalize the DSPBuilder event system.
 *
 */
public interface IDSPBEvent {
    // used to generalize the DSPBuilderEventSystem
}
