/*
 * Returns the smallest of one or more integer arguments.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

/**
 * Returns the smallest of all arguments passed
 */
public class FuncMin implements IMiniEvalSimpleFunction {
    
    
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        if (args.size() < 1) { 
            throw new MiniEvalException("Expected arguments, No arguments given for Min function");
        }
        // Seeding with the first argument gives the loop a real starting value. The loop still
        // visits that first value, which cannot change the result: for (7, 2, 5), min goes 7, 7,
        // 2, 2.
        BigInteger min = args.get(0).getIntValue();
        for (MiniEvalValue arg : args) {
            BigInteger intArg = arg.getIntValue();
            if (min.compareTo(intArg) > 0) {
                min = intArg;
            }
        }
        return MiniEvalValue.createValue(min);
    }

}
