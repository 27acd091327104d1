package com.galrotor.manager.notification.service.client;

import com.galrotor.manager.notification.exception.NotificationException;
import com.galrotor.manager.notification.service.client.datamodel.Argument;
import com.galrotor.manager.notification.service.client.datamodel.Fragment;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent;
import com.galrotor.manager.notification.service.client.datamodel.PlainText;
import com.galrotor.manager.security.datamodel.User;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Should be used to create Recipient and Message.
 * 
 */
public class NotificationHelper {

	public static NotificationHelper getInstance() {
		return new NotificationHelper();
	}
	
	/**
	 * A null input gives null. Null ids are skipped, which leaves null slots at the end of the
	 * array, so callers must tolerate nulls.
	 */
	public Recipient[] createRecipients(Long[] userIds) 
		throws NotificationException {
		Recipient[] recipients = null;
		if (userIds != null) {
			recipients = new Recipient[userIds.length];
			int counter = 0;
			for (Long userId : userIds) {
				if (userId != null) {
					recipients[counter++] = new Recipient(userId);
				}//end if
			}//end for
		}//end if
		
		return recipients;
	}
	
	/**
	 * Same rules as the id overload: null users are skipped and leave trailing null slots.
	 */
	public Recipient[] createRecipients(List<User> users) 
		throws NotificationException {
		Recipient[] recipients = null;
		if (users != null) {
			recipients = new Recipient[users.size()];
			int counter = 0;
			for (User usr : users) {
				if (usr != null) {
					recipients[counter++] = new Recipient(usr.getId());
				}//end if
			}//end for
		}//end if
		
		return recipients;
	}
	
	/**
	 * Create MessageContent to be delivered as Alert or Notice.
	 * @param headerPlainText	Plain text resource bundle string for Message header
	 * @param headerArguments	Additional arguments for Message header section if applicable. Can be any Argument or Fragment
	 * @param bodyPlainText		Plain text resource bundle string for Message body
	 * @param bodyArguments		Additional arguments for Message body section if applicable. Can be any Argument or Fragment
	 * @return MessageContent instance.
	 */
	public MessageContent createMessage(String headerPlainText, Argument[] headerArguments, 
		String bodyPlainText, Argument[]  bodyArguments) 
		throws NotificationException {
		
		return createMessage(null, headerPlainText, headerArguments, bodyPlainText, bodyArguments);
	}
	
	/**
	 * Create locale specific  message content to be delivered as Alert or Notice.
	 * 
	 * If locale is provided, arguments that are not fragments are localized to it.
	 * Otherwise, their plain text is used.  
	 *  
	 * @param locale Locale for message content.
	 * @param headerPlainTextStr	Plain text resource bundle string for Message header; must not be blank.
	 * @param headerArguments	Additional arguments for Message header section if applicable. Can be any Argument or Fragment.
	 * @param bodyPlainTextStr		Plain text resource bundle string for Message body.
	 * @param bodyArguments		Additional arguments for Message body section if applicable. Can be any Argument or Fragment.
	 * @return Locale specific MessageContent instance.
	 */
	public MessageContent createMessage(Locale locale, String headerPlainTextStr, Argument[] headerArguments, 
			String bodyPlainTextStr, Argument[] bodyArguments) 
			throws NotificationException {
		
		// Only the header is required; a null body simply produces an empty body section.
		if(StringUtils.isBlank(headerPlainTextStr)) {
			throw new RuntimeException("Blank plain text resource bundle string not allowed for message content");
		}
		
		MessageContent mc = createEmptyMessageContent();
		
		// parse the strings
		parse(mc, locale, MessageContent.Section.HEADER, headerPlainTextStr, headerArguments);
		parse(mc, locale, MessageContent.Section.BODY, bodyPlainTextStr, bodyArguments);
		
		return mc;
	}
	
	/**
	 * Parses the string and builds the MessageContent
	 */
	private void parse(MessageContent mc, Locale loc, MessageContent.Section s, String message, Argument[] arguments)
	{
		// Walks each {n} placeholder in order, appending the literal text before it and then the
		// argument's fragment. For example "Hi {0}!" with one argument gives "Hi ", the argument,
		// "!".
		String msg = message;
		int currentIndex = 0;
		
		if(msg != null)
		{
			// With no arguments the whole string, braces included, goes in as a single plain text.
			if(arguments != null)
			{
				RbMessageParser	rbmp = new RbMessageParser(message);
				
				while(rbmp.getNextArgumentNum() != -1)
				{
					// A placeholder whose number is past the end of the array is skipped.
					// currentIndex does not move, so its text, braces included, goes out with the
					// next literal run.
					if(rbmp.getArgumentNum() < arguments.length)
					{
						//Add to MessageContent
						
						// first add normal text before the argument
						if(currentIndex < rbmp.getArgumentStartLocation())
							mc.addFragment(s, new PlainText(msg.substring(currentIndex, rbmp.getArgumentStartLocation())));
						
						// now add the argument
						if(arguments[rbmp.getArgumentNum()] != null)
						{
							if(arguments[rbmp.getArgumentNum()] instanceof Fragment)
							{
								// it is a fragment
								mc.addFragment(s, (Fragment) arguments[rbmp.getArgumentNum()]);
							}
							else
							{
								// it is not a fragment. Create a plain text object with 
								// text representation of the object.
								String txtArgContent = arguments[rbmp.getArgumentNum()].getText();
								
								// A locale switches a non-fragment argument to its localized text;
								// without one the plain text is used.
								if(loc != null)
									txtArgContent = arguments[rbmp.getArgumentNum()].getLocalizedText(loc);
								
								mc.addFragment(s, new PlainText(txtArgContent));
							}
						}
						else
						{
							// add a plain text representing null
							mc.addFragment(s, new PlainText("null"));
						}
						
						// Moves past the closing brace so the brace is not copied as literal text.
						currentIndex = rbmp.getArgumentEndLocation() + 1;
					}
							
				}
			}
			
			// add normal text after last argument
			if(currentIndex < msg.length())
				mc.addFragment(s, new PlainText(msg.substring(currentIndex)));
		}
	}
	
	private MessageContent createEmptyMessageContent() {
		return (new MessageContent());
	}

}//end class
