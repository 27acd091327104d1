package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.Suite;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.util.HTMLDisplay;
import com.galrotor.manager.web.auth.util.HTMLForm;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class serves as a vehicle for information that must be
 * communicated between the Configuration JSPs. Only keeping a reference
 * to the FormConfigProperties object triggers the ability to read it.
 */
public class FormConfigProperties extends Form {
    // for serialisable
    private static final long serialVersionUID = 7L;

    /**
     * Static logger, kept out of the serialized state.
     */
    private static Logger logger =
            Logger.getLogger(FormConfigProperties.class.getName());

    /**
     * Configuration Form name
     */
    final public static String FORM_NAME = "propertyForm";

    /**
     * Default suite name.
     */
    final public static String SUITE_DEFAULT = "Affinium";

    /**
     * Suite Attribute name in URL request.
     */
    final public static String SUITE_ATTRIBUTE = "configSuite";

    /**
     * Manage Configuration session name for this Form
     */
    final public static String SESSION_NAME = "ConfigPropertiesManager";

    /* configuration manager */
    private static IConfigurationManager manager = null;

    /**
     * Element to manage
     */
    private ConfigurationElement element = null;
    /**
     * The id is kept alongside the cached element so retrieve can reload it after the cache is
     * dropped or invalidated.
     */
    private Integer configElementId = null;

    /**
     * Configuration Element path and name as a String
     */
    private String path;

    /**
     * Name of suite to use
     */
    private String suiteName = "DEFAULT_SUITE";

    /**
     * User ID of current user
     */
    private Long userId = new Long(0);

    /**
     * User Name of current user
     */
    private String userName = null;

    /**
     * HTML dispaly object
     */
    private HTMLDisplay htmlDisp = new HTMLDisplay();

    /**
     * HTML form object
     */
    private HTMLForm htmlForm = new HTMLForm();

    /**
     * Constructor for the default suite
     *
     * @param request    - the HttpServletRequest
     * @param elementId  - ID of the configuration element
     */
    public FormConfigProperties(
            HttpServletRequest request,
            Integer elementId
    ) {
        super(request);
        logger.trace("Entering FormConfigProperties(request, " + elementId +
                ")...");

        this.configElementId = elementId;
        this.suiteName = SUITE_DEFAULT;
    }

    /**
     * Constructor with a suite name
     *
     * @param request   - the HttpServletRequest
     * @param suiteName - name of the suite
     * @param elementId - ID of the configuration element
     */
    public FormConfigProperties(
            HttpServletRequest request,
            String suiteName,
            Integer elementId
    ) {
        super(request);
        logger.trace("Entering FormConfigProperties(request, " + suiteName +
                ", " + elementId + ")...");

        this.configElementId = elementId;
        this.suiteName = suiteName;
    }

    /**
     * Constructor - use user ID to define set of categories to display
     *
     * @param request   - the HttpServletRequest
     * @param userId    - ID of the user
     * @param elementId - ID of the configuration element
     */
    public FormConfigProperties(
            HttpServletRequest request,
            Long userId,
            Integer elementId
    ) throws DbAccessException {
        super(request);
        logger.trace("Entering FormConfigProperties(request, " + userId +
                ", " + elementId + ")...");

        User user = UserManager.getInstance().getUser(userId);
        this.configElementId = elementId;
        this.suiteName = SUITE_DEFAULT;
        this.userId = userId;
        this.userName = user.getName();
    }

    /**
     * Constructor with a suite name and a user ID
     *
     * @param request   - the HttpServletRequest
     * @param suiteName - name of the suite
     * @param userId    - ID of the user
     * @param elementId - ID of the configuration element
     */
    public FormConfigProperties(
            HttpServletRequest request,
            String suiteName,
            Long userId,
            Integer elementId
    ) throws DbAccessException {
        super(request);
        logger.trace("Entering FormConfigProperties(request, " + suiteName +
                ", " + userId + ", " + elementId + ")...");

        User user = UserManager.getInstance().getUser(userId);
        this.configElementId = elementId;
        this.suiteName = suiteName;
        this.userId = userId;
        this.userName = user.getName();
    }

