/*
 * Maps a delivery medium to a newly created formatter on each call: SUITE gets the HTML formatter,
 * EMAIL the mail formatter, and any other medium plain text.
 */
package com.galrotor.manager.notification.service.server.web;

import com.galrotor.manager.notification.service.client.Media;

public class MessageContentFormatterFactory {
	
	/**
	 * The holder class is initialized on the first getInstance call, which creates the single
	 * instance lazily, exactly once, under the JVM's class-initialization locking.
	 */
	private static class InitOnDemandHolder {
		static MessageContentFormatterFactory instance = new MessageContentFormatterFactory();
	}

	public static MessageContentFormatterFactory getInstance() {
		return InitOnDemandHolder.instance;
	}
	
	public MessageContentFormatter createDefaultFormatter()
	{
		return new PlainTextMessageContentFormatter();
	}
	
	public MessageContentFormatter createFormatter(Media m)
	{
		MessageContentFormatter formatter = null;
		// Switching on a null medium throws NullPointerException rather than reaching the default
		// branch.
		switch(m)
		{
		case SUITE:
			formatter = new HTMLMessageContentFormatter();
			break;
		case EMAIL:
			formatter = new MailMessageContentFormatter();
			break;
		default: //Fall back to plain text
			formatter = createDefaultFormatter();
			break;
		}
		return formatter;		
	}

}
