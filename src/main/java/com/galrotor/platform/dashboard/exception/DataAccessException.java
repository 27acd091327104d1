package com.galrotor.platform.dashboard.exception;

import com.galrotor.afc.exceptions.BaseCheckedException;

/** 
 * Business wrapper Exception holding all data access related Exceptions.
 * 
 */
public class DataAccessException extends BaseCheckedException {}