    /**
     * Retrieve the configuration element to use.
     */
    protected void retrieve() {
        // Called at the start of nearly every getter, so each page render may hit the
        // configuration manager once per call.
        logger.trace("Entering retrieve()...");

        try {
            if (manager == null) {
                manager = ConfigurationManager.getInstance();
            }

            // keep the cached element when its version is unchanged
            boolean refresh = true;
            // A cached element is reused only when both it and the stored copy carry equal
            // non-null version numbers; a missing version on either side forces a reload.
            if (element != null) {
                ConfigurationElement ce = manager.getElement(element.getId());
                if ((ce != null) &&
                        (ce.getVersion() != null) &&
                        (element.getVersion() != null) &&
                        (ce.getVersion()).intValue() == (element.getVersion()).intValue()) {
                    refresh = false;
                }
            }

            if (refresh) {
                /*
                * retrieve element configuration elements and include
                * preferences for specified user
                */
                element = manager.getElementHierarchy(
                        configElementId.longValue(),
                        userId.longValue(),
                        Integer.MAX_VALUE
                );

                /*
                * get element's path as a string
                */
                if (element != null) {
                    // path is refreshed only with a fresh element, so it stays in step with the
                    // cached element.
                    path = manager.getPathName(element);
                }
            }

            if (element == null) {
                logger.error("element is not found in FormConfigProperties" +
                        ".retrieve(): ID=" + userId.toString());
                // The logged and thrown value is userId, not configElementId.
                throw ConfigurationElementException.notFound("ID", userId.toString());
            }

        } catch (AMSCheckedException ace) {
            logger.error(ace.getMessage());
            // Both failures clear the static manager and the element, so the next call looks the
            // manager up again and every getter sees element as null.
            manager = null;
            element = null;
        } catch (ConfigurationElementException cee) {
            logger.error(cee.getMessage());
            manager = null;
            element = null;
        }
    }

    /**
     * Get the element description (if any).
     *
     * @return <code>String</code>
     */
    public String getDescription() {
        retrieve();
        return "";
    }

    /**
     * Get the element display name (if any).
     *
     * @return <code>String</code>
     */
    public String getDisplayName() {
        retrieve();
        // Returns an empty string rather than null when the element cannot be loaded.
        return (element == null ? "" : element.getLocalizedDisplayName());
    }

    /**
     * Get this element configuration with all child elements and preferences.
     *
     * @return <code>ConfigurationElement</code>
     */
    public ConfigurationElement getElement() {
        retrieve();

        if (logger.isDebugEnabled()) {
            logger.debug("FormConfigProperties.getElement(): element: " +
                    element);
        }

        return element;
    }

    /**
     * Get this element tokenized path name as a string
     *
     * @return <code>String</code>
     */
    public String getTokenPath() {
        // Spaces are removed and a trailing "|" added so each segment, including the last, is
        // bounded by "|" for the replacements below. A path
        // "Affinium|Campaign|partitions|partition1" becomes
        // "Affinium|Campaign|partitions|partition1|".
        String nodePath = getPath().replace(" ", "").concat("|");
        String[] nodeElements = nodePath.split("\\|");
        if (element != null && nodeElements.length > 1) {
            ConfigurationElement tempElement = element;
            // Walks from the element up to the root one parent per path segment, swapping each
            // node's name for a template sibling's name where one exists.
            for (int k = ((nodeElements.length) - 1); k > 0; k--) {
                ConfigurationElement parentElement = null;
                ConfigurationElement childElement;
                long parentElementId =
                        (tempElement.getParent()).getId();
                // On failure parentElement stays null and the getChildren call below throws a
                // NullPointerException.
                try {
                    parentElement = manager.getElementHierarchy(
                            parentElementId,
                            userId.longValue(),
                            Integer.MAX_VALUE
                    );
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }

                // replace instance names by their template names
                for (Iterator i = parentElement.getChildren().iterator();
                     i.hasNext(); ) {
                    childElement = (ConfigurationElement) i.next();
                    if (childElement.isTemplate()) {
                        nodePath = nodePath.replace(
                                ("|" + (tempElement.getInternal_name())
                                        .replace(" ", "") + "|"),
                                ("|" + (childElement.getInternal_name())
                                        .replace(" ", "") + "|")
                        );
                    }
                }
                tempElement = parentElement;
            }

            // The leading default-suite segment is dropped from the token path.
            nodePath = nodePath.replace("Affinium|", "");
        }
        // Separators become underscores and the last underscore, which comes from the appended
        // "|", is removed. Continuing the example, "Campaign|partitions|partition1|" becomes
        // "Campaign_partitions_partition1".
        nodePath = nodePath.replace("|", "_");
        int index = nodePath.lastIndexOf("_");
        // When element is null the path is "" so nodePath is "_"; index is 0 and the result is an
        // empty string.
        nodePath = (new StringBuilder(nodePath)
            .replace(index, index + 1, "")).toString();

        return nodePath;
    }


