package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

import java.util.LinkedList;
import java.util.List;

/**
 * Class for evaluating MiniEval expressions represented as dataflow graphs.
 *
 */
public class Evaluator {
   /**
    * Evaluators are tried in list order, and the first one that supports a kind handles it. The
    * list is static and is filled once when the class loads.
    */
   private static List<IOpEvaluator> evaluators = new LinkedList<>();
   static {
      evaluators.add(new CondOpEvaluator());
      evaluators.add(new BinaryOpEvaluator());
      evaluators.add(new EqualityOpEvaluator());
      evaluators.add(new ComparatorOpEvaluator());
      evaluators.add(new LookupEvaluator());
      evaluators.add(new UnaryOpEvaluator());
      evaluators.add(new ConcatOpEvaluator());
      evaluators.add(new FunctionCallEvaluator());
   }

   public static IOpEvaluator getEvalutator(OPERATOR kind) {
      for (IOpEvaluator evaluator : evaluators) {
         if (evaluator.supportsOperator(kind)) {
            return evaluator;
         }
      }

      // A null result means no evaluator handles the kind; EdgeEvaluator turns that into a
      // MiniEvalException.
      return null;
   }

   private static class EdgeEvaluator implements IEdgeEvaluator {
      private IEvaluationContext context;

      public EdgeEvaluator(IEvaluationContext context) {
         this.context = context;
      }

      @Override
      public MiniEvalValue evaluate(IMiniDfgEdge edge) throws MiniEvalException {
         // A constant takes precedence over any producer, and no op is evaluated in that case.
         MiniEvalValue constant = edge.getConstantValue();
         if (constant != null) {
            return constant;
         }

         IMiniDfgOp op = edge.getProducer();
         // This is reached for an edge with neither a constant nor a producer, such as a bare new
         // MiniDfgEdge().
         if (op == null) {
            throw new MiniEvalException("Corrupted MiniEval expression.");
         }

         IOpEvaluator evaluator = getEvalutator(op.getKind());
         if (evaluator == null) {
            throw new MiniEvalException("Unsupported Operation " + op.getKind());
         }

         // Passing this evaluator makes nested edges evaluate recursively with the same context.
         // Nothing is cached, so a shared sub-edge is evaluated every time it is reached, and
         // stack depth grows with nesting.
         return evaluator.evaluate(this, op);
      }

      @Override
      public IMiniEvalSimpleFunction getFunction(String name) {
         return context.getFunction(name);
      }

      @Override
      public boolean contains(String name) {
         return context.contains(name);
      }

      @Override
      public MiniEvalValue get(String name) {
         return context.get(name);
      }

   }

   /**
    * Create a new {@link Evaluator} object.
    */
   public static Evaluator create() {
      return new Evaluator();
   }

   private Evaluator() {
   }

   /**
    * Evaluates a MiniEval expression, represented as a dataflow graph.
    *
    * @param root
    *           The root {@link IMiniDfgEdge} of the graph.
    * @param context
    *           An object representing the evaluation context. Variable and function resolutions will be requested through this object.
    * @return {@link MiniEvalValue} object representing the result of evaluation.
    * @throws MiniEvalException
    *            If the expression cannot be evaluated.
    */
   public MiniEvalValue evaluate(IMiniDfgEdge root, IEvaluationContext context) throws MiniEvalException {
      // Each call gets a fresh EdgeEvaluator, and variable and function lookups go through the
      // supplied context.
      IEdgeEvaluator evaluator = new EdgeEvaluator(context);
      return evaluator.evaluate(root);
   }
}
