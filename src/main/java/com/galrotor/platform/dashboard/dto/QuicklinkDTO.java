package com.galrotor.platform.dashboard.dto;

import java.io.Serializable;

/**
 * One quick link of a quicklinks portlet: its name, the configuration category it is read from,
 * its URL and the name of the application it opens.
 */
public class QuicklinkDTO implements Serializable {

	private static final long serialVersionUID = 6105728736201164417L;

	private String name;
	private String category;
	private String url;
	private String appName;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

}
