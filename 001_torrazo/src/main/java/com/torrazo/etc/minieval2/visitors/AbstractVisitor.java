package com.torrazo.etc.minieval2.visitors;

import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;

/**
 * A MiniEval parse tree visitor. Walks every edge and op of the parsed
 * expression, from the root down through each op's input edges.
 */
public abstract class AbstractVisitor
{

	public void visit(MiniEvalExpression expr) throws MiniEvalParseException
	{
		IMiniDfgEdge root = expr.parse();
		internalVisitEdge(root);
	}	
	
	protected abstract void visitOp(IMiniDfgOp op);

	protected abstract void visitEdge(IMiniDfgEdge op);

	/**
	 * Pre-order walk: each op is visited before its input edges, which follow in input order.
	 */
	protected void internalVisitOp(IMiniDfgOp op)
	{
		visitOp(op);
		IMiniDfgEdge[] inEdges = op.getInEdges();
		for (IMiniDfgEdge edge : inEdges)
		{
			internalVisitEdge(edge);
		}
	}

	protected void internalVisitEdge(IMiniDfgEdge edge)
	{
		// An edge is visited before its producer, and edges with no producer are leaves. Nothing
		// tracks visited nodes, so a shared edge is visited once per path.
		visitEdge(edge);
		IMiniDfgOp op = edge.getProducer();
		if (op != null)
		{
			internalVisitOp(op);
		}
	}
}
