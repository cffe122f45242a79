package com.torrazo.dspbuilder.util.tbdiff;

/**
 * One difference found while comparing a Simulink capture with a ModelSim one.
 */
public abstract class Difference {

    public abstract String getMessage();
}
