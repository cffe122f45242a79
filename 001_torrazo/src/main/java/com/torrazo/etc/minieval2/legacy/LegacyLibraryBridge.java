/*
 * Exposes an old-style function library through the newer library interface, wrapping each
 * function it finds in a LegacyFunctionBridge tied to the given evaluator.
 */
package com.torrazo.etc.minieval2.legacy;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.IMiniEvalLibrary;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

class LegacyLibraryBridge implements IMiniEval2Library {
    
    private IMiniEvalLibrary legacyLibrary;
    private IMiniEval baseContext;
    
    public LegacyLibraryBridge(IMiniEval baseContext, IMiniEvalLibrary legacyLibrary) {
        this.baseContext = baseContext;
        this.legacyLibrary= legacyLibrary;
    }

    /**
     * Asks the legacy library first, and a null from it means the name is unknown and is passed on
     * as null. A found function gets a new bridge on every lookup, and none is cached.
     */
    @Override
    public IMiniEvalSimpleFunction getFunction(String fnname) throws MiniEvalException {
        IMiniEvalFunction legacyFunc =legacyLibrary.getFunction(fnname);
        if (legacyFunc == null) {
            return null;
        }
        return new LegacyFunctionBridge(baseContext, legacyFunc);

    }

}
