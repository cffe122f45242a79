/*
 * Binds each built-in function name to one function object, made once when the enum loads;
 * valueOf("MAX").getFunction() finds one by its name.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEvalFunction;

/**
 * The built-in functions; the constant names are the function names.
 */
public enum MiniEvalBuiltinFunctionTable
{
	LOG2CEIL(new FuncLog2Ceil()), MAX(new FuncMax()), MIN(new FuncMin()), STRLEN(new FuncStrlen()),
	STARTSWITH(new FuncStartsWith()), MATCHES(new FuncMatches()), POWER(new FuncPower()),
	/**
	 * INRANGE is backed by FuncRange; the constant name, not the class name, is what an expression
	 * calls.
	 */
	INRANGE(new FuncRange()), SUBSCRIPT(new FuncSubscript()), JAVA(new FuncJava());

	private final IMiniEvalFunction function;

	private MiniEvalBuiltinFunctionTable(IMiniEvalFunction function)
	{
		this.function = function;
	}

	public IMiniEvalFunction getFunction()
	{
		return function;
	}
}
