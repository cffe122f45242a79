/*
 * Adapts an old-style function, which takes and returns strings, to the value-based
 * simple-function interface. Arguments are converted to strings on the way in, and the result is
 * converted back to a value.
 */
package com.torrazo.etc.minieval2.legacy;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

import java.util.LinkedList;
import java.util.List;

public class LegacyFunctionBridge implements IMiniEvalSimpleFunction {
    
    private IMiniEvalFunction legacyFunc;
    /**
     * Evaluator handed to the legacy function on every call.
     */
    private IMiniEval baseContext;

    public LegacyFunctionBridge(IMiniEval baseContext, IMiniEvalFunction legacyFunc) {
        this.baseContext = baseContext;
        this.legacyFunc = legacyFunc;
    }
    
    /**
     * The symbols parameter is not used. Each argument is reduced to its string form in order, and
     * the legacy string result is wrapped with createValue.
     */
    @Override
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        // TODO symbols - where do we get the symbol table?
        
        List<String> legacyArgs = new LinkedList<String>();
        for (MiniEvalValue arg : args) {
            legacyArgs.add(arg.getStringValue());
        }
        return MiniEvalValue.createValue(legacyFunc.eval(baseContext, legacyArgs));
    }
    
}
