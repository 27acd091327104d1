package com.galrotor.afc.tool;

import com.galrotor.afc.exceptions.ErrorCodeEnum;

/**
 * This exception is thrown when the tool cannot continue processing.
 */
public class ToolProcessingException extends ToolCheckedException {
	// ***
	// *** Private properties
	// *** ///////////////////////////////////////////////////////////////////

	/** Unique serializable value. */
	private static final long serialVersionUID = 7L;

	// ***
	// *** Constructor methods
	// *** ///////////////////////////////////////////////////////////////////

	/**
	 * Constructor with only ErrorCodeEnum object.
	 *
	 * @param errorCodeEnum the ErrorCodeEnum object the creater wants to create the exception with.
	 */
	public ToolProcessingException(ErrorCodeEnum errorCodeEnum) {
		// Every constructor funnels into the three-argument form, filling the parts it lacks with
		// null.
		this(errorCodeEnum, null, null);
	}

	/**
	 * Constructor with an ErrorCodeEnum Object and a set of arguments.
	 *
	 * @param errorCodeEnum the ErrorCodeEnum object the creater wants to create the exception with.
	 * @param arguments the substitutes to combine with the ErrorCodeEnum end message.
	 */
	public ToolProcessingException(ErrorCodeEnum errorCodeEnum, Object[] arguments) {
		// Passes a null cause, so no exception is nested.
		this(errorCodeEnum, arguments, null);
	}

	/**
	 * Constructor which allows for nesting of previous exceptions (nested exceptions).
	 *
	 * @param errorCodeEnum the ErrorCodeEnum object the creater wants to create the exception with
	 * @param cause the Throwable exception object that this exception wraps.
	 */
	public ToolProcessingException(ErrorCodeEnum errorCodeEnum, Throwable cause) {
		// Passes null arguments, so the error code's end message is used without substitution.
		this(errorCodeEnum, null, cause);
	}

	/**
	 * Constructor which allows for nesting of previous exceptions (nested exceptions) and an ErrorCodeEnum object
	 * combined with a set of substitutes.
	 *
	 * @param errorCodeEnum the ErrorCodeEnum object the creator wants to create the exception with.
	 * @param arguments the arguments to combine with the ErrorCodeEnum end message.
	 * @param cause the cause of this exception.
	 */
	public ToolProcessingException(ErrorCodeEnum errorCodeEnum, Object[] arguments, Throwable cause) {
		// This is the only constructor that calls the superclass directly.
		super(errorCodeEnum, arguments, cause);
	}
}
