package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;

/**
 * A set of functions for MiniEval expressions.
 */
public interface IMiniEval2Library {

    /** @return the function with this name, or null if the library has none */
    IMiniEvalSimpleFunction getFunction(String fnname) throws MiniEvalException;
}
