package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.util.HTMLTree;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class serves as a vehicle for information that must be
 * communicated between the Configuration JSPs. Only keeping a reference
 * to the FormConfig object triggers the ability to read it.
 */
public class FormConfig extends Form {
    // for serialisable
    private static final long serialVersionUID = 7L;

    /**
     * Static logger, so it is not part of the serialized form state.
     */
    private static Logger logger = Logger.getLogger(FormConfig.class.getName());

    /**
     * Configuration Tree Form name
     */
    final public static String FORM_NAME = "configTreeForm";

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
    final public static String SESSION_NAME = "ConfigManager";

    /* configuration manager */
    private static IConfigurationManager manager = null;

    /**
     * HTML representation of the configuration tree
     */
    private String htmlTree = "";

    /**
     * Name of suite to use
     */
    private String suiteName = SUITE_DEFAULT;

    /**
     * User ID of current user
     */
    private Long userId = new Long(0);

    /**
     * User Name of current user
     */
    private String userName = null;

    /**
     * Constructor
     *
     * @param request - the HttpServletRequest
     */
    public FormConfig(HttpServletRequest request) {
        super(request);
    }

    /**
     * Constructor with a suite name
     *
     * @param request   - the HttpServletRequest
     * @param suiteName - name of the suite
     */
    public FormConfig(HttpServletRequest request, String suiteName) {
        super(request);
        this.suiteName = suiteName;
    }

    /**
     * Constructor - use user ID to define set of categories to display
     *
     * @param request - the HttpServletRequest
     * @param userId  - ID of the user
     */
    public FormConfig(HttpServletRequest request, Long userId) throws DbAccessException {
        super(request);
        User user = null;
        // A DbAccessException here propagates; a null user would fail on getName below.
        user = UserManager.getInstance().getUser(userId);
        suiteName = SUITE_DEFAULT;
        this.userId = userId;
        this.userName = user.getName();
    }

    /**
     * Constructor with a suite name and a user ID
     *
     * @param request   - the HttpServletRequest
     * @param suiteName - name of the suite
     * @param userId    - ID of the user
     */
    public FormConfig(
            HttpServletRequest request,
            String suiteName,
            Long userId
    ) throws DbAccessException {
        super(request);
        User user = null;
        try {
            // Here the exception is printed and then rethrown to the caller.
            user = UserManager.getInstance().getUser(userId);
        } catch (DbAccessException e) {
            e.printStackTrace();
            throw e;
        }
        this.suiteName = suiteName;
        this.userId = userId;
        this.userName = user.getName();
    }

    /**
     * create HTML tree
     */
    public void newHTMLTree() throws ConfigurationElementException, AMSCheckedException {
        // A userId of 0 (the field default) means no user, so the tree is built without
        // preferences; any other id includes them.
        boolean preferences = (userId.longValue() != 0);
        htmlTree = HTMLTree.getHTML(manager, preferences);
    }

    /**
     * Get HTML tree. The tree is rebuilt on every call
     */
    public String getHTMLTree() {
        // create the tree
        try {
            // The manager is static, so it is shared by every FormConfig and is looked up lazily
            // once per JVM unless the lookup failed.
            if (manager == null) {
                manager = ConfigurationManager.getInstance();
                if (manager == null) {
                    // A null manager is turned into an exception so the catch below renders the
                    // error tree instead of passing null to HTMLTree.
                    throw DatamodelException.nameNotFound(suiteName);
                }
            }
            newHTMLTree();
        } catch (Exception oops) {
            String[] mess = null;

            logger.error(oops);
            htmlTree = AMSCheckedException.getMessage("ams-noHTMLTree", mess);
        }

        return htmlTree;
    }

    /**
     * get suite name
     */
    public String getSuiteName() {
        return suiteName;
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
}
