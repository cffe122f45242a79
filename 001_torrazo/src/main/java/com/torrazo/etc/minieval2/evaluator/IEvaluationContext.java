package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

/**
 * Where an evaluation resolves its variables and functions.
 */
public interface IEvaluationContext extends IMiniEval2SymbolTable {
   /** @return the function with this name, or null if none is known */
   IMiniEvalSimpleFunction getFunction(String name);
}
