/*
 * Raises the first integer argument to the power of the second and returns the result as a decimal
 * string.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncPower implements IMiniEvalFunction {
	 public FuncPower() {
	 }

	 public String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException {
		 if (arguments.size() == 2) {
			 int v1 = Integer.parseInt(arguments.get(0));
			 int v2 = Integer.parseInt(arguments.get(1));
			 double x = Math.pow(v1, v2);
			 // The cast truncates toward zero and clamps to the int range, so 2 and -1 give 0, and
			 // 2 and 40 give 2147483647.
			 return Integer.toString((int)x);
		 } else {
			 throw new MiniEvalException("POWER: Expected exactly two arguments");
		 }
	 }
}
