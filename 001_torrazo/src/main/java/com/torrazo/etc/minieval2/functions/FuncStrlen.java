/*
 * Returns the length of the argument's string form as an integer value.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

public class FuncStrlen implements IMiniEvalSimpleFunction {
    
      public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
          if (args.size() != 1) {
              throw new MiniEvalException("StrLen: Expected exactly one argument");
          }
          // String.length counts UTF-16 code units, so a character outside the Basic Multilingual
          // Plane adds 2, and an empty string gives 0.
          return MiniEvalValue.createValue(BigInteger.valueOf(args.get(0).getStringValue().length()));
      }


}
