/*
 * Renders both header and body as plain text, keeping link captions and dropping their URLs. It is
 * the factory's fallback for media other than SUITE and EMAIL.
 */
package com.galrotor.manager.notification.service.server.web;

import com.galrotor.manager.notification.service.client.datamodel.MessageContent;

public class PlainTextMessageContentFormatter extends AbstractMessageContentFormatter 
	implements
		MessageContentFormatter {

	
	public String formatHeader(MessageContent content) {
		return getSectionAsPlainText(content, MessageContent.Section.HEADER);
	}

	
	public String formatBody(MessageContent content) {
		return getSectionAsPlainText(content, MessageContent.Section.BODY);
	}

}
