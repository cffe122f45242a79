/*
 * Builds the edges of an expression dataflow graph, where an edge carries either a constant value
 * or the op that produces it, plus the op that consumes it. createOp makes a fresh op, makes it
 * the producer of a new edge, and attaches the argument edges as the op's inputs, so graphs are
 * built bottom-up.
 */
package com.torrazo.etc.minieval2.dataflow;

public class MiniDfgEdge implements IMiniDfgEdge {
   private IMiniDfgOp producer = null;
   private MiniEvalValue constantValue = null;
   private IMiniDfgOp consumer = null;

   @Override
   public void changeConsumer(IMiniDfgOp newConsumer) {
      this.consumer = newConsumer;
   }

   @Override
   public void changeProducer(MiniDfgOp newProducer) {
      this.producer = newProducer;
      // Sets the back link from the op, so the producer and its out edge stay paired.
      newProducer.setOutEdge(this);
   }

   @Override
   public MiniEvalValue getConstantValue() {
      return constantValue;
   }

   @Override
   public IMiniDfgOp getConsumer() {
      return consumer;
   }

   @Override
   public IMiniDfgOp getProducer() {
      return producer;
   }

   public static MiniDfgEdge createConstant(String value) {
      return createConstant(MiniEvalValue.createValue(value));
   }

   public static MiniDfgEdge createConstant(MiniEvalValue value) {
      MiniDfgEdge result = new MiniDfgEdge();
      result.constantValue = value;
      return result;
   }

   public static MiniDfgEdge createOp(OPERATOR kind, MiniDfgEdge... edges) {
      MiniDfgEdge result = new MiniDfgEdge();
      MiniDfgOp op = new MiniDfgOp(kind);
      result.changeProducer(op);

      // Argument order is kept because evaluators read inputs by index; for example, the first
      // edge is the left operand of a binary op.
      for (MiniDfgEdge e : edges) {
         op.addInEdge(e);
      }

      return result;
   }

   @Override
   public String toString() {
      if (constantValue != null) {
         return constantValue.toString();
      } else if (producer != null) {
         return producer.toString();
      } else {
         return "??";
      }
   }
}
