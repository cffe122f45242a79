package com.torrazo.etc.minieval;

import java.util.List;

/**
 * A function callable from a minieval expression.
 */
public interface IMiniEvalFunction
{
	/**
	 * @param eval the evaluator that is calling the function
	 * @param arguments the evaluated arguments
	 * @return the function's value
	 */
	String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException;
}
