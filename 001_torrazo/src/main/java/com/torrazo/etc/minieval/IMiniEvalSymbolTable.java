package com.torrazo.etc.minieval;

/**
 * Values of the variables an expression names.
 */
public interface IMiniEvalSymbolTable
{
	boolean contains(String symbol);

	String get(String symbol);
}
