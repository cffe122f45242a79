/*
 * Returns the largest of one or more integer arguments.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

/**
 * Returns the largest of all arguments passed
 */
public class FuncMax implements IMiniEvalSimpleFunction {
    
    
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        if (args.isEmpty()) { 
            throw new MiniEvalException("Expected arguments, No arguments given for Max function");
        }
        // Seeding with the first argument gives the loop a real starting value. The loop still
        // visits that first value, which cannot change the result: for (3, 9, 4), max goes 3, 3,
        // 9, 9.
        BigInteger max = args.get(0).getIntValue();
        for (MiniEvalValue arg : args) {
            BigInteger intArg = arg.getIntValue();
            if (max.compareTo(intArg) < 0) {
                max = intArg;
            }
        }
        return MiniEvalValue.createValue(max);
    }

}
