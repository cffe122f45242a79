package com.torrazo.etc.minieval;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.etc.minieval.symboltable.ElementSymbolTable;
import com.torrazo.etc.minieval.symboltable.VariableCounterSymbolTable;

import java.util.Collection;

/**
 * Handles variables for expressions.
 * 
 * Will automatically retrieve the values for variables specified in the expression, from the element
 */
@Deprecated
public class MiniEvalEntity
{
	/**
	 * minieval instance used to evaluate the expression
	 */
	private static IMiniEval eval = new MiniEvalImpl();
	
	/** symbol table which is used to retrieve values for variables when evaluating an expression */
	private VariableCounterSymbolTable symboltable;
	
	/**
	 * Constructs a new instance of the class, and sets an element
	 * @param element used as symbol table when retrieving values for variables in an expression
	 */
	public MiniEvalEntity(IElement element)
	{
		// The counting wrapper records every variable looked up in the element, which is what
		// getUsedVariables reports.
		this.symboltable = new VariableCounterSymbolTable(new ElementSymbolTable(element));
	}
	
	/**
	 * Evaluates the minieval expression
	 * @param express expression to be evaluated
	 * @return the string value of the minieval expression
	 * @throws MiniEvalException if the expression could not be evaluated
	 */
	public String eval(String express) throws MiniEvalException
	{
		// Stats are reset first so getUsedVariables lists only the variables of this expression.
		symboltable.clearStats();
		return eval.evaluate(express, symboltable);
	}
	
	/**
	 * Evaluates the minieval expression, and returns the expression cast to a boolean value
	 * @param express expression to be evaluated
	 * @return the boolean value of the minieval expression
	 * @throws MiniEvalException if the expression could not be evaluated, or the result is not a boolean
	 */
	public boolean evalBoolean(String express) throws MiniEvalException
	{
		// A plain "1" is taken as true without evaluation, and the used-variable stats from the
		// previous call are left as they were.
		if (express.trim().equals("1"))
			return true;
		else 
		{
			// Reset here only, so the shortcut above never clears the stats.
			symboltable.clearStats();
			return eval.evaluateBoolean(express, symboltable);
		}
	}
	
	/**
	 * Returns a collection of variables used in the last evaluated expression
	 * @return a collection of variables used in the last evaluated expression
	 */
	public Collection<String> getUsedVariables()
	{
		// Reflects the last evaluation that reached the symbol table since the previous
		// clearStats.
		return symboltable.getUsedVariables();
	}

	/**
	 * Clear the variables-stats (used variables)
	 */
	public void clearStats()
	{
		symboltable.clearStats();
	}
}
