/*
 * Assignments are returned as a map of string pairs, and building the map may throw
 * DSPBuilderException.
 */
package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.dspbuilder.common.DSPBuilderException;

import java.util.Map;

/**
 * Block that provides global assignments.
 */
public interface IGlobalAssignments {

    public Map<String, String> getAssignments() throws DSPBuilderException;
}
