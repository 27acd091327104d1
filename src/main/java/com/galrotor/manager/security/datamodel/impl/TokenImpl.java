/*
 * Holds a token id issued to a user for a destination application, with its creation date and an
 * int field iNative, as a serializable bean. It defines no equals or hashCode, so tokens compare
 * by object identity even when their token ids match.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.Token;
import java.io.Serializable;
import java.util.Date;

/**
 * A sign-on token issued to a user for an application.
 */
public class TokenImpl implements Token, Serializable {

	private static final long serialVersionUID = 1L;

	private String tokenId;
	private long userId;
	private Date createDate;
	private long destApp;
	private int iNative = 0;

	public TokenImpl() {
	}

	/**
	 * Takes no iNative argument, so that field keeps its initial 0.
	 */
	public TokenImpl(String tokenId, long userId, Date createDate, long destApp) {
		this.tokenId = tokenId;
		this.userId = userId;
		this.createDate = createDate;
		this.destApp = destApp;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public long getDestApp() {
		return destApp;
	}

	public void setDestApp(long destApp) {
		this.destApp = destApp;
	}

	public int getINative() {
		return iNative;
	}

	public void setINative(int iNative) {
		this.iNative = iNative;
	}


}
