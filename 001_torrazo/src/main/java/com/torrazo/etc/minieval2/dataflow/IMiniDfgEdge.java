package com.torrazo.etc.minieval2.dataflow;

/**
 * An edge of the expression graph: a constant, or the output of its producer op.
 */
public interface IMiniDfgEdge {
   void changeConsumer(IMiniDfgOp newConsumer);

   void changeProducer(MiniDfgOp newProducer);

   MiniEvalValue getConstantValue();

   IMiniDfgOp getConsumer();

   IMiniDfgOp getProducer();
}
