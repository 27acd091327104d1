/*
 * Contract for rendering a MessageContent's header and body to strings separately, so that each
 * implementation can choose plain text or HTML per section.
 */
package com.galrotor.manager.notification.service.server.web;

import com.galrotor.manager.notification.service.client.datamodel.MessageContent;

public interface MessageContentFormatter {
	public String formatHeader(MessageContent content);
	
	public String formatBody(MessageContent content);
}
