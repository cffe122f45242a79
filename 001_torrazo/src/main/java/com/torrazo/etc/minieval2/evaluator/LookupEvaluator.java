/*
 * Resolves a variable: the first input is evaluated to a name, and the value is fetched from the
 * context, which forwards to the IEvaluationContext given to Evaluator.evaluate.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

public class LookupEvaluator implements IOpEvaluator {

   @Override
   public MiniEvalValue evaluate(IEdgeEvaluator context, IMiniDfgOp op) throws MiniEvalException {
      MiniEvalValue opEval = context.evaluate(op.getInEdges()[0]);

      String varName = opEval.getStringValue();

      MiniEvalValue value = null;

      // A name the context does not contain and a name mapped to null both end in the same
      // not-found MiniEvalException.
      if (!context.contains(varName)) {
         value = null;
      } else {
         value = context.get(varName);
      }

      if (value == null) {
         throw new MiniEvalException("Variable " + varName + " not found.");
      }

      return context.get(opEval.getStringValue());
   }

   @Override
   public boolean supportsOperator(OPERATOR kind) {
      return kind == OPERATOR.LOOKUP;
   }

}
