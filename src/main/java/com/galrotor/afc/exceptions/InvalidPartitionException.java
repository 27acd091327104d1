/*
 * Checked exception that carries a message, a cause or both, each constructor passing its
 * arguments unchanged to Exception.
 */
package com.galrotor.afc.exceptions;

public class InvalidPartitionException extends Exception
{
   private static final long serialVersionUID = 7L;

   public InvalidPartitionException(String msg)
   {
      super(msg);
   }

   public InvalidPartitionException(Throwable cause)
   {
      super(cause);
   }

   public InvalidPartitionException(String msg, Throwable cause)
   {
      super(msg, cause);
   }
}
