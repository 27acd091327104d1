package com.galrotor.manager.common.event;

/**
 * <code>Result</code> is what a <code>Listener</code> returns for an event it
 * handled: whether the handling succeeded, and a message about it.
 */
public class Result {

	/**
	 * 
	 * @param success	true if the listener handled the event successfully
	 * @param message	a message about the outcome; may be empty
	 */
	public Result(boolean success, String message){
		this.success = success;
		this.message = message;
	}
	
	public boolean isSuccess(){
		return success;
	}
	
	public String getMessage(){
		return message;
	}
	
	private boolean success;
	
	private String message;

}
