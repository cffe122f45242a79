/*
 * Evaluates an already parsed expression to a MiniEvalValue, resolving names through the given
 * symbol table and function calls through libraries added with addLibrary.
 */
package com.torrazo.etc.minieval2;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;

/**
 * Evaluates parsed MiniEval expressions against a symbol table.
 */
public interface IMiniEval2 {

	MiniEvalValue evaluate(MiniEvalExpression expr, IMiniEval2SymbolTable symboltable) throws MiniEvalException;

	void addLibrary(IMiniEval2Library lib);
}
