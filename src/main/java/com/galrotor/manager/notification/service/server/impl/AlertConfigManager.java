package com.galrotor.manager.notification.service.server.impl;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.AMSParsingException;
import com.galrotor.manager.notification.dao.AlertTypeDao;
import com.galrotor.manager.notification.service.client.Media;
import com.galrotor.manager.utils.XMLPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The Class AlertConfigManager.
 */
public class AlertConfigManager implements ApplicationContextAware, InitializingBean  {

    private static final String ALERT_CONFIG_MANAGER = "AlertConfigManager";
	
    /**
     * Looks the bean up in the static context that setApplicationContext stores, so it only works
     * after Spring has created and wired a bean under this name.
     */
    public static AlertConfigManager getInstance(){
    	return (AlertConfigManager)appContext.getBean(ALERT_CONFIG_MANAGER);
    }
    
    /** The Platform's own alert types, shipped beside this class. */
    private static final String PLATFORM_ALERT_CONFIG = "alerts_registration.xml";

    /**
     * Registers the Platform's own alert types when the context starts; a failure is logged, and
     * alerts of an unregistered type are not delivered.
     */
    public void afterPropertiesSet() {
        try (InputStream is = AlertConfigManager.class.getResourceAsStream(PLATFORM_ALERT_CONFIG)) {
            importConfig(is);
        } catch (Exception ex) {
            logger.error("Could not register the alert types of " + PLATFORM_ALERT_CONFIG, ex);
        }
    }

    /**
     * Import config.
     * 
     * @param is
     *            the is
     * 
     * @throws Exception
     *             the exception
     */
    public void importConfig(InputStream is) throws Exception {
        // A stream that fails to parse makes unmarshalAlertConfig throw, so nothing is saved and
        // the caller sees the error.
        AlertConfig ac = unmarshalAlertConfig(is);
        if (ac != null && ac.getAlertTypes() != null && ac.getAlertTypes().getAlertTypeList() != null) {

        	// valueOf throws if the application attribute is missing or does not name an
        	// ApplicationEnum constant, and that exception leaves this method before any type is
        	// saved.
        	ApplicationEnum app = ApplicationEnum.valueOf(ac.getApplication());
        	List<com.galrotor.manager.notification.datamodel.AlertType> typesToRegister = new ArrayList<>(ac.getAlertTypes().getAlertTypeList().size() +1);
        	for (AlertType at : ac.getAlertTypes().getAlertTypeList()) {
        		// Each entry is looked up or created by name and application id, so importing the
        		// same file again updates the existing rows.
        		com.galrotor.manager.notification.datamodel.AlertType type = getAlertTypeDao().getOrCreateAlertType(at.getName(), app.getAppId());
                type.setDisplayNameKey(at.getDisplayNameKey());
                type.setUpdateDate(new Date());
                if(at.getGroup() != null) {
                	// The group is attached only when its group-ref matched a parsed group id; an
                	// unmatched reference leaves the stored group key as it was.
                	type.setGroupDisplayNameKey(at.getGroup().getDisplayNameKey());
                }
                if(at.getSubscription() != null) {
                	// A missing or unmatched subscription-ref leaves the stored default
                	// subscription unchanged, whereas a matched subscription with no media sets
                	// the mask to 0.
                	type.setDefaultSubscription(getSubscriptionMask(at.getSubscription().getAllMedia()));
                }
                typesToRegister.add(type);
            }
            // All types are saved in one call after the loop, so an error while building any entry
            // means none of them are saved.
            getAlertTypeDao().bulkSave(typesToRegister);
        }
    }

    /**
	 * Combines the masks of all given media into one subscription bitmask.
	 */
	private int getSubscriptionMask(Set<Media> allMedia) {
		// With a null set or only null entries the result is 0, meaning no media. Example: masks 1
		// and 4 combine to 5.
		int result = 0;
		if(allMedia!=null) {
			for(Media m : allMedia){
				if(m !=null){
					result |= m.getMask();
				}
			}
		}
		return result;
	}

	/**
     * Marshal alert config.
     * 
     * @param content
     *            the content
     * 
     * @return the string
     */
    private String marshalAlertConfig(AlertConfig content) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(400);
        alertConfigToXml(content, bos);
        String marshaledContent = null;
        try {
            // Decodes the bytes with the same charset that is used for encoding in
            // unmarshalAlertConfig(String).
            marshaledContent = bos.toString("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            logger.error(ex);
        }
        // Returns null only if the UTF-8 charset is reported as unsupported.
        return marshaledContent;
    }

