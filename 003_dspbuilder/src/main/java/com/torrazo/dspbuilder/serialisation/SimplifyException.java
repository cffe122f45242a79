package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderException;

/**
 * Base type for all exceptions thrown in the process of translating the MDL into
 * a simpler model topology
 */
public class SimplifyException extends DSPBuilderException
{
   /**
    * A fixed serialVersionUID keeps the serialised form stable when the class is recompiled.
    */
   private static final long serialVersionUID = 4319130530283496022L;

   public SimplifyException( String msg)
   {
      super( msg );
   }

   public SimplifyException( Throwable e)
   {
      super( e );
   }
}
