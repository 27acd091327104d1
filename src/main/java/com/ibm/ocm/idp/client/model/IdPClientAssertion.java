/*
 * Adds the mapped user to the validated token fields of a parsed assertion. The constructor is
 * package-private, so instances come from this package, as in IdPClientAssertionManager.
 */
package com.ibm.ocm.idp.client.model;

import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.ibm.ocm.idp.client.util.IdPClientCommonUtil;

import java.sql.Timestamp;

public class IdPClientAssertion extends IdPClientToken {

	String mappedUser;

	IdPClientAssertion(String tokenId, String clientId, String forUserId, String spId, Timestamp lastAccessed,
			String mappedUser) throws IdPClientException {
		// The base constructor checks the five token fields first, so a bad token field is
		// reported before a missing mapped user.
		super(tokenId, clientId, forUserId, spId, lastAccessed);
		IdPClientCommonUtil.assertString(mappedUser, "IdPClientToken assertion error: NULL or EMPTY mapped user.");
		this.mappedUser = mappedUser;
	}

	public String getMappedUser() {
		return mappedUser;
	}

	@Override
	public String toString() {
		return String.format("IdPClientAssertion [mappedUser=%s, tokenId=%s, clientId=%s, forUserId=%s, spId=%s, lastAccessed=%s]",
				mappedUser, tokenId, clientId, forUserId, spId, lastAccessed);
	}
}
