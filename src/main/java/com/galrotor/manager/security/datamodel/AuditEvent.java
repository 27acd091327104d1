package com.galrotor.manager.security.datamodel;

import java.util.Date;

/**
 * This is an audit record. The partition is a boxed Long and may be null, while the other numeric
 * fields are primitives.
 */
public interface AuditEvent {

	/**
	 * @return the  id.
	 */
	public long getId();

	/**
	 * @param auditEventId Sets the id.
	 */
	public void setId(long auditEventId);
	
	/**
	 * @return the event.
	 */
	public String getEvent();

	/**
	 * @param event Sets the event.
	 */
	public void setEvent(String event);

	/**
	 * @return the description.
	 */
	public String getDescription();

	/**
	 * @param description Sets the description.
	 */
	public void setDescription(String description);

	/**
	 * @return the details.
	 */
	public String getDetails();

	/**
	 * @param details Sets the details.
	 */
	public void setDetails(String details);

	/**
	 * @return the type.
	 */
	public int getType();

	/**
	 * @param type Sets the type.
	 */
	public void setType(int type);

	/**
	 * @return the hostname.
	 */
	public String getHostName();

	/**
	 * @param hostName Sets the hostname.
	 */
	public void setHostName(String hostName);
	/**
	 * @return the browser name.
	 */
	public String getBrowser();

	/**
	 * @param browser Sets the browser name.
	 */
	public void setBrowser(String browser);

	/**
	 * @return the request.
	 */
	public String getRequest();

	/**
	 * @param request Sets the request.
	 */
	public void setRequest(String request);

	/**
	 * @return the user name.
	 */
	public String getUserName();

	/**
	 * @param userName Sets the userName.
	 */
	public void setUserName(String userName);

	/**
	 * @return the date.
	 */
	public Date getDate();

	/**
	 * @param date Sets the date.
	 */
	public void setDate(Date date);

	  /**
	   * Gets the severity.
	   * @return a string that details the severity
	   * such as info, error, debug etc.
	   */
	  public String getSeverity();

	  /**
	   * Sets the severity.
	   * @param severity
	   */
	  public void setSeverity(String severity);
	/**
	 * A null partition is allowed here, unlike the primitive ids elsewhere on this record.
	 */
	public void setPartition(Long partition);
	public Long getPartition();
}
