/*
 * Tests whether the string form of the first argument begins with that of the second.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.List;

public class FuncStartsWith implements IMiniEvalSimpleFunction {

    @Override
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        if (args.size() != 2) {
            throw new MiniEvalException("STARTSWITH: Expected exactly two arguments");
        }
        
        String val = args.get(0).getStringValue();
        String prefix = args.get(1).getStringValue();
        
        // An empty prefix always yields true. The comparison is case-sensitive, so
        // STARTSWITH("Abc", "a") is false.
        return MiniEvalValue.createBoolean(val.startsWith(prefix));
    }

}
