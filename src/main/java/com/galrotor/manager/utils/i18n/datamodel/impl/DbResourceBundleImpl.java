package com.galrotor.manager.utils.i18n.datamodel.impl;

import com.galrotor.manager.utils.i18n.datamodel.DbResourceBundle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A resource bundle kept in the database: its name, locale, application and the text of its
 * properties.
 */
public class DbResourceBundleImpl implements DbResourceBundle, Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private Locale locale;
	private Integer application;
	private String bundleProperties;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Integer getApplication() {
		return application;
	}

	public void setApplication(Integer application) {
		this.application = application;
	}

	public String getBundleProperties() {
		return bundleProperties;
	}

	public void setBundleProperties(String bundleProperties) {
		this.bundleProperties = bundleProperties;
	}

	/**
	 * @return the properties text as a stream (UTF-8), or null
	 */
	public InputStream getBundlePropertiesAsStream() {
		if (bundleProperties == null) {
			return null;
		}
		return new ByteArrayInputStream(bundleProperties.getBytes(StandardCharsets.UTF_8));
	}
}
