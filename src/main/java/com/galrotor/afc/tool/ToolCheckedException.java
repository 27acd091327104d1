package com.galrotor.afc.tool;

import com.galrotor.afc.exceptions.ErrorCodeEnum;
import com.galrotor.afc.exceptions.FrameworkCheckedException;

/**
 * The base application exception class for the tools.
 */
public class ToolCheckedException extends FrameworkCheckedException {
	// ***
	// *** Private properties
	// *** ///////////////////////////////////////////////////////////////////

	/** Unique serializable value. */
	private static final long serialVersionUID = 7L;

	// ***
	// *** Constructor methods
	// *** ///////////////////////////////////////////////////////////////////

	/**
	 * Constructor with only ErrorCodeEnum object. It is not recommended to use this contructor.
	 *
	 * @see FrameworkCheckedException#FrameworkCheckedException(ErrorCodeEnum)
	 *
	 * @param errorCodeEnum the ErrorCodeEnum object the creater wants to create the exception with.
	 */
	public ToolCheckedException(ErrorCodeEnum errorCodeEnum) {
		// This passes straight to the framework base class; the other constructors below do the
		// same with their extra arguments.
		super(errorCodeEnum);
	}

	/**
	 * Constructor with an ErrorCodeEnum Object and a set of arguments. Use this constructor when the ErrorCodeEnum
	 * object contains an end message that needs to be combined with variables pertaining to the exception.
	 *
	 * @see FrameworkCheckedException#FrameworkCheckedException(ErrorCodeEnum, Object[])
	 *
	 * @param errorCodeEnum the ErrorCodeEnum object the creater wants to create the exception with.
	 * @param arguments the arguments to combine with the ErrorCodeEnum end message.
	 */
	public ToolCheckedException(ErrorCodeEnum errorCodeEnum, Object[] arguments) {
		// The arguments are handed on unchanged for combining with the error code's end message.
		super(errorCodeEnum, arguments);
	}

	/**
	 * Constructor which allows for nesting of previous exceptions (nested exceptions). It is not recommended to use
	 * this contructor.
	 *
	 * @see FrameworkCheckedException#FrameworkCheckedException(ErrorCodeEnum, Throwable)
	 *
	 * @param errorCodeEnum the ErrorCodeEnum object the creater wants to create the exception with
	 * @param cause the Throwable exception object that this exception wraps.
	 */
	public ToolCheckedException(ErrorCodeEnum errorCodeEnum, Throwable cause) {
		// The cause is kept so the original exception stays reachable from this one.
		super(errorCodeEnum, cause);
	}

	/**
	 * Constructor which allows for nesting of previous exceptions (nested exceptions) and an ErrorCodeEnum object
	 * combined with a set of substitutes.
	 *
	 * @see FrameworkCheckedException#FrameworkCheckedException(ErrorCodeEnum, Object[], Throwable)
	 *
	 * @param errorCodeEnum the ErrorCodeEnum object the creator wants to create the exception with.
	 * @param arguments the arguments to combine with the ErrorCodeEnum end message.
	 * @param cause the cause of this exception.
	 */
	public ToolCheckedException(ErrorCodeEnum errorCodeEnum, Object[] arguments, Throwable cause) {
		// This is the most complete form; every other constructor here carries the same error code
		// to the base class.
		super(errorCodeEnum, arguments, cause);
	}
}
