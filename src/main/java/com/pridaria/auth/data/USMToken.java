package com.pridaria.auth.data;

import java.util.HashMap;

/**
 * This class represents a token in usm_token table.
 * <br>Each property of this class corresponds to a field of the USMToken table in the database.
 */
public class USMToken {
	// constants for object attributes

	/** table column constant */
	public static final String COL_TOKEN_ID = "token_id";
	/** table column constant */
	public static final String COL_USER_ID = "user_id";
	/** table column constant */
	public static final String COL_CREATE_DATE = "create_date";
	/** table column constant */
	public static final String COL_DEST_APP = "dest_app";
	/** table constant */
	public static final String TABLE_NAME = "usm_token";

	/**The token value.*/
	protected String _tokenId;
	/**The User's Id which the token belongs to.*/
	protected String _userId;
	/**The token's create date.*/
	protected String _createDate;
	/**The information about the destination application.*/
	protected String _destApp;

	public USMToken() {
	}

	//-----------------------------------------------------------------------------------
	// Property setter/getter methods

	/**
	 * Returns the token value.
	 * @return the token value.
	 */
	public String getTokenId() {
		return _tokenId;
	}

	/**
	 * Sets the token value.
	 * @param tokenId The token value.
	 */
	public void setTokenId(String tokenId) {
		this._tokenId = tokenId;
	}

	/**
	 * Returns the User Id which the token belongs to.
	 * @return the User's Id which the token belongs to.
	 */
	public String getUserId() {
		return _userId;
	}

	/**
	 * Sets the User Id which the token belongs to.
	 * @param userId The User's Id which the token belongs to.
	 */
	public void setUserId(String userId) {
		this._userId = userId;
	}

	/**
	 * Sets the Token create date.
	 * @param createDate The create date of the token.
	 */
	public void setCreateDate(String createDate) {
		this._createDate = createDate;
	}

	/**
	 * Returns the token's create date.
	 * @return the token's create date.
	 */
	public String getCreateDate() {
		return _createDate;
	}

	/**
	 * Sets the Destination Application for the token.
	 * @param destApp the Destination Application for the token.
	 */
	public void setDestApp(String destApp) {
		this._destApp = destApp;
	}

	/**
	 * Returns the Destination Application for the token.
	 * @return the Destination Application for the token.
	 */
	public String getDestApp() {
		return _destApp;
	}

	/**
	 * Used for creating a token object.
	 * @param valueMap A map that contains the table fields as keys and their values
	 * @return the Token object just created, or null if the map is null or empty.
	 */
	public static com.pridaria.auth.data.USMToken createInstance(HashMap valueMap) {
		// A null or empty map yields null rather than an empty token, so callers must check the
		// result before use.
		if (valueMap == null || valueMap.size() == 0) {
			return null;
		}

		// Keys missing from the map leave the matching property null. A value that is not a String
		// fails here with a ClassCastException.
		com.pridaria.auth.data.USMToken res = new com.pridaria.auth.data.USMToken();
		res.setTokenId((String) valueMap.get(COL_TOKEN_ID));
		res.setUserId((String) valueMap.get(COL_USER_ID));
		res.setCreateDate((String) valueMap.get(COL_CREATE_DATE));
		res.setDestApp((String) valueMap.get(COL_DEST_APP));

		// The token's create date stays the string form held in the map; nothing here parses or
		// checks it.
		return res;
	}
}
