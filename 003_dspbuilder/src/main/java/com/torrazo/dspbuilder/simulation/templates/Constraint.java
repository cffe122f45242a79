/*
 * Template constraint checked against a symbol table. The expression is evaluated only when
 * enableIf is empty or evaluates true. If the expression is false, the error message is
 * interpolated through Util.interpolate and thrown as ConstraintViolationException.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.evaluator.Util;
import com.torrazo.dspbuilder.simulation.ConstraintViolationException;
import com.torrazo.dspbuilder.simulation.IConstraint;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

class Constraint  implements  IConstraint {
    private String expression;
    private String errorMessage;

    private String enableIf;
   
    public Constraint(String expression, String errorMessage, String enableIf)
    {
	this.expression = expression;
	this.errorMessage = errorMessage;
	this.enableIf = enableIf;
    }
    
    @Override
    public void check(
	    IMiniEval miniEval,
	    IMiniEvalSymbolTable symbolTable) throws MiniEvalException {
	
	// enableIf must not be null, since equals is called on it; evaluation errors from either
	// expression propagate as MiniEvalException.
	if (this.enableIf.equals("") || miniEval.evaluateBoolean(enableIf, symbolTable)) {
	    if (!miniEval.evaluateBoolean(expression, symbolTable)) {
	        String message = Util.interpolate(errorMessage, miniEval, symbolTable);
	        throw new ConstraintViolationException(message);
	    }
	}

    }

 

}
