package com.torrazo.etc.minieval;

/**
 * Evaluates minieval expressions against a symbol table, with functions from the added libraries.
 */
public interface IMiniEval
{
	String evaluate(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException;

	/** Evaluates an expression whose result must be "1" or "0". */
	boolean evaluateBoolean(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException;

	void addLibrary(IMiniEvalLibrary library);

	void removeLibrary(IMiniEvalLibrary library);
}
