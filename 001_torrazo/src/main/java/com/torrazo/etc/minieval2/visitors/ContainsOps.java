/*
 * Collects the set of operator kinds that appear in a parsed expression by walking its graph with
 * AbstractVisitor and recording each op's kind. Edges carry nothing it needs.
 */
package com.torrazo.etc.minieval2.visitors;

import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;

import java.util.EnumSet;
import java.util.Set;

/**
 * Scans the program to find what operators are contained. 
 */
public final class ContainsOps extends AbstractVisitor
{
	private EnumSet<OPERATOR> containedOps;
	
	/**
	 * Uses a fresh visitor on each call. For "a+b*c" the result includes ADD, MULTIPLY and LOOKUP,
	 * each once however often it occurs.
	 */
	public static Set<OPERATOR> getOperators(MiniEvalExpression expr) throws MiniEvalParseException
	{
		ContainsOps remover = new ContainsOps();
		remover.visit(expr);
		return remover.containedOps;
	}
	
	public ContainsOps()
	{
		this.containedOps = EnumSet.<OPERATOR>noneOf(OPERATOR.class);
	}
	@Override
	protected void visitOp(IMiniDfgOp op) {
		this.containedOps.add(op.getKind());
	}

	@Override
	protected void visitEdge(IMiniDfgEdge op) {
	}
}
