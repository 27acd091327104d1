/*
 * Wraps the list of ListenerInfo entries together with a shared home path and a clustering flag in
 * one object, filled by its single constructor and changed through setters.
 */
package com.galrotor.manager.api.rest.vo;

import java.util.List;

public class ListenerInfoResponse {
	
	List<ListenerInfo> listenerInfo;
	String sharedHome;
	boolean isClusteringEnabled;
	
	public ListenerInfoResponse(List<ListenerInfo> listenerInfo, String sharedHome,boolean isClusteringEnabled) {
		super();
		this.listenerInfo = listenerInfo;
		this.sharedHome = sharedHome;
		this.isClusteringEnabled =isClusteringEnabled;
	}
	/**
	 * Hands back the stored list reference, not a copy.
	 */
	public List<ListenerInfo> getListenerInfo() {
		return listenerInfo;
	}
	public void setListenerInfo(List<ListenerInfo> listenerInfo) {
		this.listenerInfo = listenerInfo;
	}
	public String getSharedHome() {
		return sharedHome;
	}
	public void setSharedHome(String sharedHome) {
		this.sharedHome = sharedHome;
	}
	public boolean isClusteringEnabled() {
		return isClusteringEnabled;
	}
	public void setClusteringEnabled(boolean isClusteringEnabled) {
		this.isClusteringEnabled = isClusteringEnabled;
	}

}
