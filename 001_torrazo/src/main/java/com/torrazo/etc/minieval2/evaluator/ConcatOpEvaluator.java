/*
 * Joins the string forms of the first two inputs, first then second, so numbers concatenate as
 * text; for example, 12 and 3 give "123". Neither operand is type-checked, and any further input
 * edges are ignored.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

public class ConcatOpEvaluator implements IOpEvaluator {

   @Override
   public MiniEvalValue evaluate(IEdgeEvaluator context, IMiniDfgOp op) throws MiniEvalException {

      MiniEvalValue arg0 = context.evaluate(op.getInEdges()[0]);
      MiniEvalValue arg1 = context.evaluate(op.getInEdges()[1]);

      return MiniEvalValue.createValue(arg0.getStringValue().concat(arg1.getStringValue()));
   }

   @Override
   public boolean supportsOperator(OPERATOR kind) {
      return kind == OPERATOR.CONCAT;
   }

}
