/*
 * Evaluates a CALL op whose first input yields the function name and whose remaining inputs are
 * the arguments. Every input, the name included, is evaluated eagerly and in order before the
 * function is looked up. The name is then removed, and the rest are passed to the function
 * together with the edge evaluator.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

import java.util.LinkedList;
import java.util.List;

public class FunctionCallEvaluator implements IOpEvaluator {

   @Override
   public MiniEvalValue evaluate(IEdgeEvaluator evaluator, IMiniDfgOp op) throws MiniEvalException {
      IMiniDfgEdge[] edges = op.getInEdges();

      List<MiniEvalValue> parameters = new LinkedList<>();

      for (int i = 0; i < edges.length; ++i) {
         parameters.add(evaluator.evaluate(edges[i]));
      }

      if (parameters.isEmpty()) {
         throw new MiniEvalException("Call operator expected function name");
      }

      // For example, inputs ("max", 3, 5) leave parameters [3, 5]. An unknown name throws
      // MiniEvalException.
      MiniEvalValue nameOp = parameters.remove(0);
      IMiniEvalSimpleFunction function = evaluator.getFunction(nameOp.getStringValue());

      if (function == null) {
         throw new MiniEvalException("Function named '" + nameOp + "' not known");
      }

      return function.eval(evaluator, parameters);
   }

   @Override
   public boolean supportsOperator(OPERATOR kind) {
      return kind == OPERATOR.CALL;
   }

}
