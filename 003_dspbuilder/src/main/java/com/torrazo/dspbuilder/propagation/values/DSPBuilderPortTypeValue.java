/*
 * Wraps a port type, which may be null, as a propagation Value. join and meet pass the held type
 * and the other operand's type to the static DSPBuilderType.join and meet, then wrap the result in
 * a new instance, leaving both operands untouched and not using the Block argument.
 */
package com.torrazo.dspbuilder.propagation.values;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.DSPBuilderType.DSPBuilderPortType;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.simulation.Block;

public class DSPBuilderPortTypeValue implements Value<DSPBuilderPortType> {
   private DSPBuilderPortType type ;

   public DSPBuilderPortTypeValue(DSPBuilderPortType type) {
      this.type = type ;
   }

   /**
    * Starts with a null type, which the static join and meet then receive as is.
    */
   public DSPBuilderPortTypeValue() {
       this.type = null;
   }

   public DSPBuilderPortType get() {
      return type ;
   }

   public Value<DSPBuilderPortType> join(Value<DSPBuilderPortType> t , Block b)  throws PropagationException {
      return new DSPBuilderPortTypeValue(DSPBuilderType.join(type, t.get())) ;
   }

   public Value<DSPBuilderPortType> meet(Value<DSPBuilderPortType> t , Block b)  throws PropagationException {
      return new DSPBuilderPortTypeValue(DSPBuilderType.meet(type, t.get())) ;
   }
}
