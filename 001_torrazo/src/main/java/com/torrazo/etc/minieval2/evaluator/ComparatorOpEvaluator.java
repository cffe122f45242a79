/*
 * Evaluates the four ordering comparisons by reading both inputs as integers and comparing them
 * numerically, returning MiniEval's boolean form "1" or "0". Both operands are evaluated before
 * the kind is checked, so an unsupported kind still evaluates its inputs.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

import java.math.BigInteger;

public class ComparatorOpEvaluator implements IOpEvaluator {

   @Override
   public MiniEvalValue evaluate(IEdgeEvaluator context, IMiniDfgOp op) throws MiniEvalException {

      boolean result = false;

      MiniEvalValue lefte = context.evaluate(op.getInEdges()[0]);
      MiniEvalValue righte = context.evaluate(op.getInEdges()[1]);

      // Comparison is numeric, not textual: 10 > 9 yields "1", and a non-numeric operand throws
      // from getIntValue.
      BigInteger left = lefte.getIntValue();
      BigInteger right = righte.getIntValue();

      switch (op.getKind()) {
         case LESSTHAN:
            result = left.compareTo(right) < 0;
            break;
         case LESSTHANEQUAL:
            result = left.compareTo(right) <= 0;
            break;
         case GREATERTHAN:
            result = left.compareTo(right) > 0;
            break;
         case GREATERTHANEQUAL:
            result = left.compareTo(right) >= 0;
            break;
         default:
            throw new MiniEvalException("Unrecognised Comparator Op " + op.getKind());
      }

      return MiniEvalValue.createBoolean(result);
   }

   @Override
   public boolean supportsOperator(OPERATOR kind) {
      // The kinds listed here must match the switch in evaluate.
      switch (kind) {
         case LESSTHAN:
         case LESSTHANEQUAL:
         case GREATERTHAN:
         case GREATERTHANEQUAL:
            return true;
         default:
            return false;
      }
   }
}
