package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.etc.minieval.MiniEvalException;

/**
 * Interface implemented by testbench blocks.
 */
public interface ITestBench {

    /**
     * Evaluating whether the testbench is enabled can throw MiniEvalException.
     */
    public boolean isEnabled() throws MiniEvalException;
}
