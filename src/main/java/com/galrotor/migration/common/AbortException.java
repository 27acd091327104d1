/*
 * Checked exception for ending a stage run; BaseStage.runDriver catches it and reports the abort.
 */
package com.galrotor.migration.common;

public class AbortException extends Exception
{
	private static final long serialVersionUID = -296241442284432845L;

public AbortException()
  {
    super();
  }
  
  public AbortException(String message)
  {
    super(message);
  }
}
