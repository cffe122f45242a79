/*
 * Evaluates one graph edge to its value while also being the context whose variables and functions
 * that evaluation resolves.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

/**
 * Evaluates edges within one evaluation context.
 */
public interface IEdgeEvaluator extends IEvaluationContext {
   MiniEvalValue evaluate(IMiniDfgEdge edge) throws MiniEvalException;
}
