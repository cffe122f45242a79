/*
 * Tests equality by comparing the string forms of both inputs, then inverts the result for
 * NOTEQUALS. The answer is MiniEval's boolean "1" or "0".
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

public class EqualityOpEvaluator implements IOpEvaluator {

   @Override
   public MiniEvalValue evaluate(IEdgeEvaluator context, IMiniDfgOp op) throws MiniEvalException {
      boolean result = false;

      MiniEvalValue lefte = context.evaluate(op.getInEdges()[0]);
      MiniEvalValue righte = context.evaluate(op.getInEdges()[1]);

      // Comparison is textual, so values that are equal as numbers can differ. "01" and "1" are
      // not equal, while "1" built from a string and 1 built from a BigInteger are equal.
      result = lefte.getStringValue().equals(righte.getStringValue());

      switch (op.getKind()) {
         case EQUALS:
            break;
         case NOTEQUALS:
            result = !result;
            break;
         default:
            throw new MiniEvalException("Unrecognised Equality Op " + op.getKind());
      }

      return MiniEvalValue.createBoolean(result);
   }

   @Override
   public boolean supportsOperator(OPERATOR kind) {
      switch (kind) {
         case EQUALS:
         case NOTEQUALS:
            return true;
         default:
            return false;
      }
   }
}
