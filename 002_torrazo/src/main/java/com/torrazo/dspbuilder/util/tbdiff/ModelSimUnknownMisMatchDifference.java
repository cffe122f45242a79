package com.torrazo.dspbuilder.util.tbdiff;

/**
 * This Difference class indicates that some unknown values 
 * were matched.  It is intended to be used as an information
 * item.
 * 
 */
public class ModelSimUnknownMisMatchDifference extends GeneralDifference {

    /**
     * unknowns counts positions where either side contained "X"; those positions were not
     * compared.
     */
    public ModelSimUnknownMisMatchDifference(int unknowns) {
        setMessage("Matched " + unknowns + " unknown values");
    }
}
