/*
 * Holds the identifiers and last-access time of an IdP token, validated once in the
 * package-private constructor and then only read through getters. Fields have package visibility,
 * so the assertion subclass reads them directly in its toString.
 */
package com.ibm.ocm.idp.client.model;

import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.ibm.ocm.idp.client.util.IdPClientCommonUtil;

import java.sql.Timestamp;

public class IdPClientToken {

	String tokenId;
	String clientId;
	String forUserId;
	String spId;
	Timestamp lastAccessed;

	/**
	 * Checks run in field order and the first failure throws, so the message names only the first
	 * bad field, and no field is assigned unless every check passes.
	 */
	IdPClientToken(String tokenId, String clientId, String forUserId, String spId, Timestamp lastAccessed) throws IdPClientException {
		IdPClientCommonUtil.assertString(tokenId, "IdPClientToken assertion error: NULL or EMPTY Token Id.");
		IdPClientCommonUtil.assertString(clientId, "IdPClientToken assertion error: NULL or EMPTY Client Id.");
		IdPClientCommonUtil.assertString(forUserId, "IdPClientToken assertion error: NULL or EMPTY For User Id.");
		IdPClientCommonUtil.assertString(spId, "IdPClientToken assertion error: NULL or EMPTY SP Id.");
		// This null check has to come before lastAccessed.toString() below, which would otherwise
		// throw NullPointerException instead of the IdPClientException callers expect.
		if (null == lastAccessed) {
			throw new IdPClientException("IdPClientToken assertion error: NULL Last Accessed Timestamp.");
		}
		IdPClientCommonUtil.assertString(lastAccessed.toString(), "IdPClientToken assertion error: EMPTY Last Accessed Timestamp value.");
		this.tokenId = tokenId;
		this.clientId = clientId;
		this.forUserId = forUserId;
		this.spId = spId;
		this.lastAccessed = lastAccessed;
	}

	public String getTokenId() {
		return tokenId;
	}

	public Timestamp getLastAccessed() {
		return lastAccessed;
	}

	public String getClientId() {
		return clientId;
	}

	public String getForUserId() {
		return forUserId;
	}

	public String getSpId() {
		return spId;
	}

	@Override
	public String toString() {
		return String.format("IdPClientToken [tokenId=%s, clientId=%s, forUserId=%s, spId=%s, lastAccessed=%s]", tokenId, clientId,
				forUserId, spId, lastAccessed);
	}

}
