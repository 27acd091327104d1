package com.galrotor.afc.tool;

import com.galrotor.afc.pattern.Enum;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a typesafe enumeration for ProcessingStatusEnum.
 */
public final class ProcessingStatusEnum extends Enum {
	// ***
	// *** Private properties
	// *** ///////////////////////////////////////////////////////////////////

	/**
	 * Unique value required for serializing any classes derived from com.galrotor.afc.pattern.Enum.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * This is the current maximum ordinal. This value is used when creating new instances. It is expected that on
	 * every new instance the constructor will increment this value. Once initialization is complete the fields are not
	 * needed.
	 */
	private static int nextOrdinal = 0;

	/**
	 * This is the list of instances that are created. This value should be in the order in which they were created.
	 */
	private static List<ProcessingStatusEnum> instances = new ArrayList<ProcessingStatusEnum>();

	// ***
	// *** Public ProcessingStatusEnum constants
	// *** ///////////////////////////////////////////////////////////////////

	/** UNKNOWN processing status. */
	public static final ProcessingStatusEnum UNKNOWN = new ProcessingStatusEnum("UNKNOWN");
	/** SUCCESS processing status. */
	public static final ProcessingStatusEnum SUCCESS = new ProcessingStatusEnum("SUCCESS");
	/** WARNING processing status. */
	public static final ProcessingStatusEnum WARNING = new ProcessingStatusEnum("WARNING");
	/** FAILURE processing status. */
	public static final ProcessingStatusEnum FAILURE = new ProcessingStatusEnum("FAILURE");

	// ***
	// *** Public static methods
	// *** ///////////////////////////////////////////////////////////////////

	/**
	 * Returns the enum constants of this type in the order they were created. Returns a copy of the instance list.
	 *
	 * @return the array of ProcessingStatusEnum with their constructor call order preserved.
	 */
	public static ProcessingStatusEnum[] values() {
		// A new array is built on each call, so callers may change it without touching the
		// instance list.
		return instances.toArray(new ProcessingStatusEnum[instances.size()]);
	}

	/**
	 * Returns the ProcessingStatusEnum object with its name field matching the input String.
	 *
	 * @param name string to match ProcessingStatusEnum object with.
	 * @return the ProcessingStatusEnum object matching the name parameter
	 */
	public static ProcessingStatusEnum valueOf(String name) {
		// Lookup goes through values(), so only the four constants declared here can match.
		return (ProcessingStatusEnum) Enum.valueOfImpl(values(), name);
	}

	// ***
	// *** Private constructor methods
	// *** ///////////////////////////////////////////////////////////////////

	/**
	 * Private constructor - internal use only. Users cannot create their own ProcessingStatusEnum objects.
	 *
	 * @param name the ProcessingStatusEnum name
	 */
	private ProcessingStatusEnum(String name) {
		// Super
		super(name, nextOrdinal++);

		// Keep track of instances in order in which they were created.
		instances.add(this);
	}

	// ***
	// *** Protected methods
	// *** ///////////////////////////////////////////////////////////////////

	/*
	 * @see com.galrotor.afc.pattern.Enum#getInstances()
	 */
	@Override
	protected Enum[] getInstances() {
		// This delegates to values(), so the base class sees the same creation order as callers.
		return ProcessingStatusEnum.values();
	}
}