    /**
     * get ConfigurationManager
     *
     * @return <code>IConfigurationManager</code>
     */
    public IConfigurationManager getManager() {
        return manager;
    }


    /**
     * Get this element path name as a string
     *
     * @return <code>String</code>
     */
    public String getPath() {
        // Without a cached element the path is reported as empty even if a stale value remains in
        // the field.
        if (element == null) {
            return "";
        }
        return path;
    }

    /**
     * Get the HTML to display this element's content. Returns <code>true</code>
     * if the element is displayed, <code>false</code> otherwise.
     *
     * @param out    <code>Writer</code> to write into
     * @param indent starting indentation
     * @return <code>boolean</code>
     */
    public boolean getHTMLDisplay(
            Writer out,
            String indent
    ) throws IOException {
        retrieve();
        if (element == null) {
            // Writes a not-found message and falls through to return false.
            out.write(createMsg("NotFound", configElementId.toString()));
        } else if (element instanceof Suite) {
            return htmlDisp.displayBody(
                    (Suite) element,
                    out,
                    indent,
                    userId.longValue()
            );
        } else if (element instanceof Application) {
            return htmlDisp.displayBody(
                    (Application) element,
                    out,
                    indent,
                    userId.longValue()
            );
        } else if (element instanceof Category) {
            return htmlDisp.displayBody(
                    (Category) element,
                    out,
                    indent,
                    userId.longValue()
            );
        }

        // Reached also for element types other than Suite, Application and Category, which produce
        // no output.
        return false;
    }

    /**
     * Get the HTML that constitutes the HEADER for HTML form creation.
     *
     * @param out     <code>Writer</code> to write into
     * @param formUrl the URL to invoke when <i>submit</i>ing the form
     * @param indent  starting indentation
     */
    public void getHTMLFormHeader(
            Writer out,
            String formUrl,
            String indent
    ) throws IOException {
        retrieve();
        if (element == null) {
            out.write(createMsg("NotFound", configElementId.toString()));
        } else {
            htmlForm.formHeader(
                    element,
                    out,
                    formUrl,
                    FORM_NAME,
                    indent
            );
        }
    }


    /**
     * Get the HTML to display this element's editable fields.
     *
     * @param out    <code>Writer</code> to write into
     * @param indent starting indentation
     */
    public void getHTMLFormBody(
            Writer out,
            String indent
    ) throws IOException {
        // A null request means fields are filled from the stored values only.
        getHTMLFormBody(null, out, indent);
    }

    /**
     * Get the HTML to display this element's editable fields, using the
     * optional HTTP request for previously submitted values.
     *
     * @param request an optional HTTPServletRequest object used to retrieve field value (for errors)
     * @param out     <code>Writer</code> to write into
     * @param indent  starting indentation
     */
    public void getHTMLFormBody(
            HttpServletRequest request,
            Writer out,
            String indent
    ) throws IOException {
        retrieve();
        if (element == null) {
            out.write(createMsg("NotFound", configElementId.toString()));
        } else if (element instanceof Suite) {
            htmlForm.formBody(
                    (Suite) element,
                    request,
                    out,
                    indent,
                    userId.longValue()
            );
        } else if (element instanceof Application) {
            htmlForm.formBody(
                    (Application) element,
                    request,
                    out,
                    indent,
                    userId.longValue()
            );
        } else if (element instanceof Category) {
            htmlForm.formBody(
                    (Category) element,
                    request,
                    out,
                    indent,
                    userId.longValue()
            );
        }

    }

    /**
     * get user ID
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * get user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * get config element Id
     */
    public Integer getConfigElementId() {
        return configElementId;
    }

    /**
     * get config element Id
     */
    public Integer getElementId() {
        return getConfigElementId();
    }

    /**
     * set config element Id
     */
    public void setConfigElementId(Integer elementId) {

        this.configElementId = elementId;
    }

    /**
     * set config element
     */
    public void setElement(ConfigurationElement element) {

        // The id is narrowed to int; an id above Integer.MAX_VALUE wraps. A null element throws
        // here before anything is changed.
        this.configElementId = new Integer((int) element.getId());
        this.element = element;
        try {
            if (manager == null) {
                manager = ConfigurationManager.getInstance();
            }
            this.path = manager.getPathName(element);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            this.path = "";
        }
    }

    /**
     * reset cached element
     */
    public void resetElement() {

        // Forces the next retrieve to reload; the element id is kept.
        this.element = null;
    }


}
