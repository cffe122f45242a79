package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.LinkedList;
import java.util.List;

public class FuncJava implements IMiniEvalFunction {

	public FuncJava() {
	}

	/**
	 * Somewhat strictly typed way to use Java Libraries
	 * @param eval the evaluator that is calling this class
	 * @param arguments the arguments given to this function (there must be _at_least_ 1)
	 */

	public String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException {
	    // The first argument is the class name and the rest go to that class; an empty list fails
	    // here, outside the try.
	    String className = arguments.get(0);
	    Object library = null;
	    IMiniEvalFunction function;
		try {
		    Class foreignClass = Class.forName (className);
			// This exception is also caught below, so callers only ever see the generic loading
			// message.
			if (!IMiniEvalFunction.class.isAssignableFrom(foreignClass)) {
	            // Not implementing the interface correctly
		        throw new MiniEvalException("Custom function " + className + " does not implement IMiniEvalFunction");
		    }
			// The class needs an accessible no-argument constructor, and a new instance is made on
			// every call.
			function = (IMiniEvalFunction) foreignClass.newInstance();
		} catch (Exception e) {
		    // Any Exception's thrown, throw a MiniEvalException instead 
		    throw new MiniEvalException("Error loading custom function " + className);
		}
		// The callee gets a fresh list without the class name, e.g. [cls, a, b] becomes [a, b].
		return function.eval(eval, new LinkedList<String>(arguments.subList(1,arguments.size())));
	}

}
