/*
 * Returns the length of its single string argument as a decimal string.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

/**
 * Returns Length of STRING
 */
public class FuncStrlen implements IMiniEvalFunction {
	public FuncStrlen() {
	}

	public String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException {
		if (arguments.size() == 1) {
			// String.length counts UTF-16 code units, so a character outside the Basic
			// Multilingual Plane adds 2.
			int x = arguments.get(0).length();

			return Integer.toString(x);

		} else {
			throw new MiniEvalException("StrLen: Expected exactly one argument");
		}
	}
}
