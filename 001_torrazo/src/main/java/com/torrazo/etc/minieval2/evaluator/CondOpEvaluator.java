/*
 * Evaluates the ternary operator lazily: only the condition edge and the chosen branch are
 * evaluated, so errors in the other branch never surface.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

public class CondOpEvaluator implements IOpEvaluator {

   @Override
   public MiniEvalValue evaluate(IEdgeEvaluator context, IMiniDfgOp op) throws MiniEvalException {

      MiniEvalValue cond = context.evaluate(op.getInEdges()[0]);

      // Only the exact string "1" selects the first branch; values such as "2" or "true" select
      // the third input.
      if (cond.getStringValue().equals("1")) {
         return context.evaluate(op.getInEdges()[1]);
      } else {
         return context.evaluate(op.getInEdges()[2]);
      }
   }

   @Override
   public boolean supportsOperator(OPERATOR kind) {
      switch (kind) {
         case TERNARY:
            return true;
         default:
            return false;
      }
   }
}
