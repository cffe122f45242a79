/*
 * Checks whether an integer lies within a range whose bounds are both inclusive.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

public class FuncRange implements IMiniEvalSimpleFunction {

    @Override
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        if (args.size() != 3) {
            throw new MiniEvalException("INRANGE: Expected exactly three arguments");
        }
        
        BigInteger val = args.get(0).getIntValue();
        BigInteger min = args.get(1).getIntValue();
        BigInteger max = args.get(2).getIntValue();
        
        // Arguments are the value, the lower bound and the upper bound. INRANGE(5, 1, 5) is true
        // and INRANGE(0, 1, 5) is false, and a lower bound above the upper bound always gives
        // false.
        return MiniEvalValue.createBoolean((val.compareTo(min) >= 0) && (val.compareTo(max) <= 0 ));
    }

}
