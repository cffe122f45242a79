package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncMax implements IMiniEvalFunction {

	public FuncMax() {
	}

	/**
	 * Max function takes strings converting them to integers and finds the largest, then the largest value is returned
	 * @param eval the evaluator that is calling this class
	 * @param arguments the arguments given to this function (there must be _at_least_ 1)
	 */

	public String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException {
	    if (arguments.size() < 1) {
	        throw new MiniEvalException("Expected arguments, No arguments given for Max function");
	    }
	    // Seeding with the first value makes the loop compare it with itself, which changes
	    // nothing. Non-numeric input throws NumberFormatException, not MiniEvalException.
	    int max = Integer.parseInt(arguments.get(0));
	    for (String value : arguments) {
	        int val = Integer.parseInt(value);
	        if (max < val) {
	            max = val;
	        }
	    }
	    return Integer.toString(max);

	}

}