    /**
     * Unmarshal alert config.
     * 
     * @param content
     *            the content
     * 
     * @return the alert config
     */
    private AlertConfig unmarshalAlertConfig(String content) {
        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            logger.error(ex);
        }
        // If encoding failed, data is null and the ByteArrayInputStream constructor throws a
        // NullPointerException.
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        return xmlToAlertConfig(bis);
    }

    /**
     * Unmarshal alert config.
     * 
     * @param is
     *            the is
     * 
     * @return the alert config
     */
    private AlertConfig unmarshalAlertConfig(InputStream is) {
        return xmlToAlertConfig(is);
    }

    /**
     * Xml escape.
     * 
     * @param inputStr
     *            the input str
     * 
     * @return the string
     */
    private String xmlEscape(String inputStr) {
        return inputStr;
    }

    /**
     * Creates the element.
     * 
     * @param name
     *            the name
     * 
     * @return the org.jdom. element
     */
    private Element createElement(String name) {
        return new Element(name);
    }

    /**
     * Creates the document.
     * 
     * @param config
     *            the config
     * 
     * @return the org.jdom. document
     */
    private Document createDocument(AlertConfig config) {
        // Writes only the root element, so the config's application and alert types are not part
        // of the output.
        Element rootElement = createElement(ALERT_CONFIG_ROOT_ELEMENT);
        return new Document(rootElement);
    }

    /**
     * Alert config to xml.
     * 
     * @param content
     *            the content
     * @param out
     *            the out
     */
    private void alertConfigToXml(AlertConfig content, OutputStream out) {
        Document msgContentDoc = createDocument(content);
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        try {
            outputter.output(msgContentDoc, out);
        } catch (Exception ex) {
            logger.error(ex);
        }

    }

    /**
     * Extract default subscriptions.
     * 
     * @param outerContainer
     *            the outer container
     * 
     * @return the map<string, default subscription>
     */
    private Map<String, DefaultSubscription> extractDefaultSubscriptions(Element outerContainer) {
        Map<String, DefaultSubscription> defaultSubscriptions = new HashMap<String, DefaultSubscription>();
        if (outerContainer != null) {
            // Only direct children with the default-subscription tag are read; entries that share
            // an id overwrite earlier ones, so the last one wins.
            List<Content> candidateFragmentRoots = (List<Content>) outerContainer.getChildren(DEFAULT_SUBSCRIPTION_ELEMENT_NAME);
            for (Content c : candidateFragmentRoots) {
                if (c instanceof Element) {
                    DefaultSubscription ds = extractDefaultSubscription((Element) c);
                    if (ds != null) {
                        // A subscription without an id attribute is stored under the key null.
                        defaultSubscriptions.put(ds.getId(), ds);
                    }
                }
            }
        }
        return defaultSubscriptions;
    }

    /**
     * Extract default subscription.
     * 
     * @param container
     *            the container
     * 
     * @return the default subscription
     */
    @SuppressWarnings("unchecked")
    private DefaultSubscription extractDefaultSubscription(Element container) {
        DefaultSubscription result = null;
        if (container != null && DEFAULT_SUBSCRIPTION_ELEMENT_NAME.equals(container.getName())) {
            result = new DefaultSubscription();
            result.setId(container.getAttributeValue(ID_ATTR_NAME));

            List<Element> childMediaElems = (List<Element>) container.getChildren(MEDIA_ELEMENT_NAME);
            if (CollectionUtils.isNotEmpty(childMediaElems)) {
                Set<Media> childMediaSet = new HashSet<Media>();
                for (Element mediaElem : childMediaElems) {
                    // Media.valueOf throws for text that is not an exact constant name, including
                    // surrounding whitespace, and this aborts parsing of the whole document.
                    childMediaSet.add(Media.valueOf(mediaElem.getText()));
                }
                // With no media children the media set stays unset, so getSubscriptionMask
                // receives null and returns 0.
                result.setAllMedia(childMediaSet);
            }
        }
        return result;
    }

    /**
     * Extract groups.
     * 
     * @param outerContainer
     *            the outer container
     * 
     * @return the map<string, group>
     */
    private Map<String, Group> extractGroups(Element outerContainer) {
        Map<String, Group> groups = new HashMap<String, Group>();
        if (outerContainer != null) {
            List<Content> candidateFragmentRoots = (List<Content>) outerContainer.getChildren(GROUP_ELEMENT_NAME);
            for (Content c : candidateFragmentRoots) {
                if (c instanceof Element) {
                    Group g = extractGroup((Element) c);
                    if (g != null) {
                        // As with subscriptions, a later group with the same id replaces the
                        // earlier one.
                        groups.put(g.getId(), g);
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Extract group.
     * 
     * @param g
     *            the g
     * 
     * @return the group
     */
    private Group extractGroup(Element g) {
        Group result = null;
        if (g != null && GROUP_ELEMENT_NAME.equals(g.getName())) {
            result = new Group();
            result.setId(g.getAttributeValue(ID_ATTR_NAME));
            result.setDisplayNameKey(g.getChildText(DISPLAY_NAME_KEY_ELEMENT_NAME));
        }
        return result;
    }

    /**
     * Extract alert types.
     * 
     * @param outerContainer
     *            the outer container
     * 
     * @return the list<alert type>
     */
    private List<AlertType> extractAlertTypes(Element outerContainer) {
        List<AlertType> alertTypeList = new ArrayList<AlertType>();
        if (outerContainer != null) {
            List<Content> candidateFragmentRoots = (List<Content>) outerContainer.getChildren(ALERT_TYPE_ELEMENT_NAME);
            for (Content c : candidateFragmentRoots) {
                if (c instanceof Element) {
                    AlertType at = extractAlertType((Element) c);
                    if (at != null) {
                        alertTypeList.add(at);
                    }
                }
            }
        }
        return alertTypeList;
    }

    /**
     * Extract alert type.
     * 
     * @param at
     *            the at
     * 
     * @return the alert type
     */
    private AlertType extractAlertType(Element at) {
        AlertType result = null;
        if (at != null && ALERT_TYPE_ELEMENT_NAME.equals(at.getName())) {
            result = new AlertType();
            // A missing name attribute gives a null name, which is passed as-is to
            // getOrCreateAlertType.
            result.setName(at.getAttributeValue(NAME_ATTR_NAME));
            Element groupRef = at.getChild(GROUP_REF_ELEMENT_NAME);
            if (groupRef != null) {
                String groupReference = groupRef.getAttributeValue(REF_ATTR_NAME);
                result.setGroupIdRef(groupReference);
            }
            Element subscriptionRef = at.getChild(SUBSCRIPTION_REF_ELEMENT_NAME);
            if (subscriptionRef != null) {
                String subscriptionReference = subscriptionRef.getAttributeValue(REF_ATTR_NAME);
                result.setSubscriptionIdRef(subscriptionReference);
            }
            result.setDisplayNameKey(at.getChildText(DISPLAY_NAME_KEY_ELEMENT_NAME));
        }
        return result;
    }

    /**
     * Document to alert config.
     * 
     * @param doc
     *            the doc
     * 
     * @return the alert config
     */
    private AlertConfig documentToAlertConfig(Document doc) {
        AlertConfig result = new AlertConfig();
        Map<String, DefaultSubscription> defaultSubscriptions = null;
        Map<String, Group> groups = null;
        AlertTypes alertTypes = null;

        if (doc != null) {
            Element root = doc.getRootElement();
            // Uses an exact tag-name match; a document with any other root yields an empty config
            // with no application.
            if (ALERT_CONFIG_ROOT_ELEMENT.equals(root.getName())) {
                result.setApplication(root.getAttributeValue(APPLICATION_ATTR_NAME));

                @SuppressWarnings("unchecked")
                List<Content> alertConfigChildren = (List<Content>) root.getChildren();
                for (Content c : alertConfigChildren) {
                    if (c instanceof Element) {
                        Element elem = (Element) c;

                        if (ALERT_TYPES_ELEMENT_NAME.equals(elem.getName())) {
                            alertTypes = new AlertTypes();
                            // Groups are read only from inside alert-types. If there are several
                            // alert-types elements, the last one replaces both the groups and the
                            // type list.
                            groups = extractGroups(elem);

                            List<AlertType> alertTypeList = extractAlertTypes(elem);
                            alertTypes.setAlertTypeList(alertTypeList);
                            result.setAlertTypes(alertTypes);
                        } else if (DEFAULT_SUBSCRIPTIONS_ELEMENT_NAME.equals(elem.getName())) {
                            defaultSubscriptions = extractDefaultSubscriptions(elem);
                        } else {
                            logger.debug("Ignoring first level child element with the tag name [" + elem.getName() + "]");
                        }
                    }
                }
                // The following is to account for the case the alert-types is before subs or groups in the file
                wireGroupAndSubscriptionsToAlertTypes(alertTypes, groups, defaultSubscriptions);
            } else {
                logger.error("Root element name [" + root.getName() + "] does not match the expected name [" + ALERT_CONFIG_ROOT_ELEMENT + "]");
            }
        }
        return result;
    }

    /**
     * Wire group and subscriptions to alert types.
     * 
     * @param alertTypes
     *            the alert types
     * @param groups
     *            the groups
     * @param defaultSubscriptions
     *            the default subscriptions
     */
    private void wireGroupAndSubscriptionsToAlertTypes(AlertTypes alertTypes, Map<String, Group> groups, Map<String, DefaultSubscription> defaultSubscriptions) {
        if (alertTypes != null) {
            List<AlertType> alertTypeList = alertTypes.getAlertTypeList();
            if (alertTypeList != null) {
                for (AlertType at : alertTypeList) {
                    // Without a default-subscriptions section the map is null, so subscription
                    // references are skipped.
                    if (at.getSubscriptionIdRef() != null && defaultSubscriptions != null) {
                        at.setSubscription(defaultSubscriptions.get(at.getSubscriptionIdRef()));
                    }
                    if (at.getGroupIdRef() != null) {
                        // A reference to an id that is not present sets the group or subscription
                        // to null.
                        at.setGroup(groups.get(at.getGroupIdRef()));
                    }
                }
            }
        }
    }

    /**
     * Xml to alert config.
     * 
     * @param in
     *            the in
     * 
     * @return the alert config
     */
    private AlertConfig xmlToAlertConfig(InputStream in) {
        Document doc = null;
        try {
            // A parse error is logged and rethrown as an unchecked exception.
            doc = XMLPool.buildDocument(in);
        } catch (AMSParsingException ex) {
            logger.error(ex);
            throw new IllegalArgumentException("Alert config could not be parsed", ex);
        }
        return documentToAlertConfig(doc);
    }

    /** The alert config root element. */
    private String ALERT_CONFIG_ROOT_ELEMENT = "alert-config";

    /** The alert types element name. */
    private String ALERT_TYPES_ELEMENT_NAME = "alert-types";

    /** The alert type element name. */
    private String ALERT_TYPE_ELEMENT_NAME = "alert-type";

    /** The group element name. */
    private String GROUP_ELEMENT_NAME = "group";

    /** The group ref element name. */
    private String GROUP_REF_ELEMENT_NAME = "group-ref";

    /** The default subscriptions element name. */
    private String DEFAULT_SUBSCRIPTIONS_ELEMENT_NAME = "default-subscriptions";

    /** The default subscription element name. */
    private String DEFAULT_SUBSCRIPTION_ELEMENT_NAME = "default-subscription";

    /** The subscription ref element name. */
    private String SUBSCRIPTION_REF_ELEMENT_NAME = "subscription-ref";

    /** The media element name. */
    private String MEDIA_ELEMENT_NAME = "media";

    /** The display name key element name. */
    private String DISPLAY_NAME_KEY_ELEMENT_NAME = "display-name-key";

    /** The id attr name. */
    private String ID_ATTR_NAME = "id";

    /** The ref attr name. */
    private String REF_ATTR_NAME = "ref";

    /** The name attr name. */
    private String NAME_ATTR_NAME = "name";

    private String APPLICATION_ATTR_NAME = "application";

    /** The logger. */
    private static final Logger logger = Logger.getLogger(AlertConfigManager.class);

    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     * 
     * @throws Exception
     *             the exception
     */
    public static void main(String[] args) throws Exception {
        FileInputStream fis = new FileInputStream(new File("C:\\p4root\\Test\\conf\\alerts_regsitration.xml"));
        AlertConfig ac = new AlertConfigManager().unmarshalAlertConfig(fis);
        System.out.println(ac);

    }

    /**
     * Stores the context in a static field, so the most recently created bean's context serves
     * every getInstance call.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        appContext = applicationContext;
		
	}

    private static ApplicationContext appContext = null;

	private AlertTypeDao alertTypeDao;

    public AlertTypeDao getAlertTypeDao() {
		return alertTypeDao;
	}

	public void setAlertTypeDao(AlertTypeDao alertTypeDao) {
		this.alertTypeDao = alertTypeDao;
	}

}
