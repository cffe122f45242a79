/*
 * Merges fixed-point type descriptions during propagation, each made of a bwl count, a bwr count,
 * a signed flag and a port type. join takes the larger of each count and meet the smaller. Before
 * comparing, both reconcile a signed operand with an unsigned one by a one-bit adjustment. A null
 * on either side acts as unknown, and the other operand is returned unchanged. Neither method
 * modifies its operands or throws.
 */
package com.torrazo.dspbuilder.propagation.values;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.DSPBuilderType.DSPBuilderPortType;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.simulation.Block;

public class DSPBuilderTypeValue implements Value<DSPBuilderType> {
   private DSPBuilderType type ;

    public DSPBuilderTypeValue() {
       this.type = null;
   }

    public DSPBuilderTypeValue(DSPBuilderType type) {
       this.type = type ;
   }

   public DSPBuilderType get() {
      return type ;
   }
   
   public Value<DSPBuilderType> join(Value<DSPBuilderType> t , Block b)   {
      DSPBuilderType filter_out_type = t.get();
      
      // The null checks come first, so getBwl and isSigned are only called when both types are
      // non-null; null with null returns the other, null, operand.
      if ( type == null)
         return t ;
       else 
          if (filter_out_type==null)
              return this ;
          else {
                    int filter_out_bwl  = filter_out_type.getBwl();
                    int filter_in_bwl  = type.getBwl();
                    int filter_out_bwr  = filter_out_type.getBwr();
                    int filter_in_bwr  = type.getBwr();
                    // widen the unsigned side by one bit when the signedness differs
                    if (type.isSigned()) {
                        if (!filter_out_type.isSigned())
                            filter_out_bwl++;
                    } else if (filter_out_type.isSigned())
                        filter_in_bwl++;

                    // Worked example: this signed type with bwl 8 and bwr 4, joined with an
                    // unsigned type with bwl 8 and bwr 2, raises the unsigned side to 9, giving
                    // bwl max(8,9)=9 and bwr max(4,2)=4.
                    int filter_jo_bwl = Math.max(filter_in_bwl, filter_out_bwl) ;
                    int filter_jo_bwr = Math.max(filter_in_bwr, filter_out_bwr) ;

                    // The result is built only from the two counts and the joined port type; no
                    // signed flag is passed to the constructor.
                    DSPBuilderPortType so_join_type = DSPBuilderType.join(type.getType(), filter_out_type.getType()) ;
                    return new DSPBuilderTypeValue(new DSPBuilderType(filter_jo_bwl, filter_jo_bwr, so_join_type)) ;
            } // ELSE
    }

   public Value<DSPBuilderType> meet(Value<DSPBuilderType> t , Block b) {
      DSPBuilderType filter_out_type = t.get();
      
      if ( type == null)
         return t ;
      else 
          if (filter_out_type==null)
              return this ;
          else {
                    int filter_out_bwl  = filter_out_type.getBwl();
                    int filter_in_bwl  = type.getBwl();
                    int filter_out_bwr  = filter_out_type.getBwr();
                    int filter_in_bwr  = type.getBwr();
                    // narrow the signed side by one bit when the signedness differs
                    if (type.isSigned()) {
                        if (!filter_out_type.isSigned())
                            filter_in_bwl--;
                    } else if (filter_out_type.isSigned())
                        filter_out_bwl--;

                    int filter_mo_bwl = Math.min(filter_in_bwl, filter_out_bwl) ;
                    int filter_mo_bwr = Math.min(filter_in_bwr, filter_out_bwr) ;

                    // The port type is combined with DSPBuilderType.meet here, not join.
                    DSPBuilderPortType so_join_type = DSPBuilderType.meet(type.getType(), filter_out_type.getType()) ;
                    return new DSPBuilderTypeValue(new DSPBuilderType(filter_mo_bwl, filter_mo_bwr, so_join_type)) ;

                }
   }
   
}
