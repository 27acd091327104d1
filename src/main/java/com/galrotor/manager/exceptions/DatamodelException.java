package com.galrotor.manager.exceptions;

import java.io.Serializable;

/**
 * <b>Description:</b>
 * <p>Domain model exception.</p>
 */
public class DatamodelException extends AMSCheckedException {

	/**
	 * Version id for serialization.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * Constructor.
	 * @param errorCodeEnum AMSExceptionEnum
	 */
	public DatamodelException(AMSExceptionEnum errorCodeEnum) {
		super(errorCodeEnum);
	}

	/**
	 * Constructor.
	 * @param errorCodeEnum AMSExceptionEnum
	 * @param arguments Serializable[]
	 */
	public DatamodelException(AMSExceptionEnum errorCodeEnum, Serializable [] arguments) {
		super(errorCodeEnum, arguments);
	}

	/**
	 * Constructor.
	 * @param errorCodeEnum AMSExceptionEnum
	 * @param cause Throwable
	 */
	public DatamodelException(AMSExceptionEnum errorCodeEnum, Throwable cause) {
		super(errorCodeEnum, cause);
	}

	/**
	 * Constructor.
	 * @param errorCodeEnum AMSExceptionEnum
	 * @param arguments Serializable[]
	 * @param cause Throwable
	 */
	public DatamodelException(AMSExceptionEnum errorCodeEnum, Serializable [] arguments, Throwable cause) {
		super(errorCodeEnum, arguments, cause);
	}

	/**
	 * This method creates a NAMENOTFOUND exception.
	 * @param name Name of the object.
	 * @return DatamodelException The new exception.
	 */
	public static DatamodelException nameNotFound(String name) {

		// A null name is shown as the literal "(null)", so the message always has its single
		// argument.
		Serializable[] parms = {"(null)"};
		if (name != null) parms[0] = name;

		return new DatamodelException(AMSExceptionEnum.MODEL_NAMENOTFOUND, parms);

	}

}
