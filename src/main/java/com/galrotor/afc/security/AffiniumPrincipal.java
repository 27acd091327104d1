/*
 * Wraps a user name as a Principal. Equality and the hash come only from that name, so two
 * principals built from the same name count as one in sets and maps.
 */
package com.galrotor.afc.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal naming the user that a login module or the sign-on filter authenticated.
 */
public class AffiniumPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 7L;

	private final String _name;

	public AffiniumPrincipal(String name) {
		// A null name is refused here, which lets equals and hashCode use the name without
		// checking for null.
		if (name == null) {
			throw new NullPointerException("illegal null input");
		}
		this._name = name;
	}

	public String getName() {
		return _name;
	}

	public String toString() {
		return "AffiniumPrincipal:  " + this._name;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof AffiniumPrincipal))
			return false;
		return this._name.equals(((AffiniumPrincipal) o)._name);
	}

	public int hashCode() {
		return _name.hashCode();
	}
}
