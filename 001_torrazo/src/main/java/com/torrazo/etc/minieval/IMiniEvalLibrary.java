package com.torrazo.etc.minieval;

/**
 * A set of functions for minieval expressions.
 */
public interface IMiniEvalLibrary
{
	/** @return the function with this name, or null if the library has none */
	IMiniEvalFunction getFunction(String name);
}
