/*
 * Tests whether an integer lies within an inclusive lower and upper bound and answers "1" or "0".
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

/**
 * Implements a: INRANGE(v,lower,upper), 1 if lower <= v <= upper, else 0
 */

public class FuncRange implements IMiniEvalFunction {
	 public FuncRange() {
	 }

	 public String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException {
		 if (arguments.size() == 3) {
			 // Non-numeric input makes parseInt throw NumberFormatException, not
			 // MiniEvalException.
			 int x = Integer.parseInt(arguments.get(0));
			 int low = Integer.parseInt(arguments.get(1));
			 int high = Integer.parseInt(arguments.get(2));
			 // Both ends count as inside, so (5,5,9) gives "1"; if low is greater than high, no
			 // value passes.
			 return (x >= low && x <= high) ? "1" : "0";
		 } else {
			 throw new MiniEvalException("INRANGE: Expected exactly three arguments");
		 }
	 }
}
