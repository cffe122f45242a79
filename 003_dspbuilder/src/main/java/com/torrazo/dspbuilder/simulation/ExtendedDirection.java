/*
 * Labels port directions with the strings "in", "out" and "extra" and converts them to and from
 * IPort.Direction, where only the input and output values have a counterpart.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.entityinterfaces.IPort;

/**
 * The extended direction enumeration.
 * Extends the IPort.Direction enumeration.
 */
public enum ExtendedDirection
{
   INPORT("in"),
   OUTPORT("out"),
   EXTRAPORT("extra");

   private final String name;

   ExtendedDirection(String name)
   {
      this.name = name;
   }

   /**
    * Returns the short label, so INPORT prints as "in" and not "INPORT".
    */
   @Override
   public String toString()
   {
      return name;
   }

   /**
    * EXTRAPORT has no IPort.Direction, so it reaches the default branch and throws an Error.
    */
   public IPort.Direction toDirection()
   {
      switch (this)
      {
         case INPORT:
            return IPort.Direction.Input;
         case OUTPORT:
            return IPort.Direction.Output;
         default:
            throw new Error("Cannot convert an ExtendedDirection 'extra' to a Direction");
      }
   }

   /**
    * Any direction other than Input or Output throws an Error, and a null argument fails in the
    * switch with a NullPointerException.
    */
   public static ExtendedDirection valueOf(IPort.Direction direction)
   {
      switch (direction)
      {
         case Input:
            return INPORT;
         case Output:
            return OUTPORT;
         default:
            throw new Error("Cannot convert an Direction 'bidir' to an ExtendedDirection");
      }
   }
}
