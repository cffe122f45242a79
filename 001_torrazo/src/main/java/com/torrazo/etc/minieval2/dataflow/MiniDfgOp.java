/*
 * Holds one operator node of the dataflow graph: its kind, its ordered input edges and the edge
 * that carries its result. addInEdge also records this op as each edge's consumer. toString
 * renders the whole subtree as the kind text followed by the arguments in parentheses.
 */
package com.torrazo.etc.minieval2.dataflow;

import java.util.ArrayList;
import java.util.List;

public class MiniDfgOp implements IMiniDfgOp {
   private List<IMiniDfgEdge> inEdges = new ArrayList<>();
   private IMiniDfgEdge outEdge;
   private OPERATOR kind;

   @SuppressWarnings("hiding")
   public MiniDfgOp(OPERATOR kind) {
      this.kind = kind;
   }

   @Override
   public void addInEdge(MiniDfgEdge edge) {
      edge.changeConsumer(this);
      inEdges.add(edge);
   }

   @Override
   public IMiniDfgEdge[] getInEdges() {
      // Returns a new array, so callers cannot change the input list through it.
      return inEdges.toArray(new IMiniDfgEdge[0]);
   }

   @Override
   public void setOutEdge(IMiniDfgEdge edge) {
      outEdge = edge;
   }

   @Override
   public OPERATOR getKind() {
      return kind;
   }

   @Override
   public IMiniDfgEdge getOutEdge() {
      return outEdge;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();

      builder.append(kind.toString());
      builder.append("(");

      for (IMiniDfgEdge e : inEdges) {
         builder.append(e.toString());
         builder.append(", ");
      }
      if (!inEdges.isEmpty()) {
         // Drops the trailing ", " left by the loop. It is skipped when there are no inputs, so an
         // op without arguments prints as the kind followed by ().
         builder.delete(builder.length() - 2, builder.length());
      }
      builder.append(")");

      return builder.toString();
   }
}
