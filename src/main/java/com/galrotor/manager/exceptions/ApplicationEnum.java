package com.galrotor.manager.exceptions;

import com.galrotor.manager.pattern.Enum;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the set of applications.
 */
public final class ApplicationEnum extends Enum {

	private static final long serialVersionUID = 7L;
	private static int _nextOrdinal = 0;

	/**
	 * Registry of every constant in declaration order; the constructor appends each one, so
	 * values() reflects exactly the static fields created so far.
	 */
	private static List<ApplicationEnum> _instances = new ArrayList<ApplicationEnum>();

	/**
	 * Returns an array containing the constants of this enum type, in the
	 * order they're declared.
	 *
	 * @return an array containing the constants of this enum type, in the
	 *     order they're declared.
	 */
	public static ApplicationEnum[] values() {
		return _instances.toArray(new ApplicationEnum[_instances.size()]);
	}

	/**
	 * Returns the enum constant of this type with the specified name.
	 * The string parameter must exactly match an identifier used to declare an enum constant
	 * in this type.
	 *
	 * @param name - the name of the enum constant to be returned.
	 * @return the enum constant with the specified name.
	 */
	public static ApplicationEnum valueOf(String name) {
		return (ApplicationEnum) Enum.valueOfImpl(values(), name);
	}

	/**
	 * Constructor. ApplicationEnum names cannot contain a '-'.
	 *
	 * @param name of the ApplicationEnum
	 */
	protected ApplicationEnum(String name) {
		// The ordinal is taken before the name check, so a rejected name still consumes a number
		// and leaves a gap in the sequence.
		super(name, _nextOrdinal++);
		if (name.indexOf("-") > -1) {
			throw new IllegalArgumentException("ApplicationEnum names cannot contain '-'");
		}

		// Registration comes last, so a constructor that throws never leaves a half-built instance
		// in the list.
		_instances.add(this);
	}

	protected Enum[] getInstances() {
		return values();
	}

	/**
	 * Declaration order fixes the ordinals: AFCTEST gets 0, AFC 1, and so on up to REPORTS at 13.
	 * Reordering these lines renumbers every constant after the moved one.
	 */
	public static final ApplicationEnum AFCTEST = new ApplicationEnum("afctest");
	public static final ApplicationEnum AFC = new ApplicationEnum("afc");
	public static final ApplicationEnum DELIVER = new ApplicationEnum("deliver");
	public static final ApplicationEnum CAMPAIGN = new ApplicationEnum("cam");
	public static final ApplicationEnum INTERACT = new ApplicationEnum("int");
	public static final ApplicationEnum PLAN = new ApplicationEnum("plan");
	public static final ApplicationEnum MODEL = new ApplicationEnum("mod");
	public static final ApplicationEnum OPTIMIZE = new ApplicationEnum("aco");
	public static final ApplicationEnum LEADS = new ApplicationEnum("lea");
	public static final ApplicationEnum DELIVER_SMS = new ApplicationEnum("sms");
	public static final ApplicationEnum COLLABORATE = new ApplicationEnum("coll");
	public static final ApplicationEnum MANAGER = new ApplicationEnum("ams");
	public static final ApplicationEnum CCRider = new ApplicationEnum("ccRider");
	public static final ApplicationEnum REPORTS = new ApplicationEnum("rpt");
}
