package com.galrotor.management.common.objectsecurity.objectmodel;

import java.io.Serializable;

/**
 * A simple DataObject class which is used as a carrier for namespace secured data objects
 * 
 *
 */
public class DataObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The id fields default to 0 and the tag defaults to an empty string, never null, unless
	 * setTag is given null.
	 */
	private long namespaceId = 0; 
	private long id = 0;
	private String tag = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public long getNamespaceId() {
		return namespaceId;
	}

	public void setNamespaceId(long namespaceId) {
		this.namespaceId = namespaceId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
}
