/*
 * Handles the op kinds for which supportsOperator is true; evaluate receives the edge evaluator,
 * through which it can compute the op's input edges and reach variables and functions.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

/**
 * Evaluates the ops of the kinds it supports.
 */
public interface IOpEvaluator {
   boolean supportsOperator(OPERATOR kind);

   MiniEvalValue evaluate(IEdgeEvaluator context, IMiniDfgOp op) throws MiniEvalException;
}
