/*
 * Checked exception that carries a message, a cause or both, each constructor passing its
 * arguments unchanged to Exception.
 */
package com.galrotor.afc.exceptions;

public class MultiplePartitionsException extends Exception
{
   private static final long serialVersionUID = 7L;

   public MultiplePartitionsException(String msg)
   {
      super(msg);
   }

   public MultiplePartitionsException(Throwable cause)
   {
      super(cause);
   }

   public MultiplePartitionsException(String msg, Throwable cause)
   {
      super(msg, cause);
   }
}
