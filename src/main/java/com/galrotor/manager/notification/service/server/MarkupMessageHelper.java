/*
 * Converts between MessageContent, which holds plain-text and link fragments for a header and a
 * body section, and NotificationMessage, which stores each section as flat text plus optional XML
 * markup. Going out, the flat text is the fragments' text and captions joined in order, and the
 * markup records each fragment's start offset and length in that text, along with link targets,
 * applications and URLs. Coming back, those offsets cut the flat text into fragments again.
 * Offsets are counted in the currentIndex field, which is reset for each document, so one instance
 * must not build two documents at the same time.
 */
package com.galrotor.manager.notification.service.server;

import com.galrotor.management.exceptions.AMSParsingException;
import com.galrotor.management.util.XMLPool;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.notification.datamodel.NotificationMessage;
import com.galrotor.manager.notification.datamodel.impl.NotificationMessageImpl;
import com.galrotor.manager.notification.service.LinkTarget;
import com.galrotor.manager.notification.service.client.datamodel.Fragment;
import com.galrotor.manager.notification.service.client.datamodel.Link;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent.Section;
import com.galrotor.manager.notification.service.client.datamodel.PlainText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class MarkupMessageHelper {
	
	private String getHeaderText(MessageContent mc) {
		return extractText(mc, Section.HEADER);
	}
	
	/**
	 * Joins PlainText text and Link captions in fragment order, and other fragment types add
	 * nothing. A null content or fragment list gives an empty string. For example, "Hi " followed
	 * by a link captioned "docs" gives "Hi docs".
	 */
	private String extractText(MessageContent mc, Section s) {
		StringBuilder result = new StringBuilder();
		if (mc != null) {
			List<Fragment> fragments = mc.getFragments(s);
			if (fragments != null) {
				for (Fragment f : fragments) {
					if (f instanceof PlainText) {
						PlainText pt = (PlainText) f;
						result.append(pt.getText());
					}
					else if (f instanceof Link) {
						Link lk = (Link) f;
						result.append(lk.getCaption());
					}
				}
			}
		}
		return result.toString(); 
	}

	private String getBodyText(MessageContent mc) {
		return extractText(mc, Section.BODY);
	}
	
	/**
	 * Returns null when the section has no fragments or only PlainText ones, so plain messages
	 * carry no markup. Otherwise it returns the compact XML of the document, decoded as UTF-8.
	 */
	private String extractMarkup(MessageContent mc, Section s) {
		String result = null;
		if (mc != null) {
			List<Fragment> fragments = mc.getFragments(s);
			// build a jdom doc from the fragments in the message
			// and return its string representation
			String rootElementName = (s == Section.HEADER) ? HEADER_ELEMENT : BODY_ELEMENT;
			Document d = createDocument(fragments, rootElementName);
			if (d != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream(400);
				XMLOutputter outputter = new XMLOutputter(Format.getCompactFormat());
				// If writing fails, the error is only logged and whatever bytes were written are
				// still decoded.
				try {
					outputter.output(d, bos);
				} catch (Exception ex) {
					logger.error(ex);
				}
				try {
					result = bos.toString("UTF-8");
				} catch (UnsupportedEncodingException ex) {
					logger.error(ex);
				}
			}
		}
		return result;
	}	

	private String getBodyMarkup(MessageContent mc) {
		return extractMarkup(mc, Section.BODY);
	}
	
	private String getHeaderMarkup(MessageContent mc) {
		return extractMarkup(mc, Section.HEADER);
	}
	
	/**
	 * When mc is null, no setter is called on the new message.
	 */
	public NotificationMessage contentToMessage(MessageContent mc) {
		NotificationMessage nm = new NotificationMessageImpl();
		updateMessageFromContent(nm, mc);
		return nm;
		
	}
	
	/**
	 * Does nothing unless both arguments are non-null; otherwise header and body text and markup
	 * are all overwritten together.
	 */
	public void updateMessageFromContent(NotificationMessage nm, MessageContent mc) {
		if (nm != null && mc != null) {
			nm.setHeader(getHeaderText(mc));
			nm.setBody(getBodyText(mc));
			nm.setHeaderMarkup(getHeaderMarkup(mc));
			nm.setBodyMarkup(getBodyMarkup(mc));
		}	
	}

	/**
	 * If any start or length attribute is not an integer, the whole header and body text are each
	 * kept as one PlainText fragment instead.
	 */
	public MessageContent messageToContent(NotificationMessage nm) {
		MessageContent mc = new MessageContent();
		try
		{
			List<Fragment> headerFragments = getFragments(nm.getHeader(), nm.getHeaderMarkup(), HEADER_ELEMENT);
			List<Fragment> bodyFragments = getFragments(nm.getBody(), nm.getBodyMarkup(), BODY_ELEMENT);
			mc.setFragments(Section.HEADER, headerFragments);
			mc.setFragments(Section.BODY, bodyFragments);
		}
		catch (org.jdom.DataConversionException dce) {
			logger.warn(dce);
			logger.warn("unable to parse the markup for the message, treating as plain text");
			mc.addFragment(Section.HEADER, new PlainText(nm.getHeader()));
			mc.addFragment(Section.BODY, new PlainText(nm.getBody()));
		}
		return mc;
	}

	/**
	 * Returns null when the markup cannot be parsed; the error is only logged, and getFragments
	 * then treats the text as plain.
	 */
	private Document parseDocument(String docText)
	{
		byte[] data = null;
		try {
			data = docText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			logger.error(ex);
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		Document doc = null;
		try {
			doc = XMLPool.buildDocument(bis);
		}
		catch (AMSParsingException ex) {
			logger.error(ex);
		}
		return doc;
	}
	
	/**
	 * A null text gives an empty list. Blank or unparseable markup gives one PlainText holding the
	 * whole text. Parsed markup whose root is not named rootElementName gives an empty list.
	 */
	private List<Fragment> getFragments(String text, String markup, String rootElementName) throws DataConversionException {
		List<Fragment> result = new ArrayList<Fragment>();
		if (text != null) {
			Document markupDoc = StringUtils.isNotBlank(markup) ? parseDocument(markup) : null;
			if (markupDoc != null) {
				Element rootElement = markupDoc.getRootElement();
				if (rootElement.getName().equals(rootElementName)) {
					result.addAll(extractFragmentList(text, rootElement.getChildren()));
				}
			}
			else {
				result.add(new PlainText(text));
			}
		}
		return result;
	}
	
	/**
	 * Each txt or ln child cuts its text from start to start+length of the flat text. For the text
	 * "Hi docs", start=3 and length=4 give "docs". Offsets must lie inside the text, or substring
	 * throws.
	 */
	private List<Fragment> extractFragmentList(String text, List<Element> elemList) throws DataConversionException {
		List<Fragment> result = new ArrayList<Fragment>();
		if (elemList != null) {
			for (Element e : elemList) {
				Fragment f = null;
				if (TEXT_ELEMENT.equals(e.getName())) {					
					int start = e.getAttribute(START_INDEX_ATTR).getIntValue();
					int length = e.getAttribute(LENGTH_ATTR).getIntValue();
					f = new PlainText(text.substring(start, start + length));
				}
				else if (LINK_ELEMENT.equals(e.getName())) {
		        	String caption = "";
		        	String url = "";
		        	LinkTarget target = null;
		        	ApplicationEnum application = null;
		        	int start = e.getAttribute(START_INDEX_ATTR).getIntValue();
		        	int length = e.getAttribute(LENGTH_ATTR).getIntValue();
		        	caption = text.substring(start, start + length);
		        	
		        	// Target and application are looked up by enum constant name, so the stored
		        	// strings must match constant names exactly or valueOf throws
		        	// IllegalArgumentException.
		        	Attribute tgt = e.getAttribute(TARGET_ATTR);
		        	if(tgt != null && tgt.getValue() != null)
		        	{
		        		// set linktarget from the string value in xml
		        		target = LinkTarget.valueOf(tgt.getValue());
		        	}
		        	Attribute app = e.getAttribute(APP_ATTR);
		        	if(app != null && app.getValue() != null )
		        	{
		        		// set application from the string value in xml
		        		application = ApplicationEnum.valueOf(app.getValue());
		        	}
		        	// A missing url child leaves the URL as an empty string.
		        	Element urlElem = e.getChild(URL_ELEMENT);
		        	
		        	if (urlElem != null) {
		        		url = urlElem.getText();
		        	}
		        	// The target is passed on only when an application is also present.
		        	if(application != null)
		        		f = new Link(caption, url, application, target);
		        	else
		        		f = new Link(caption, url);
				}
				result.add(f);
			}
		} 
		return result;
	}
	
	/**
	 * Returns null unless some fragment is not PlainText. The counter is reset first, so header
	 * and body offsets each start at zero.
	 */
	private Document createDocument(List<Fragment> fragments, String rootElementName) {
		Document doc = null;
		if (isMarkupDocRequired(fragments)) {
			resetIndex();
			if (CollectionUtils.isNotEmpty(fragments)) {
				Element rootElem = createElement(rootElementName);
				for (Fragment f : fragments) {
					Element elem = createElement(f);
					if (elem!= null) {
						rootElem.addContent(elem);
					}
				}
				doc = new Document(rootElem);
			}
		}
		return doc;
	}
	
	private boolean isMarkupDocRequired(List<Fragment> fragments) {
		boolean markupReqd = false;
		if (CollectionUtils.isNotEmpty(fragments)) {
			for (Fragment f : fragments) {
				if (!(f instanceof PlainText)) {
					markupReqd = true;
					break;
				}
			}
		}
		return markupReqd;
	}
	
	private Element createElement(String name) {
		return new Element(name);
	}
	
	private void resetIndex() {
		currentIndex = 0;
	}
	/**
	 * Records the running offset as the start, then advances it by the text or caption length,
	 * with null counting as zero. PlainText "Hi " followed by link "docs" yields start 0 length 3,
	 * then start 3 length 4, leaving the counter at 7.
	 */
	private Element createElement(Fragment f)
	{
		Element elem = null;
		if (f instanceof PlainText) {
			PlainText pt = (PlainText) f;
			elem = new Element(TEXT_ELEMENT);			
			elem.setAttribute(START_INDEX_ATTR, currentIndex + "");
			int length = 0;
			if (pt.getText() != null) {
				length = pt.getText().length();
			}
			elem.setAttribute(LENGTH_ATTR, length + "");
			currentIndex += length;
		}
		else if (f instanceof Link) {
			Link lk = (Link) f;
			elem = new Element(LINK_ELEMENT);
			if(lk.getTarget() != null)
			{
				elem.setAttribute(TARGET_ATTR, lk.getTarget().name());
			}
			elem.setAttribute(START_INDEX_ATTR, currentIndex + "");
			int length = 0;
			if (lk.getCaption() != null) {
				length = lk.getCaption().length();
			}
			elem.setAttribute(LENGTH_ATTR, length + "");
			currentIndex += length;
			if(lk.getApplication() != null)
			{
				elem.setAttribute(APP_ATTR, lk.getApplication().getAppName());
			}
			// The URL goes in a child element, and XMLOutputter escapes its characters when
			// writing.
			Element urlElem = new Element(URL_ELEMENT);
			urlElem.addContent(new Text(xmlEscape(lk.getUrl())));
			elem.addContent(urlElem);
		}
		return elem;
	}

	// currently returns the input unchanged
	private String xmlEscape(String inputStr) {
		return inputStr;
	}
	
	/**
	 * Names in the stored markup format. extractFragmentList reads back the same names, so
	 * changing one stops markup that is already stored from being read.
	 */
	private String LINK_ELEMENT = "ln";
	private String URL_ELEMENT = "url";
	private String TEXT_ELEMENT = "txt";
	private String MEDIA_ATTR = "med";
	private String TARGET_ATTR = "tgt";
	private String APP_ATTR = "app";
	private String START_INDEX_ATTR = "start";
	private String LENGTH_ATTR = "length";
	private String HEADER_ELEMENT = "head";
	private String BODY_ELEMENT = "body";
	/**
	 * Running character offset into the section text, advanced by each createElement call within
	 * one createDocument.
	 */
	private long currentIndex = 0;

	
	private static final Logger logger = Logger.getLogger(MarkupMessageHelper.class);
}
