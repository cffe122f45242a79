/*
 * Raises the first integer argument to the power of the second.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

public class FuncPower implements IMiniEvalSimpleFunction {

    @Override
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        if (args.size() != 2) {
            throw new MiniEvalException("POWER: Expected exactly two arguments");
        }
        
        BigInteger first = args.get(0).getIntValue();
        BigInteger second = args.get(1).getIntValue();
        
        // The exponent is narrowed with intValue, keeping only its low 32 bits, and BigInteger.pow
        // throws ArithmeticException for a negative exponent. POWER(2, 10) gives 1024.
        return MiniEvalValue.createValue(first.pow(second.intValue()));
    }
    
}
