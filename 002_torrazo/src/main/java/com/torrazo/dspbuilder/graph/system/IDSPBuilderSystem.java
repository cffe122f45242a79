package com.torrazo.dspbuilder.graph.system;

/**
 * Marks a module as a blockset system, whose HDL the system generator writes itself.
 */
public interface IDSPBuilderSystem {
}
