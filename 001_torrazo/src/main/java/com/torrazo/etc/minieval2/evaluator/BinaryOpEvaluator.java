/*
 * Evaluates the two-operand arithmetic and bitwise operators on arbitrary-precision integers. Both
 * input edges are evaluated through the context first, left then right. Each result must parse as
 * an integer, or getIntValue throws MiniEvalException. The result is wrapped back as a numeric
 * value.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

import java.math.BigInteger;

public class BinaryOpEvaluator implements IOpEvaluator {
   @Override
   public boolean supportsOperator(OPERATOR kind) {
      switch (kind) {
         case ADD:
         case MINUS:
         case DIVIDE:
         case MULTIPLY:
         case MOD:
         case BIT_AND:
         case BIT_OR:
         case BIT_XOR:
         case SHIFTLEFT:
         case SHIFTRIGHT:
            return true;
         default:
            return false;
      }
   }

   @Override
   public MiniEvalValue evaluate(IEdgeEvaluator context, IMiniDfgOp op) throws MiniEvalException {

      // Only the first two input edges are read. An op with fewer than two inputs raises
      // ArrayIndexOutOfBoundsException rather than MiniEvalException.
      MiniEvalValue lefte = context.evaluate(op.getInEdges()[0]);
      MiniEvalValue righte = context.evaluate(op.getInEdges()[1]);

      BigInteger left = lefte.getIntValue();
      BigInteger right = righte.getIntValue();

      BigInteger result = null;
      switch (op.getKind()) {
         case ADD:
            result = left.add(right);
            break;
         case MINUS:
            result = left.subtract(right);
            break;
         case DIVIDE:
            // BigInteger.divide truncates toward zero (-7 / 2 = -3); a zero divisor's ArithmeticException
            // is reported by MiniEvalImpl.evaluate as a MiniEvalException.
            result = left.divide(right);
            break;
         case MULTIPLY:
            result = left.multiply(right);
            break;
         case MOD:
            // BigInteger.mod always returns a non-negative result (-7 mod 3 = 2); unless right is
            // positive, MiniEvalImpl.evaluate reports its ArithmeticException as a MiniEvalException.
            result = left.mod(right);
            break;
         case BIT_AND:
            result = left.and(right);
            break;
         case BIT_OR:
            result = left.or(right);
            break;
         case BIT_XOR:
            result = left.xor(right);
            break;
         case SHIFTLEFT:
            // The shift count is the int value of right, and a negative count shifts the other
            // way; for example, 8 shifted left by -1 gives 4.
            result = left.shiftLeft(right.intValue());
            break;
         case SHIFTRIGHT:
            result = left.shiftRight(right.intValue());
            break;
         default:
            throw new MiniEvalException("Unrecognised Binary Op " + op.getKind());
      }

      if (result == null) {
         throw new MiniEvalException("Error evaluating " + op.toString());
      }

      return MiniEvalValue.createValue(result);
   }
}
