/*
 * Computes the integer ceiling of the base-2 logarithm of a single integer argument and returns it
 * as a decimal string.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

/**
 * Returns v=ceil(log2(x)) such that
 *  2^(v-1) < x <= 2^v
 */
public class FuncLog2Ceil implements IMiniEvalFunction {
	public FuncLog2Ceil() {
	}

	public String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException {
		if (arguments.size() == 1) {
			int x = Integer.parseInt(arguments.get(0));
			
			int i=0;
			// Stops at the first i with 2^i >= x. For x=5 the left side takes the values 0, 1 and
			// 3, which stay below 4, then 7, which does not, so the result is 3. Any x <= 1 gives
			// 0.
			while (((1<<i)-1)<x-1) {
				i++;
			}
			return Integer.toString(i);

		} else {
			throw new MiniEvalException("Log2Ceil: Expected exactly one argument");
		}
	}
}
