/*
 * Checked exception signalling a failed evaluation, built from either a message or a wrapped
 * cause.
 */
package com.torrazo.etc.minieval;

public class MiniEvalException extends Exception
{
   public MiniEvalException(String msg)
   {
      super(msg);
   }
   
   public MiniEvalException(Throwable cause)
   {
      super(cause);
   }
}
