/*
 * Holds a token id, a user id, a creation Date and a destination app id. createInstance fills a
 * new instance from those four values, with trace and debug logging that keeps the token id out of
 * both messages.
 */
package com.galrotor.manager.web.auth.data;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class represents a Token within the Unified Security Model.
 *
 */
public class USMToken implements Serializable {

    private static final long serialVersionUID = 6851980973435204911L;

    //
    // Table column names
    public static final String COL_TOKEN_ID      = "token_id";
    public static final String COL_USER_ID       = "user_id";
    public static final String COL_CREATE_DATE   = "create_date";
    public static final String COL_DEST_APP      = "dest_app";

    //
    // Table name
    public static final String TABLE_NAME = "usm_token";
    
    //
    // Field length
    public static final int COL_TOKEN_ID_LENGTH = 128;

    protected String _tokenId;
    protected String _userId;
    /**
     * The setter stores the caller's Date object itself, so later changes to that Date show
     * through getCreateDate.
     */
    protected java.util.Date _createDate;
    protected String _destAppId;
    
    private static Logger logger = Logger.getLogger(USMToken.class);

    public String getTokenId() {
        return _tokenId;
    }
    
    public void setTokenId(String tokenId) {
        _tokenId = tokenId;
    }
    
    public String getUserId() {
        return _userId;
    }
    
    public void setUserId(String userId) {
        _userId = userId;
    }
    
    public void setCreateDate(java.util.Date createDate) {
        _createDate = createDate;
    }
    
    public java.util.Date getCreateDate() {
        return _createDate;
    }
    
    public void setDestApp(String destAppId) {
        _destAppId = destAppId;
    }
    
    public String getDestApp() {
        return _destAppId;
    }

    public static USMToken createInstance(String tokenId, String userId, Date createDate, String destAppId){
        // The level checks keep the message strings from being built when tracing or debug is off.
        // The token id argument is logged as a fixed mask.
        if (logger.isTraceEnabled()) {
        	// the token id is a credential and is not written to the log
        	logger.trace("Entering createInstance(" +
					"****" + ", " +
					userId + ", " +
					createDate + ", " +
					destAppId + ")...");
        }
        
        USMToken usmToken = new USMToken();
     
        usmToken.setTokenId(tokenId);
        usmToken.setUserId(userId);
        usmToken.setCreateDate(createDate);
        usmToken.setDestApp(destAppId);
        
        if (logger.isDebugEnabled()) {
        	// USMToken does not override toString, so this logs the class name and identity hash,
        	// which keeps the token id out of the log.
        	logger.debug("USMToken.createInstance(): usmToken: " + usmToken);
        }
        
        return usmToken;
    }
}
