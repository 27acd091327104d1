package com.galrotor.platform.dashboard.datamodel.impl;

import com.galrotor.manager.security.datamodel.impl.AuditableImpl;

import java.util.Date;

/**
 * Audited data for an iframe portlet. It holds the page address, how the page is reached and
 * signed into, and its archive state. Fields default to null, and the long fields to zero, until
 * set.
 */
public class IframePortletDetails extends AuditableImpl {

	private static final long serialVersionUID = 4653786705101946988L;

	/**
	 * Empty constructor that leaves every field unset, for code that fills the object through its
	 * setters.
	 */
	public IframePortletDetails() {

	}

	/**
	 * @param sourceUrl
	 * @param relativePathtoContext
	 * @param authentication
	 * @param authenticationType
	 * @param formSubmitMethod
	 * @param userName
	 * @param password
	 * @param hiddenVariables
	 * @param archieve
	 * @param archieveDate
	 * @param archieveName
	 * @param archieveby
	 * @param updateBy
	 */
	public IframePortletDetails(String sourceUrl,
			Integer relativePathtoContext, Integer authentication,
			Integer authenticationType, Integer formSubmitMethod,
			String userName, String password, String hiddenVariables,
			Integer archieve, Date archieveDate, Date archieveName,
			long archieveby, long updateBy) {
		// Each argument is copied to its field in order. The authentication argument goes to the
		// field named authenticate, and archieveby goes to archieveBy.
		this.sourceUrl = sourceUrl;
		this.relativePathtoContext = relativePathtoContext;
		this.authenticate = authentication;
		this.authenticationType = authenticationType;
		this.formSubmitMethod = formSubmitMethod;
		this.userName = userName;
		this.password = password;
		this.hiddenVariables = hiddenVariables;
		this.archieve = archieve;
		this.archieveDate = archieveDate;
		// archieveName is a Date, the same type as archieveDate, so callers must pass a date here
		// and not a text name.
		this.archieveName = archieveName;
		this.archieveBy = archieveby;
		this.updateBy = updateBy;
	}

	private String sourceUrl;

	private Integer relativePathtoContext;

	private Integer authenticate;

	private Integer authenticationType;

	private Integer formSubmitMethod;

	private String userName;

	private String password;

	private String hiddenVariables;

	/**
	 * htmlAttributes is the only field this constructor does not set. It stays null until
	 * setHtmlAttributes is called.
	 */
	private String htmlAttributes;

	private Integer archieve;

	private Date archieveDate;

	private Date archieveName;

	/**
	 * Primitive long, so it can never be null. An unset value reads as zero.
	 */
	private long archieveBy;

	private long updateBy;

	/**
	 * @return the htmlAttributes
	 */
	public String getHtmlAttributes() {
		return htmlAttributes;
	}

	/**
	 * @param htmlAttributes
	 *            the htmlAttributes to set
	 */
	public void setHtmlAttributes(String htmlAttributes) {
		this.htmlAttributes = htmlAttributes;
	}

	/**
	 * @return the sourceUrl
	 */
	public String getSourceUrl() {
		return sourceUrl;
	}

	/**
	 * @param sourceUrl
	 *            the sourceUrl to set
	 */
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	/**
	 * @return the relativePathtoContext
	 */
	public Integer getRelativePathtoContext() {
		return relativePathtoContext;
	}

	/**
	 * @param relativePathtoContext
	 *            the relativePathtoContext to set
	 */
	public void setRelativePathtoContext(Integer relativePathtoContext) {
		this.relativePathtoContext = relativePathtoContext;
	}

	/**
	 * @return the authenticate
	 */
	public Integer getAuthenticate() {
		return authenticate;
	}

	/**
	 * @param authenticate
	 *            the authenticate to set
	 */
	public void setAuthenticate(Integer authenticate) {
		this.authenticate = authenticate;
	}

	/**
	 * @return the authenticationType
	 */
	public Integer getAuthenticationType() {
		return authenticationType;
	}

	/**
	 * @param authenticationType
	 *            the authenticationType to set
	 */
	public void setAuthenticationType(Integer authenticationType) {
		this.authenticationType = authenticationType;
	}

	/**
	 * @return the formSubmitMethod
	 */
	public Integer getFormSubmitMethod() {
		return formSubmitMethod;
	}

	/**
	 * @param formSubmitMethod
	 *            the formSubmitMethod to set
	 */
	public void setFormSubmitMethod(Integer formSubmitMethod) {
		this.formSubmitMethod = formSubmitMethod;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the hiddenVariables
	 */
	public String getHiddenVariables() {
		return hiddenVariables;
	}

	/**
	 * @param hiddenVariables
	 *            the hiddenVariables to set
	 */
	public void setHiddenVariables(String hiddenVariables) {
		this.hiddenVariables = hiddenVariables;
	}

	/**
	 * Returns null when no archive flag has been set, because the field is an Integer.
	 */
	public Integer getArchieve() {
		return archieve;
	}

	public void setArchieve(Integer archieve) {
		this.archieve = archieve;
	}

	/**
	 * @return the archieveDate
	 */
	public Date getArchieveDate() {
		return archieveDate;
	}

	/**
	 * @param archieveDate
	 *            the archieveDate to set
	 */
	public void setArchieveDate(Date archieveDate) {
		this.archieveDate = archieveDate;
	}

	/**
	 * @return the archieveName
	 */
	public Date getArchieveName() {
		return archieveName;
	}

	/**
	 * @param archieveName
	 *            the archieveName to set
	 */
	public void setArchieveName(Date archieveName) {
		this.archieveName = archieveName;
	}

	/**
	 * @return the archieveBy
	 */
	public long getArchieveBy() {
		return archieveBy;
	}

	/**
	 * @param archieveby
	 *            the archieveBy to set
	 */
	public void setArchieveBy(long archieveby) {
		this.archieveBy = archieveby;
	}

	/**
	 * @return the updateBy
	 */
	@Override
	public long getUpdateBy() {
		return updateBy;
	}

	/**
	 * @param updateBy
	 *            the updateBy to set
	 */
	@Override
	public void setUpdateBy(long updateBy) {
		this.updateBy = updateBy;
	}

}
