package com.torrazo.etc.minieval2.dataflow;

/**
 * An operation of the expression graph, with ordered input edges and one output edge.
 */
public interface IMiniDfgOp {
   void addInEdge(MiniDfgEdge edge);

   IMiniDfgEdge[] getInEdges();

   void setOutEdge(IMiniDfgEdge edge);

   OPERATOR getKind();

   IMiniDfgEdge getOutEdge();
}
