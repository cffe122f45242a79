/*
 * Gathers the names of the variables an expression reads, by walking its parsed graph and taking
 * the constant name from each LOOKUP op.
 */
package com.torrazo.etc.minieval2.visitors;

import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;

import java.util.HashSet;
import java.util.Set;

/**
 * Scans a MiniEval program to find what variables are looked up by the program.
 *
 */
public final class ContainsVariables extends AbstractVisitor
{
	private Set<String> usedVars;
	
	public static Set<String> getVariables(MiniEvalExpression expr) throws MiniEvalParseException
	{
		ContainsVariables remover = new ContainsVariables();
		remover.visit(expr);
		return remover.usedVars;
	}
	
	/**
	 * Private, so instances are created only by getVariables.
	 */
	private ContainsVariables()
	{
		this.usedVars = new HashSet<String>();
	}
	
	@Override
	protected void visitOp(IMiniDfgOp op) {
		switch (op.getKind())
		{
			case LOOKUP:
				// The parser builds LOOKUP with the name constant as its only input. A function
				// name under CALL is not a LOOKUP, so "f(x, x+y)" gives {x, y} without f.
				IMiniDfgEdge varNameEdge = op.getInEdges()[0];
				MiniEvalValue nameValue = varNameEdge.getConstantValue();
				String varName = nameValue.getStringValue();
				this.usedVars.add(varName);
				break;
			default:
				break;
		}
	}

	@Override
	protected void visitEdge(IMiniDfgEdge op) {
	}
}
