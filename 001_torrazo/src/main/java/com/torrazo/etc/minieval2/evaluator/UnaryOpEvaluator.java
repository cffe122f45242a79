/*
 * Evaluates unary minus by reading the single input as an integer and negating it; for example, 5
 * gives -5. The input is evaluated and parsed before the kind is checked, so a non-numeric operand
 * throws from getIntValue first.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

import java.math.BigInteger;

public class UnaryOpEvaluator implements IOpEvaluator {

   @Override
   public MiniEvalValue evaluate(IEdgeEvaluator context, IMiniDfgOp op) throws MiniEvalException {

      MiniEvalValue evalop = context.evaluate(op.getInEdges()[0]);
      BigInteger value = evalop.getIntValue();

      switch (op.getKind()) {
         case UMINUS:
            return MiniEvalValue.createValue(value.negate());
         default:
            throw new MiniEvalException("Unsupported operation " + op);
      }
   }

   @Override
   public boolean supportsOperator(OPERATOR kind) {
      return kind == OPERATOR.UMINUS;
   }
}
