/*
 * Declares a message with a long id, a plain header and body, a markup version of each, and an int
 * severity. Alert and Notice both carry it.
 */
package com.galrotor.manager.notification.datamodel;

public interface NotificationMessage {
	
	long getId();

	public void setId(long id);

	public String getHeader();

	public void setHeader(String header);

	public String getBody();

	public void setBody(String body);

	public String getHeaderMarkup();
	
	public void setHeaderMarkup(String headerMarkup);
	
	public String getBodyMarkup();
	
	public void setBodyMarkup(String bodyMarkup);
	
	public int getSeverity();
	
	public void setSeverity(int severity);
	
}
