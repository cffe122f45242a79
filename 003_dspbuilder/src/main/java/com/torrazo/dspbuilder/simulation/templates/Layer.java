/*
 * One conditional line of text, appended to a builder only when its condition holds.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

public class Layer {
	private String line;
	private String cond;
	private boolean evaluable = false;

	public Layer(String line, String cond, boolean evaluable) {
		super();
		this.line = line;
		// An empty condition is stored as null, meaning always append; passing a null cond here
		// throws NullPointerException.
		this.cond = (cond.length()==0) ? null : cond;
		this.evaluable = evaluable;
	}
	
	public void appendLayer(StringBuilder sb, IMiniEval eval, IMiniEvalSymbolTable symbolTable) throws MiniEvalException {
		if (cond == null || eval.evaluateBoolean(cond, symbolTable)) { // may need to wrap lines
			// Evaluable lines are appended as their evaluated result, and all others are appended
			// verbatim.
			String evaluatedLine = (evaluable) ? eval.evaluate(line, symbolTable) : line;
			sb.append(evaluatedLine);
		}
		
	}

	public String getLine() {
		return line;
	}

}
