/*
 * Pairs a generic's name with an expression that is evaluated on demand against a symbol table.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

public class GenericDescription {
	private String name;
	private String expression;

	GenericDescription(String name, String expression) {
		super();
		this.name = name;
		this.expression = expression;
	}

	String getName() {
		return name;
	}

	/**
	 * Any evaluation failure is printed along with the expression and rethrown as an unchecked
	 * Error, so callers cannot catch it as an ordinary Exception.
	 */
	String evaluate(IMiniEval eval, IMiniEvalSymbolTable symbolTable) {
		try {
			return eval.evaluate(expression,symbolTable);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Error evaluating : " + expression);
			throw new Error(e);
		}
	}
}
