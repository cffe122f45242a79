/*
 * Answers "1" when the first string begins with the second, otherwise "0".
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

/**
 * Implements a: STARTSWITH(string, prefix)
 */

public class FuncStartsWith implements IMiniEvalFunction {
	 public FuncStartsWith() {
	 }

	 public String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException {
		 if (arguments.size() == 2) {
			 String v1 = arguments.get(0);
			 String v2 = arguments.get(1);
			 // The test is case-sensitive, an empty prefix always gives "1", and a string counts
			 // as its own prefix.
			 return v1.startsWith(v2) ? "1" : "0";
		 } else {
			 throw new MiniEvalException("STARTSWITH: Expected exactly two arguments");
		 }
	 }
}
