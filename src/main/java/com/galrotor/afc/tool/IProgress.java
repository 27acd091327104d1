package com.galrotor.afc.tool;

/**
 * This interface implements the progress user interface.
 */
public interface IProgress {
	// ***
	// *** Public methods
	// *** ///////////////////////////////////////////////////////////////////
	
	/**
	 * This method initialize the progress UI.
	 * 
	 * @param operation the name of the operation
	 */
	public void initialize(String operation);
	
	/**
	 * This method updates the progress UI with the following parameters.
	 * 
	 * @param operation the name of the operation
	 * @param step the name of the processing step
	 * @param currentStepProgress the number of steps completed for this step
	 */
	public void update(String operation, String step, int currentStepProgress);
	
	/**
	 * This method removes the progress UI.
	 * 
	 * @param message the message to include with the finish progress
	 */
	public void finish(String message);
}
