/*
 * Bundles a list of DSNInfo entries, a ListenerInfoResponse and two strings into one value object;
 * the constructor sets all four fields, and the accessors read or replace each one independently.
 */
package com.galrotor.manager.api.rest.vo;

import java.util.List;

public class ConfigurationInfo {
	
	List<DSNInfo> DSNlist;
	ListenerInfoResponse listenerInfoList;
	String configPath;

	String productUrl;
	
	/**
	 * No no-argument constructor is declared, so every instance starts from all four supplied
	 * values, any of which may be null.
	 */
	public ConfigurationInfo(List<DSNInfo> dSNlist, ListenerInfoResponse listenerInfoList, String configPath, String productUrl) {
		super();
		DSNlist = dSNlist;
		this.listenerInfoList = listenerInfoList;
		this.configPath = configPath;
		this.productUrl = productUrl;
	}
	
	public String getProductUrl() {
		return productUrl;
	}
	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}
	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<DSNInfo> getDSNlist() {
		return DSNlist;
	}
	public void setDSNlist(List<DSNInfo> dSNlist) {
		DSNlist = dSNlist;
	}
	public ListenerInfoResponse getListenerInfoList() {
		return listenerInfoList;
	}
	public void setListenerInfoList(ListenerInfoResponse listenerInfoList) {
		this.listenerInfoList = listenerInfoList;
	}
	public String getConfigPath() {
		return configPath;
	}
	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

}
