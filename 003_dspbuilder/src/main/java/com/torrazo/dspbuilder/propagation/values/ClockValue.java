/*
 * Merges clock names during propagation. A null value stands for a clock not yet known and yields
 * to the other operand. Two equal names keep this instance. Two different non-null names throw a
 * PropagationException that carries the given Block.
 */
package com.torrazo.dspbuilder.propagation.values;

import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.simulation.Block;

public class ClockValue implements Value<String> {
   private String value ;

    public ClockValue(String value) {
      this.value = value ;
    }

   public String get() {
      return value;
   }

   public Value<String> join(Value<String> t , Block b) throws PropagationException  {
      if ( value == null )
         return t ;
      else {
         if (  t.get() == null )
             return this ;
         else {
          // Only a mismatch between two non-null names reaches the exception; for example "clk"
          // against "clk" returns this, and "clk" against null also returns this.
          if ( value.equals(t.get()) )
             return this ;
          else
             throw new PropagationException("Two ports have different clocks " +t.get() +" and "+ value +", where they should have the same ",b) ;
         }
      }
   }

   /**
    * Applies the same null and equality rules as join, so both operators give the same result
    * here; only the exception message differs.
    */
   public Value<String> meet(Value<String> t, Block b) throws PropagationException {
       if ( value == null )
         return t ;
      else {
         if (  t.get() == null )
                return this ;
         else {
            if ( value.equals(t.get()) )
                return this ;
            else
                throw new PropagationException("Meet operator " ,b) ;
         }
      }
   }
}
