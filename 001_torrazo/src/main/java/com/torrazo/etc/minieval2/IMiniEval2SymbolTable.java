package com.torrazo.etc.minieval2;

import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

/**
 * Values of the variables an expression names.
 */
public interface IMiniEval2SymbolTable {

	boolean contains(String name);

	/** @return the value, or null if unknown */
	MiniEvalValue get(String name);
}
