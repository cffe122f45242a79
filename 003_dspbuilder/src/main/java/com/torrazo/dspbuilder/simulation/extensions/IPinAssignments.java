package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.dspbuilder.common.DSPBuilderException;

import java.util.Map;

/**
 * Block that provides pin assignments, given the existing assignments.
 */
public interface IPinAssignments {

    /**
     * Receives the assignments already made, so new ones can account for them.
     */
    public Map<String, String> getAssignments(Map<String, String> existingAssignments) throws DSPBuilderException;
}
