/*
 * Computes the base-2 logarithm of one integer argument, rounded up.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

/**
 * Returns ceil(log2(x))
 */
public class FuncLog2Ceil implements IMiniEvalSimpleFunction {
       
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        if (args.size() != 1) {
            throw new MiniEvalException("Log2Ceil: Expected exactly one argument");
        }
            BigInteger arg = args.get(0).getIntValue();
            int ceilLog = 0;
            // Finds the smallest n with 2^n >= x by doubling from 1: for x = 5 it tries 1, 2, 4, 8
            // and returns 3. Any x of 1 or less gives 0 without entering the loop, including zero
            // and negative values.
            while (BigInteger.ONE.shiftLeft(ceilLog).compareTo(arg) < 0) {
                ++ceilLog;
            }
            
            return MiniEvalValue.createValue(BigInteger.valueOf(ceilLog));
    }

}
