package com.galrotor.platform.dashboard.manager;

import com.galrotor.afc.security.util.URLUTF8Encoder;
import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.forms.RegisterPageHelper;
import com.galrotor.platform.dashboard.dao.DashboardDAO;
import com.galrotor.platform.dashboard.dao.PortletDAO;
import com.galrotor.platform.dashboard.datamodel.Portlet;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardImpl;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardPortletPreferences;
import com.galrotor.platform.dashboard.datamodel.impl.IframePortletDetails;
import com.galrotor.platform.dashboard.datamodel.impl.PortletImpl;
import com.galrotor.platform.dashboard.datamodel.impl.PortletQuicklinkPref;
import com.galrotor.platform.dashboard.dto.PortletDTO;
import com.galrotor.platform.dashboard.dto.QuicklinkDTO;
import com.galrotor.platform.dashboard.url.PortletURLBuilderFactory;
import com.galrotor.platform.dashboard.util.DashboardConstants;
import com.galrotor.platform.dashboard.util.DashboardViewHelper;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.collections.ListUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Portlet Manager Contains the business logic for Portlets Interacts with the
 * Database to perfomr database operations
 */
public class PlatformPortletManagerImpl implements PlatformPortletManager,
        ApplicationContextAware {

    /** The logger. */
    private static Logger logger = Logger
            .getLogger(PlatformPortletManagerImpl.class);

    /** UMO (plan) qlink category. */
    private static final String UMO_CATEGORY = "Affinium|suite|quicklinksCategory|UMO";

    /** Campaign qlink category. */
    private static final String CAMPAIGN_CATEGORY = "Affinium|suite|quicklinksCategory|Campaign";

    /** Quicklink base category string. */
    private static final String QL_BASE_CATEGORY = "Affinium|suite|quicklinksCategory|";

    /** List of quicklink categories supported. */
    private static final String[] QL_APP_CATEGORIES = { UMO_CATEGORY,
            CAMPAIGN_CATEGORY };

    /** The dashboard dao holds the database operations for Dashboard. */
    private DashboardDAO dashboardDAO;

    /** The portlet dao holds operations for Portlet. */
    private PortletDAO portletDAO;

    /**
     * Copies the properties of a new portlet's DTO to its entities, leaving those the DTO has no
     * value for (a new portlet has no id or updater yet) at the entity's defaults.
     */
    private static final BeanUtilsBean NEW_PORTLET_COPIER = new BeanUtilsBean() {
        @Override
        public void copyProperty(Object bean, String name, Object value)
                throws IllegalAccessException, InvocationTargetException {
            if (value != null) {
                super.copyProperty(bean, name, value);
            }
        }
    };

    /**
     * Gets the dashboard dao.
     * 
     * @return the dashboard dao
     */
    public DashboardDAO getDashboardDAO() {
        return dashboardDAO;
    }

    /**
     * Sets the dashboard dao.
     * 
     * @param dashboardDAO
     *            the new dashboard dao
     */
    public void setDashboardDAO(DashboardDAO dashboardDAO) {
        this.dashboardDAO = dashboardDAO;
    }

    /**
     * Gets the portlet dao.
     * 
     * @return the portlet dao
     */
    public PortletDAO getPortletDAO() {
        return portletDAO;
    }

    /**
     * Sets the portlet dao.
     * 
     * @param portletDAO
     *            the new portlet dao
     */
    public void setPortletDAO(PortletDAO portletDAO) {
        this.portletDAO = portletDAO;
    }

    /** The app contect helps to handle spring context. */
    private static ApplicationContext appContext;

    /**
     * Gets the app context.
     * 
     * @return the app context
     */
    public static ApplicationContext getAppContext() {
        return appContext;
    }

    /**
     * Sets the app context.
     * 
     * @param appContext
     *            the new app context
     */
    public static void setAppContext(ApplicationContext appContext) {
        PlatformPortletManagerImpl.appContext = appContext;
    }

    /**
     * Gets the single instance of PlatformPortletManager.
     * 
     * @return single instance of PlatformPortletManager
     */
    public static PlatformPortletManager getInstance() {
        // The bean is fetched from the Spring context that setApplicationContext stored, so this
        // call works only after the context has been injected.
        return (PlatformPortletManagerImpl) appContext
                .getBean("platformPortletManagerImpl");
    }

    /**
     * Stores the spring application context.
     * 
     * @param applcnContext
     *            the new application context
     * @throws BeansException
     *             on context errors
     */
    @Override
    public void setApplicationContext(final ApplicationContext applcnContext)
            throws BeansException {
        // The context is kept in a static field and shared by all instances, so getInstance can
        // reach it.
        appContext = applcnContext;
    }

    /**
     * Insert into DAshboard Table which portlet is assigned for an Dashboard.
     * 
     * @param dashboard
     *            the dashboard
     */
    @Override
    public void insert(DashboardImpl dashboard) {
        try {
            portletDAO.insert(dashboard);
        } catch (DbAccessException e) {
            logger.error(e);
        }
    }

    /**
     * Updates the Portlet.
     * 
     * @param portlet
     *            the portlet
     */
    @Override
    public void update(PortletImpl portlet) {
        try {
            portletDAO.update(portlet);
        } catch (DbAccessException e) {
            logger.error(e);
        }

    }

    /**
     * Deletes the Preferances associated with this portlet.
     * 
     * @param portlet
     *            the portlet to be deleted
     */
    @Override
    public void delete(PortletImpl portlet) {
        List<DashboardPortletPreferences> preferanceList = findAllPreferanceByPortletId(portlet
                .getId());
        portletDAO.deleteAllPreferances(preferanceList);
        try {
            // The portlet's preferences are deleted first. A DbAccessException from the portlet
            // delete is only logged.
            portletDAO.delete(portlet);

        } catch (DbAccessException e) {
            logger.error(e);
        }

    }

    /**
     * Interacts with the DAo to fetch all the Portlet List via Preferances
     * table and returns list of PortletDto which is used for further
     * opreations.
     * 
     * @param dashboardId
     *            the dashboard id
     * @return the list
     */

    @Override
    public List<PortletDTO> findDashboardPortlets(long dashboardId) {
        List<PortletDTO> portletDTOList = null;

        List<DashboardPortletPreferences> dashboardPreferanceList = portletDAO
                .findDashboardPortlets(dashboardId);
        portletDTOList = new ArrayList<PortletDTO>();
        // Only portlets whose status equals PORTLET_ENABLED are returned. Disabled ones are
        // skipped entirely.
        for (DashboardPortletPreferences dashboardPortletPreferences : dashboardPreferanceList) {
            if (dashboardPortletPreferences.getPortlet().getStatus()
                    .equals(DashboardConstants.PORTLET_ENABLED)) {
                PortletDTO portletDTO = buildPortletDTO(dashboardPortletPreferences);
                // Portlets without a system reference, and quicklink portlets (type 3) even when
                // they have one, keep their own source URL handling here. Type 2 is wrapped in the
                // coremetrics frame page, and type 3 gets a URL from the builder factory. Every
                // other system portlet takes its URL and localized title from
                // populateSystemPortletInformation.
                if (portletDTO.getSystemPortletRef() == null
                        || portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_QUICKLINK) {
                    if (portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_CORREMETRICS) {

                        String coremetriPortletPath = formatCoremetricUrl(portletDTO
                                .getSourceUrl());
                        portletDTO.setSourceUrl(coremetriPortletPath);
                    } else if (portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_QUICKLINK) {
                        String path = PortletURLBuilderFactory.getInstance()
                                .buildURL(portletDTO);
                        portletDTO.setSourceUrl(path);
                    }
                } else {
                    // If its a system defined and not of type QL
                    populateSystemPortletInformation(portletDTO);

                }

                /**
                 * Populate the preferances given by Admin like Title
                 * 
                 */

                applyAdminPreferances(portletDTO, dashboardPortletPreferences);
                portletDTOList.add(portletDTO);
            }
        }
        // The list is sorted by PortletDTO's natural ordering before it is returned. An empty
        // result is returned as an empty list, not null.
        if (portletDTOList != null && portletDTOList.size() > 0)

            Collections.sort(portletDTOList);
        return portletDTOList;
    }

    /**
     * Format coremetrics path to be used in the url to plug the url into an
     * iframe.
     * 
     * @param coremetricPath
     *            the sourceurl coremetric path
     * @return the string coremetric path format it por iframe
     */
    private String formatCoremetricUrl(String coremetricPath) {
        // The result has the form <base URL>/jsp/coremetrics/cm_frame.jsp?cm_report_uri=<path>.
        // The path is appended as given, without URL encoding.
        StringBuilder builderUrl = new StringBuilder();
        RegisterPageHelper helper = RegisterPageHelper.getInstance();
        builderUrl.append(helper.getBaseURL());
        builderUrl
                .append("/jsp/coremetrics/cm_frame.jsp");
        builderUrl.append("?");
        builderUrl.append("cm_report_uri");
        builderUrl.append("=");
        builderUrl.append(coremetricPath);

        if (logger.isDebugEnabled())
            logger.debug("coremetric path" + builderUrl.toString());
        System.out
                .println("PlatformPortletManagerImpl.formatCoremetricUrl()"
                        + "coremetric path" + builderUrl.toString());
        return builderUrl.toString();

    }

    /**
     * Apply preferances given by admin to a Portlet like title, Visible.
     * 
     * @param portletDTO
     *            the portlet dto
     * @param dashboardPortletPreferences
     *            the dashboard portlet preferences
     */
    private static void applyAdminPreferances(PortletDTO portletDTO,
            DashboardPortletPreferences dashboardPortletPreferences) {
        /**
         * Populate the preferances given by Admin like Title
         * 
         */
        if (dashboardPortletPreferences != null
                && dashboardPortletPreferences.getPreferanceUserType().equals(
                        DashboardConstants.PORTLET_ADMIN_DEFINED)
                && dashboardPortletPreferences
                        .getPreferanceDashboardPortletType().equals(
                                DashboardConstants.PORTLET_PREFERENCE)) {

            // A title replaces the display name only when it is non-empty, and only for
            // admin-defined PORTLET_PREFERENCE rows. A null or empty title keeps the current name.
            if (dashboardPortletPreferences.getModifiedPortletTitle() != null
                    && dashboardPortletPreferences.getModifiedPortletTitle()
                            .length() > 0)
                portletDTO.setDisplayName(dashboardPortletPreferences
                        .getModifiedPortletTitle());
        }
    }

    /**
     * Populate system portlet information.
     * 
     * @param portletDTO
     *            the portlet dto
     */
    private void populateSystemPortletInformation(PortletDTO portletDTO) {
        // The source URL comes from the URL builder, and the title comes from the dashboard
        // resource bundle under the key "javax.portlet.title." plus the system reference. For
        // example, the reference "foo" looks up "javax.portlet.title.foo".
        String path = PortletURLBuilderFactory.getInstance().buildURL(
                portletDTO);
        portletDTO.setSourceUrl(path);
        String resource = portletDTO.getSystemPortletRef();
        String portletTitle = I18nUtility
                .createMsg("javax.portlet.title."
                        + resource, "resourcebundles.com.unica.dashboard.dashboard");
        portletDTO.setDisplayName(portletTitle);

    }

    /**
     * Builds the PortletDTO from the PortletPref.
     * 
     * @param portletPref
     *            the portlet pref
     * @param preferance
     *            the portlet
     * @param applyPref
     *            the apply pref
     * @return the portlet dto
     */
    public static PortletDTO buildPortletDTO(
            DashboardPortletPreferences portletPref, PortletImpl preferance,
            boolean applyPref) {
        // The preference object supplies the dashboard id, and the portlet supplies everything
        // else. System-defined portlets that are not quicklinks (type 3) get a localized name
        // instead of their stored display name.
        PortletDTO portletDTO = buildPortletDTO(preferance);

        portletDTO.setId(preferance.getId());
        if (preferance.getSystemDefined() == DashboardConstants.PORTLET_SYSTEM_DEFINED.intValue()
                && preferance.getPortletType().intValue() != DashboardConstants.PORTLET_TYPE_QUICKLINK) {
            portletDTO.setDisplayName(DashboardViewHelper
                    .getSystemPortletLocaleText(preferance
                            .getSystemPortletRef()));
        } else
            portletDTO.setDisplayName(preferance.getDisplayName());

        portletDTO.setSystemPortletRef(preferance.getSystemPortletRef());
        portletDTO.setDashboardId(portletPref.getDashboardId());
        if (applyPref)
            applyAdminPreferances(portletDTO, portletPref);

        return portletDTO;
    }

    /**
     * Builds the portlet dto.
     * 
     * @param preferanceList
     *            the preferance
     * @return the portlet dto
     */
    private PortletDTO buildPortletDTO(
            DashboardPortletPreferences preferanceList) {
        PortletDTO portletDTO = new PortletDTO();
        // The portlet is read before the null check on preferanceList, so a null argument fails
        // here.
        Portlet pref = preferanceList.getPortlet();
        // Properties are copied in this order: iframe details, then the preference row, then the
        // portlet. A later copy overwrites any property with the same name, so the portlet's own
        // values win.
        try {
            IframePortletDetails iframeportletDetails = pref
                    .getIframePortletDetails();
            if (iframeportletDetails != null)
                BeanUtils.copyProperties(portletDTO, iframeportletDetails);

            if (preferanceList != null)
                BeanUtils.copyProperties(portletDTO, preferanceList);
            if (pref != null) {
                BeanUtils.copyProperties(portletDTO, pref);
                // portletId is set explicitly from the portlet, because the copied "id" may belong
                // to the preference row.
                portletDTO.setPortletId(pref.getId());
            }

        } catch (IllegalAccessException e) {
            logger.error(e);
        } catch (InvocationTargetException e) {
            logger.error(e);
        }

        return portletDTO;
    }

    /**
     * Find dashboard portlets with user preferance.
     * 
     * @param dashboardId
     *            the dashboard id
     * @param userId
     *            the user id
     * @return the list
     */
    @Override
    public List<PortletDTO> findDashboardPortletsWithUserPreferance(
            long dashboardId, long userId) {
        List<PortletDTO> portletDTOList = null;
        // This map is never filled in the shown code. De-duplication of user and admin entries
        // relies on the HashSet and on PortletDTO equality.
        Map<Long, PortletDTO> dashboardPortletMap = new HashMap<Long, PortletDTO>();
        List<DashboardPortletPreferences> dashboardPreferanceList = portletDAO
                .findDashboardPortletsWithUserPreferance(dashboardId, userId);
        List<DashboardPortletPreferences> dashboardAdminPreferancePortletList = portletDAO
                .findDashboardPortlets(dashboardId);
        HashSet<PortletDTO> portletListSet = new HashSet<PortletDTO>();

        portletDTOList = new ArrayList<PortletDTO>();
        for (DashboardPortletPreferences dashboardPortletPreferences : dashboardPreferanceList) {
            if (dashboardPortletPreferences.getPortlet().getStatus()
                    .equals(DashboardConstants.PORTLET_ENABLED)) {
                PortletDTO portletDTO = buildPortletDTO(dashboardPortletPreferences);
                if (portletDTO.getSystemPortletRef() == null
                        || portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_QUICKLINK) {
                    if (portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_CORREMETRICS) {
                        String coremetriPortletPath = formatCoremetricUrl(portletDTO
                                .getSourceUrl());
                        portletDTO.setSourceUrl(coremetriPortletPath);
                    } else if (portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_QUICKLINK) {
                        String path = PortletURLBuilderFactory.getInstance()
                                .buildURL(portletDTO);
                        portletDTO.setSourceUrl(path);
                    }
                } else {
                    populateSystemPortletInformation(portletDTO);
                }
                // User-level preferences are added before admin-level ones. When two entries are
                // equal under PortletDTO's equals/hashCode, the set keeps the first one added.
                portletListSet.add(portletDTO);
            }
        }
        for (DashboardPortletPreferences adminPortletPreferences : dashboardAdminPreferancePortletList) {
            if (adminPortletPreferences.getPortlet().getStatus()
                    .equals(DashboardConstants.PORTLET_ENABLED)) {
                PortletDTO portletDTO = buildPortletDTO(adminPortletPreferences);
                if (portletDTO.getSystemPortletRef() == null
                        || portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_QUICKLINK) {
                    if (portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_CORREMETRICS) {
                        String coremetriPortletPath = formatCoremetricUrl(portletDTO
                                .getSourceUrl());
                        portletDTO.setSourceUrl(coremetriPortletPath);
                    } else if (portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_QUICKLINK) {
                        String path = PortletURLBuilderFactory.getInstance()
                                .buildURL(portletDTO);
                        portletDTO.setSourceUrl(path);
                    }
                } else {
                    populateSystemPortletInformation(portletDTO);
                }
                portletListSet.add(portletDTO);
            }
        }
        // The set has no defined order, so the final ordering comes only from the sort below.
        portletDTOList.addAll(portletListSet);

        if (portletDTOList != null && portletDTOList.size() > 0)

            Collections.sort(portletDTOList);
        return portletDTOList;
    }

    /**
     * Update Portlets.
     * 
     * @param portletDTO
     *            the portlet dto
     * @throws DatamodelException
     *             the datamodel exception
     */
    @Override
    public void updatePortlet(PortletDTO portletDTO) throws DatamodelException {
        try {
            // This loads the stored portlet and rejects the update with MODEL_DUPNAME if the new
            // display name already exists in the partition.
            PortletImpl portlet = updatecheckPortletPresentInPartion(portletDTO);
            portlet.setDisplayName(portletDTO.getDisplayName());
            portlet.setDescription(portletDTO.getDescription());
            portlet.setPortletType(portletDTO.getPortletType());
            portlet.setUpdateBy(portletDTO.getUpdateBy());
            portlet.setUpdateDate(new Date());

            IframePortletDetails iframePortletDetails = portlet
                    .getIframePortletDetails();
            // The display name, description and updater are kept in both the portlet row and its
            // iframe details, so both are updated.
            iframePortletDetails.setDisplayName(portletDTO.getDisplayName());
            iframePortletDetails.setDescription(portletDTO.getDescription());
            iframePortletDetails.setSourceUrl(portletDTO.getSourceUrl());
            iframePortletDetails.setUpdateBy(portletDTO.getUpdateBy());
            iframePortletDetails.setUpdateDate(new Date());
            iframePortletDetails.setUpdateBy(portletDTO.getUpdateBy());
            iframePortletDetails
                    .setHiddenVariables(portletDTO.getHiddenVariables());
            iframePortletDetails.setSystemDefined(portletDTO.getSystemDefined());
            // The iframe details are saved before the portlet row. A DbAccessException from either
            // save becomes MODEL_IDNOTFOUND.
            portletDAO.update(iframePortletDetails);
            portletDAO.update(portlet);

        } catch (DbAccessException e) {
            throw new DatamodelException(AMSExceptionEnum.MODEL_IDNOTFOUND);
        }
    }

    /**
     * Adds the portlet the Portlet Table and persists into IFramTable.
     * 
     * @param portletDTO
     *            the portlet dto
     * @throws DatamodelException
     *             the datamodel exception
     */
    @Override
    public void addPortlet(PortletDTO portletDTO) throws DatamodelException {
        // The name must be unique both within the partition and across all portlets before
        // anything is inserted.
        checkPortletPresentInPartion(portletDTO);
        checkDuplicatePortletName(portletDTO);
        try {
            IframePortletDetails iframePortletDetails = buildIframePortletDetails(portletDTO);
            // The iframe details row is inserted first, and the portlet is then linked to the
            // returned stored instance.
            IframePortletDetails iframeInsertedDB = (IframePortletDetails) portletDAO
                    .insert(iframePortletDetails);

            PortletImpl portlet = buildPortletImpl(portletDTO);

            portlet.setIframePortletDetails(iframeInsertedDB);
            portletDAO.insert(portlet);
            // The generated portlet id is written back to the caller's DTO. If an insert fails,
            // the id is not set and a DatamodelException is thrown.
            portletDTO.setPortletId(portlet.getId());
            if (logger.isDebugEnabled())
                logger.debug("The portlet gets created with id ["
                        + portlet.getId() + "] with name  ["
                        + portlet.getDisplayName() + "]");

        } catch (DbAccessException e) {
            logger.error("Unable to add portlet in the dashboard"
                    + e.getMessage());
            throw new DatamodelException(AMSExceptionEnum.MODEL_IDNOTFOUND);
        }

    }

    /**
     * Builds the portlet impl.
     * 
     * @param portletDTO
     *            the portlet dto
     * @return the portlet impl
     */
    public static PortletImpl buildPortletImpl(PortletDTO portletDTO) {
        PortletImpl portlet = new PortletImpl();
        try {
            // Bean properties are copied by matching names. The DTO's portletId is then used as
            // the entity id when it is present.
            NEW_PORTLET_COPIER.copyProperties(portlet, portletDTO);

            if (portletDTO != null && portletDTO.getPortletId() != null)
                portlet.setId(portletDTO.getPortletId());
        } catch (IllegalAccessException e) {
            logger.error(e);
        } catch (InvocationTargetException e) {
            logger.error(e);
        }
        return portlet;
    }

    /**
     * Builds the iframe portlet details.
     * 
     * @param portletDTO
     *            the portlet dto
     * @return the iframe portlet details
     */
    private IframePortletDetails buildIframePortletDetails(PortletDTO portletDTO) {
        IframePortletDetails iframePortletDetails = new IframePortletDetails();
        try {
            NEW_PORTLET_COPIER.copyProperties(iframePortletDetails, portletDTO);

        } catch (IllegalAccessException e) {
            logger.error(e);
        } catch (InvocationTargetException e) {
            logger.error(e);
        }
        return iframePortletDetails;
    }

    /**
     * Check if a Portlet exists in a particular Partition.
     * 
     * @param portletDTO
     *            the portlet dto
     * @throws DatamodelException
     *             the datamodel exception
     */
    private void checkPortletPresentInPartion(PortletDTO portletDTO)
            throws DatamodelException {

        // A match on the display name within the same partition is treated as a duplicate and
        // raises MODEL_DUPNAME with that name.
        PortletImpl portlet = portletDAO.findPortletByNameWithPartition(
                portletDTO.getDisplayName(), portletDTO.getPartitionId());
        if (null != portlet) {
            if (logger.isDebugEnabled())
                logger.debug("The portlet display name is already Present "
                        + portlet.getDisplayName() + "] with partition ["
                        + portlet.getPartitionId() + "]");
            throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME,
                    new Serializable[] { portlet.getDisplayName() });
        }
    }

    /**
     * Check duplicate portlet name. This method doesnt take Partition into
     * consideration and is only used form QL.
     * 
     * @param portletDTO
     *            the portlet dto
     * @throws DatamodelException
     *             the datamodel exception
     */
    private void checkDuplicatePortletName(PortletDTO portletDTO)
            throws DatamodelException {
        PortletImpl portlet = portletDAO.findExisitngPortletByName(portletDTO
                .getDisplayName());
        if (null != portlet) {
            if (logger.isDebugEnabled())
                logger.debug("The portlet display name is already Present "
                        + portlet.getDisplayName() + "] ");
            throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME,
                    new Serializable[] { portlet.getDisplayName() });
        }
    }

    /**
     * Update portlet and check if validation exists before updating a Portlet
     * name on a particular partition.
     * 
     * @param portlet
     *            the portlet
     * @return the portlet impl
     * @throws DatamodelException
     *             the datamodel exception
     * @throws DbAccessException
     *             the DB access exception
     */
    private PortletImpl updatecheckPortletPresentInPartion(PortletDTO portlet)
            throws DatamodelException, DbAccessException {

        // The stored portlet is fetched by the DTO's portletId. The partition check runs only when
        // the display name has actually changed, so saving with an unchanged name cannot collide
        // with itself.
        PortletImpl portletRetrieved = (PortletImpl) portletDAO
                .findByPrimaryKey(PortletImpl.class, portlet.getPortletId());

        if (!portlet.getDisplayName().equals(portletRetrieved.getDisplayName())) {
            // Display name has been modifed now check if it exists.
            PortletImpl portletImpl = portletDAO
                    .findPortletByNameWithPartition(portlet.getDisplayName(),
                            portlet.getPartitionId());
            if (null != portletImpl) {
                if (logger.isDebugEnabled())
                    logger.debug("The portlet display name is already Present "
                            + portletImpl.getDisplayName()
                            + "] with partition ["
                            + portletImpl.getPartitionId() + "]");
                throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME,
                        new Serializable[] { portletImpl.getDisplayName() });

            }
        }
        return portletRetrieved;

    }

    /**
     * Save update portlet locations.
     * 
     * @param portlet
     *            the portlet
     * @param userId
     *            the user id
     */
    @Override
    public void saveUpdatePortletLocations(List<PortletDTO> portlet, Long userId) {

    }

    /**
     * Adds the portlet to dashboard with default values if not provided.
     * 
     * @param dashboardId
     *            the dashboard id
     * @param portletId
     *            the portlet id
     * @param createBy
     *            the create by
     * @param count
     *            the position multiplier for top and left
     */
    @Override
    public void addPortletToDashboardWithDefaultValues(Long dashboardId,
            Long portletId, Long createBy, int count) {

        // This creates an admin-defined placement with the default size. Its position is offset by
        // count, for example top = DashboardConstants.top * 3 when count is 3, so that successive
        // new portlets do not stack on the same spot.
        DashboardPortletPreferences prefs = new DashboardPortletPreferences();

        try {

            PortletImpl portlet = (PortletImpl) portletDAO.findByPrimaryKey(
                    PortletImpl.class, portletId);

            prefs.setPortlet(portlet);
            prefs.setDashboardId(dashboardId);
            prefs.setPreferanceUserType(DashboardConstants.PORTLET_ADMIN_DEFINED);
            prefs.setPreferanceDashboardPortletType(DashboardConstants.PORTLET_PREFERENCE);
            prefs.setHeight(DashboardConstants.height);
            prefs.setWidth(DashboardConstants.width);
            prefs.setTop(DashboardConstants.top * count);
            prefs.setLeft(DashboardConstants.left * count);
            prefs.setStatus(DashboardConstants.PORTLET_ENABLED);
            // New placements start with isView set to 0.
            prefs.setIsView(0L);
            prefs.setCreateBy(createBy);
            prefs.setCreateDate(new Date());

            portletDAO.insert(prefs);

        } catch (DbAccessException e) {
            logger.error("Exception while retriving the portlet");
            logger.error(e);
        }

    }

    /**
     * Adds the portlet.
     * 
     * @param dashboardId
     *            the dashboard id
     * @param portletId
     *            the portlet id
     * @param createBy
     *            the create by
     */
    @Override
    public void addPortletToDashboardWithDefaultValues(Long dashboardId,
            Long portletId, Long createBy) {

        // A single added portlet uses position multiplier 1.
        addPortletToDashboardWithDefaultValues(dashboardId, portletId, createBy,
                1);

    }

    /**
     * Save update dashboar portlet layout.
     * 
     * @param portletDTOList
     *            the portlet dto list
     */
    @Override
    public void saveUpdateDashboarPortletLayout(List<PortletDTO> portletDTOList) {
        for (PortletDTO portletDTO : portletDTOList) {
            // Each DTO must match an existing preference row for its dashboard and portlet. Only
            // size, position and updater are changed.
            DashboardPortletPreferences preferances = portletDAO
                    .findPortletPreferanceBy(portletDTO.getDashboardId(),
                            portletDTO.getPortletId());
            preferances.setHeight(portletDTO.getHeight());
            preferances.setWidth(portletDTO.getWidth());
            preferances.setTop(portletDTO.getTop());
            preferances.setLeft(portletDTO.getLeft());
            preferances.setUpdateDate(new Date());
            preferances.setUpdateBy(portletDTO.getUpdateBy());
            portletDAO.update(preferances);
        }

    }

    /**
     * Delete portlet from dashboard.
     * 
     * @param dashboardId
     *            the dashboard id
     * @param portletId
     *            the portlet id
     */
    @Override
    public void deletePortletFromDashboard(Long dashboardId, Long portletId) {
        DashboardPortletPreferences prefs = portletDAO
                .findPortletPreferanceBy(dashboardId, portletId);
        // The other preference rows for this dashboard and portlet are deleted first, and the main
        // preference row last.
        List<DashboardPortletPreferences> userPrefsList = portletDAO
                .findPortletPreferanceByDashboard(dashboardId, portletId);
        for (DashboardPortletPreferences dashboardPortletPreferences : userPrefsList) {
            portletDAO.delete(dashboardPortletPreferences);
        }
        portletDAO.delete(prefs);
    }

    /**
     * Manage dashboard layout.
     * 
     * @param portletDTOList
     *            the portlet dto list
     * @param dashboardId
     *            the dashboard id
     * @param updateBy
     *            the update by
     */
    @Override
    public void manageDashboardLayout(List<PortletDTO> portletDTOList,
            Long dashboardId, Long updateBy) {

        // A null or empty layout clears every preference of the dashboard.
        if (portletDTOList == null || portletDTOList.size() == 0) {
            portletDAO.deleteAllPreferances(dashboardId);
        } else {

            List<DashboardPortletPreferences> prefs = portletDAO
                    .findPortletPreferanceBy(dashboardId);
            if (prefs != null && prefs.size() != 0) {

                List<DashboardPortletPreferences> updatedList = new ArrayList<DashboardPortletPreferences>();
                for (PortletDTO portletDTO : portletDTOList) {
                    DashboardPortletPreferences preferances = portletDAO
                            .findPortletPreferanceBy(
                                    portletDTO.getDashboardId(),
                                    portletDTO.getPortletId());
                    // Portlets that already have a placement are updated and remembered. Portlets
                    // without one get a new preference row copied from the DTO.
                    if (preferances != null) {
                        preferances.setHeight(portletDTO.getHeight());
                        preferances.setWidth(portletDTO.getWidth());
                        preferances.setTop(portletDTO.getTop());
                        preferances.setLeft(portletDTO.getLeft());
                        preferances.setUpdateBy(updateBy);
                        preferances.setUpdateDate(new Date());
                        portletDAO.update(preferances);
                        updatedList.add(preferances);
                    } else {
                        DashboardPortletPreferences dashboardPortletPreferences = copyPreferances(portletDTO);
                        portletDAO.insert(dashboardPortletPreferences);
                    }

                }
                // delete the preferances that are no longer in the layout

                List diffList = ListUtils.subtract(prefs, updatedList);
                if (diffList != null && diffList.size() != 0) {
                    for (Iterator iterator = diffList.iterator(); iterator
                            .hasNext();) {
                        DashboardPortletPreferences dashboardPortletPreferences = (DashboardPortletPreferences) iterator
                                .next();
                        deletePortletFromDashboard(dashboardId,
                                dashboardPortletPreferences.getPortlet().getId());
                    }
                }

            } else {
                // When the dashboard has no preferences yet, every DTO is stored as a new
                // preference.
                List<DashboardPortletPreferences> pref = copyPreferances(portletDTOList);
                portletDAO.addAllPreferances(pref);
            }
        }
    }

    /**
     * Copy view properties to the DTO.
     * 
     * @param portletDTO
     *            the portlet dto
     * @return the dashboard portlet preferences
     */
    private DashboardPortletPreferences copyPreferances(PortletDTO portletDTO) {

        DashboardPortletPreferences prefs = new DashboardPortletPreferences();
        try {
            // Only properties whose names match between the DTO and the preference are copied.
            // Copy failures are logged, and a partly filled object is returned.
            BeanUtils.copyProperties(prefs, portletDTO);
        } catch (IllegalAccessException e) {
            logger.error(e);
        } catch (InvocationTargetException e) {
            logger.error(e);
        }
        return prefs;
    }

    /**
     * Copy preferances.
     * 
     * @param portletDTOList
     *            the portlet dto list
     * @return the list
     */
    private List<DashboardPortletPreferences> copyPreferances(
            List<PortletDTO> portletDTOList) {
        List<DashboardPortletPreferences> prefs = new ArrayList<DashboardPortletPreferences>();
        for (PortletDTO portletDTO : portletDTOList) {
            DashboardPortletPreferences copyPreferances = copyPreferances(portletDTO);
            prefs.add(copyPreferances);
        }
        return prefs;
    }

    /**
     * Find all preferance by portlet id.
     * 
     * @param portletId
     *            the portlet id
     * @return the list
     */
    List<DashboardPortletPreferences> findAllPreferanceByPortletId(Long portletId) {
        return portletDAO.findAllPreferancebyPortletId(portletId);

    }

    /**
     * Find byid.
     * 
     * @param portletId
     *            the portlet id
     * @return the portlet impl
     * @throws DbAccessException
     *             the DB access exception
     */
    private PortletImpl findbyId(long portletId) throws DbAccessException {
        return (PortletImpl) portletDAO.findByPrimaryKey(
                PortletImpl.class, portletId);
    }

    /**
     * Delete all dashboard preferances.
     * 
     * @param dashboardId
     *            the dashboard id
     */
    @Override
    public void deleteAllDashboardPreferances(long dashboardId) {
        List<DashboardPortletPreferences> prefs = portletDAO
                .findPortletPreferanceByDashboard(dashboardId);
        for (DashboardPortletPreferences dashboardPortletPreferences : prefs) {
            portletDAO.delete(dashboardPortletPreferences);
        }
    }

    /**
     * Find dashboard portlet by id.
     * 
     * @param portletId
     * @return PortletDto DTO which will be used to render data in UI.
     * @throws DatamodelException
     */
    @Override
    public PortletDTO findDashboardPortletById(long portletId)
            throws DatamodelException {
        try {
            PortletImpl portletImpl = (PortletImpl) portletDAO
                    .findByPrimaryKey(PortletImpl.class, portletId);
            return buildPortletDTO(portletImpl);
        } catch (DbAccessException e) {
            throw new DatamodelException(AMSExceptionEnum.MODEL_IDNOTFOUND);
        }

    }

    /**
     * Build Portlet DTO list from the list of Portlets passed.
     * 
     * @param portletImplList
     *            the portlet impl list
     * @return the list
     */
    private List<PortletDTO> buildPortletDTO(List<PortletImpl> portletImplList) {
        List<PortletDTO> portletDTOList = new ArrayList<PortletDTO>();
        for (PortletImpl portletImpl : portletImplList) {

            PortletDTO portletDTO = buildPortletDTO(portletImpl);
            // The application label depends on portlet type: 1 uses the iframe title key, 2 the
            // coremetrics key, and 3 the quicklinks title key. System portlets that are not
            // quicklinks are filled from system portlet information instead.
            if (portletDTO.getSystemPortletRef() == null
                    || portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_QUICKLINK) {

                if (portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_IFRAME) {
                    portletDTO
                            .setApplicationName(I18nUtility
                                    .createMsg(
                                            "dashboard.portlet.source.iframe.title",
                                            "resourcebundles.com.unica.dashboard.dashboard"));
                } else if (portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_CORREMETRICS) {
                    portletDTO
                            .setApplicationName(I18nUtility
                                    .createMsg(
                                            "dashboard.portlet.source.coremetrics",
                                            "resourcebundles.com.unica.dashboard.dashboard"));

                } else if (portletDTO.getPortletType() == DashboardConstants.PORTLET_TYPE_QUICKLINK) {
                    portletDTO
                            .setApplicationName(I18nUtility
                                    .createMsg(
                                            "javax.portlet.title.quicklinksportlet",
                                            "resourcebundles.com.unica.dashboard.dashboard"));
                }
            } else {
                // If its a system defined and not of type QL
                populateSystemPortletInformation(portletDTO);
            }
            portletDTOList.add(portletDTO);
        }
        return portletDTOList;
    }

    /**
     * Builds the Portlet DTO from a single Portlet impl.
     * 
     * @param portletImpl
     *            the portlet impl
     * @return the portlet dto
     */
    public static PortletDTO buildPortletDTO(PortletImpl portletImpl) {
        PortletDTO portletDTO = new PortletDTO();

        try {
            IframePortletDetails iframeportletDetails = portletImpl
                    .getIframePortletDetails();
            if (iframeportletDetails != null)
                BeanUtils.copyProperties(portletDTO, iframeportletDetails);

            // getIframePortletDetails is called before the null check on portletImpl, so a null
            // argument fails at that call. If the iframe details are present, they are copied
            // before the portlet, and the portlet's values win on any shared name.
            if (portletImpl != null)
                BeanUtils.copyProperties(portletDTO, portletImpl);

        } catch (IllegalAccessException e) {
            logger.error(e);
        } catch (InvocationTargetException e) {
            logger.error(e);
        }

        return portletDTO;
    }

    /**
     * Find enabled system portlets which are in ENABLED mode to assign.
     * 
     * @param dashboardId
     *            the dashboard id
     * @return the list
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<PortletDTO> findEnabledSystemPortletsToAssign(long dashboardId) {

        // The search is restricted to the current user's partition. An empty result returns null,
        // not an empty list.
        List<PortletImpl> portletDtoList = portletDAO
                .findSystemPortletToAssignByPartition(
                        DashboardViewHelper.getUserPartitionId(), dashboardId);
        if (portletDtoList.size() > 0) {
            List<PortletDTO> portletDTOList = buildPortletDTO(portletDtoList);

            // obtain the application details;
            List<DashboardPortlet> portlets = portletDAO
                    .findApplicationDetailsforPortlets(portletDTOList);
            // Set the application NAme in PortletDTO
            for (Iterator iterator = portlets.iterator(); iterator.hasNext();) {
                DashboardPortlet dashPort = (DashboardPortlet) iterator.next();
                for (Iterator iterator2 = portletDTOList.iterator(); iterator2
                        .hasNext();) {
                    PortletDTO portletDTO = (PortletDTO) iterator2.next();
                    if (dashPort.getPortletID().equalsIgnoreCase(
                            portletDTO.getSystemPortletRef()))
                        portletDTO.setApplicationName(dashPort.getApplication()
                                .getDisplayName());
                }

            }

            return portletDTOList;
        }
        return null;
    }

    /**
     * Find enabled system portlets which are already assigned to the
     * dashboard.
     * 
     * @param dashboardId
     *            the dashboard id
     * @return the list
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<PortletDTO> findEnabledSystemPortletsDeAssign(long dashboardId) {

        List<PortletImpl> portletDtoList = portletDAO
                .findSystemPortletToDeAssignByPartition(
                        DashboardViewHelper.getUserPartitionId(), dashboardId);
        if (portletDtoList.size() > 0) {
            List<PortletDTO> portletDTOList = buildPortletDTO(portletDtoList);

            // obtain the application details;
            List<DashboardPortlet> portlets = portletDAO
                    .findApplicationDetailsforPortlets(portletDTOList);
            // Set the application NAme in PortletDTO
            for (Iterator iterator = portlets.iterator(); iterator.hasNext();) {
                DashboardPortlet dashPort = (DashboardPortlet) iterator.next();
                for (Iterator iterator2 = portletDTOList.iterator(); iterator2
                        .hasNext();) {
                    PortletDTO portletDTO = (PortletDTO) iterator2.next();
                    if (dashPort.getPortletID().equalsIgnoreCase(
                            portletDTO.getSystemPortletRef()))
                        portletDTO.setApplicationName(dashPort.getApplication()
                                .getDisplayName());
                    // Every DTO in the list is marked as assigned on each pass, whether or not its
                    // reference matched.
                    portletDTO.setAssigned(true);
                }

            }
            return portletDTOList;
        }

        return null;
    }

    /**
     * Find all public types of Iframe portlets which are public.
     * 
     * @param dashboardId
     *            the dashboard id
     * @return the list
     */
    @Override
    public List<PortletDTO> findAllPublicIframePortletsToAssign(long dashboardId) {
        // This result is restricted to the current user's partition. When nothing matches, null is
        // returned.
        List<PortletImpl> portletDtoList = portletDAO
                .findPublicIframePortlerToAssignByPartition(
                        DashboardViewHelper.getUserPartitionId(), dashboardId);
        if (portletDtoList.size() > 0) {
            return buildPortletDTO(portletDtoList);
        }

        return null;
    }

    /**
     * Find all public types of Iframe portlets which are public.
     * 
     * @param dashboardId
     *            the dashboard id
     * @return the list
     */
    @Override
    public List<PortletDTO> findAllPublicIframePortletsToDeAssign(
            long dashboardId) {
        List<PortletImpl> portletDtoList = portletDAO
                .findAllPublicIframePortletsToDeAssign(
                        DashboardViewHelper.getUserPartitionId(), dashboardId);
        if (portletDtoList.size() > 0) {
            List<PortletDTO> portletDTOList = buildPortletDTO(portletDtoList);
            // Everything returned for de-assign is already on the dashboard, so each entry is
            // marked as assigned.
            for (Iterator iterator2 = portletDTOList.iterator(); iterator2
                    .hasNext();) {
                PortletDTO portletDTO = (PortletDTO) iterator2.next();

                portletDTO.setAssigned(true);
            }
            return portletDTOList;

        }

        return null;
    }

    /**
     * Find all public QL which are public to assign to the dashboard.
     * 
     * @param dashboardId
     *            the dashboard id
     * @return the list
     */
    @Override
    public List<PortletDTO> findAllPublicQLPortletsToAssign(long dashboardId) {
        List<PortletImpl> portletDtoList = portletDAO
                .findPublicQLPortletsToAssignByPartition(
                        DashboardViewHelper.getUserPartitionId(), dashboardId);
        if (portletDtoList.size() > 0) {
            return buildPortletDTO(portletDtoList);
        }

        return null;
    }

    /**
     * Find all public QL which are already assigned to the dashboard.
     * 
     * @param dashboardId
     *            the dashboard id
     * @return the list
     */
    @Override
    public List<PortletDTO> findAllPublicQLPortletsToDeAssign(long dashboardId) {
        List<PortletImpl> portletDtoList = portletDAO
                .findAllPublicQLPortletsToDeAssign(
                        DashboardViewHelper.getUserPartitionId(), dashboardId);
        if (portletDtoList.size() > 0) {
            List<PortletDTO> portletDTOList = buildPortletDTO(portletDtoList);

            // These quicklink portlets are already on the dashboard, so each one is marked as
            // assigned.
            for (Iterator iterator2 = portletDTOList.iterator(); iterator2
                    .hasNext();) {
                PortletDTO portletDTO = (PortletDTO) iterator2.next();

                portletDTO.setAssigned(true);
            }

            return portletDTOList;
        }

        return null;
    }

    /**
     * Find portlet preferance by id.
     * 
     * @param portletId
     *            the portlet id
     * @param dashboardId
     *            the dashboard id
     * @return the portlet dto
     */
    @Override
    public PortletDTO findPortletPreferanceById(long portletId, long dashboardId) {

        PortletImpl portletImpl;
        try {
            portletImpl = (PortletImpl) portletDAO.findByPrimaryKey(
                    PortletImpl.class, portletId);

            DashboardPortletPreferences prefs = portletDAO
                    .findPortletPreferanceBy(dashboardId, portletId);
            return buildPortletDTO(prefs, portletImpl);
        } catch (DbAccessException e) {
            logger.error(e);
        }
        return null;

    }

    /**
     * Builds the portlet dto.
     * 
     * @param dashboardPortletPreference
     *            the dashboard portlet preference
     * @param portletImpl
     *            the portlet impl
     * @return the portlet dto
     */
    private PortletDTO buildPortletDTO(
            DashboardPortletPreferences dashboardPortletPreference,
            PortletImpl portletImpl) {
        // The portlet DTO and the preference DTO are built separately, and then the preference
        // values are copied onto the portlet DTO. The returned object is the preference DTO.
        // System portlets get their URL and localized title on that returned object.
        PortletDTO mainPortlet = buildPortletDTO(portletImpl);
        PortletDTO portletDTO = buildPortletDTO(dashboardPortletPreference);
        try {

            BeanUtils.copyProperties(mainPortlet, portletDTO);
            if (portletImpl.getSystemPortletRef() != null) {
                populateSystemPortletInformation(portletDTO);
            }

        } catch (IllegalAccessException e) {
            logger.error(e);
        } catch (InvocationTargetException e) {
            logger.error(e);
        }

        return portletDTO;
    }

    /**
     * Update system portlet properties which can be updated by admin like title
     * and visibility.
     * 
     * @param portletId
     *            the portlet id
     * @param dashboardId
     *            the dashboard id
     * @param isVisible
     *            the is visible
     * @param title
     *            the title
     * @param updatedBy
     *            the updated by
     * @param status
     *            the status
     */
    @Override
    public void updateSystemPortletProperties(long portletId,
            long dashboardId, long isVisible, String title, long updatedBy,
            int status) {
        // The existing preference row is turned into an admin-defined PORTLET_PREFERENCE that
        // carries the visibility, title and status. Its type is set whatever it was before.
        DashboardPortletPreferences prefs = portletDAO
                .findPortletPreferanceBy(dashboardId, portletId);
        prefs.setIsView(isVisible);
        prefs.setModifiedPortletTitle(title);
        prefs.setUpdateBy(updatedBy);
        prefs.setUpdateDate(new Date());
        prefs.setPreferanceUserType(DashboardConstants.PORTLET_ADMIN_DEFINED);
        prefs.setPreferanceDashboardPortletType(DashboardConstants.PORTLET_PREFERENCE);
        prefs.setStatus(status);
        portletDAO.update(prefs);

    }

    /**
     * Update the dashboard portlets along with the position and size.
     * 
     * @param dashboardId
     *            the dashboard id
     * @param portletIDList
     *            the portlet ids
     * @param updatedBy
     *            the updated by
     */
    @Override
    public void updateDashboardPortlets(long dashboardId,
            List<Long> portletIDList, long updatedBy) {

        // Assigned portlets are gathered from iframe, system and quicklink lists. IDs not yet
        // assigned are added with growing position multipliers, which start just after the current
        // count. For example, 4 assigned portlets make the first new one use 5.
        List<PortletDTO> assignedPortletList = findAllassignedDahboardPortlets(dashboardId);
        List<PortletDTO> retainedPortletList = new ArrayList();
        if (assignedPortletList.size() > 0) {
            int presentLayoutStart = assignedPortletList.size() + 1;
            for (Iterator iterator = portletIDList.iterator(); iterator
                    .hasNext();) {
                Long portletId = (Long) iterator.next();
                PortletDTO portletDTO = new PortletDTO();
                portletDTO.setId(portletId);
                PortletDTO getPresent = checkPresentInList(assignedPortletList,
                        portletDTO.getId());
                if (getPresent == null) {
                    addPortletToDashboardWithDefaultValues(dashboardId,
                            portletId, updatedBy, presentLayoutStart);
                    presentLayoutStart++;
                } else {
                    retainedPortletList.add(getPresent);
                }
            }
        } else {

            int presentLayoutStart = 1;
            for (Iterator iterator = portletIDList.iterator(); iterator
                    .hasNext();) {
                Long portletId = (Long) iterator.next();
                addPortletToDashboardWithDefaultValues(dashboardId, portletId,
                        updatedBy, presentLayoutStart);

                presentLayoutStart++;
            }
        }

        // Any assigned portlet whose id is not in the requested list is removed from the
        // dashboard, so the final set equals portletIDList.
        if (assignedPortletList.size() > 0)
            for (Iterator iterator = assignedPortletList.iterator(); iterator
                    .hasNext();) {

                PortletDTO portletDTO = (PortletDTO) iterator.next();
                PortletDTO getPresent = checkPresentInList(retainedPortletList,
                        portletDTO.getId());
                if (getPresent == null) {
                    deletePortletFromDashboard(dashboardId,
                            portletDTO.getId());
                }
            }

    }

    /**
     * Check present in list.
     * 
     * @param assignedPortletList
     *            the assigned portlet list
     * @param id
     *            the id
     * @return the portlet dto
     */
    private PortletDTO checkPresentInList(List<PortletDTO> assignedPortletList,
            Long id) {

        for (Iterator iterator = assignedPortletList.iterator(); iterator
                .hasNext();) {
            PortletDTO portletDTO = (PortletDTO) iterator.next();
            // Matching uses Long.equals on getId, so a portlet with a null id in the list fails
            // this comparison.
            if (portletDTO.getId().equals(id))
                return portletDTO;
        }

        return null;
    }

    /**
     * Find all assigned portlet to the dashboard.
     * 
     * @param dashboardId
     *            the dashboard id
     * @return the list of all assigned portlets
     */
    private List<PortletDTO> findAllassignedDahboardPortlets(long dashboardId) {
        List<PortletDTO> retList = new ArrayList<PortletDTO>();
        // The merged list is ordered as iframe portlets, then system portlets, then quicklink
        // portlets. A null from any finder is skipped.
        List<PortletDTO> portletListfromIframe = findAllPublicIframePortletsToDeAssign(dashboardId);
        if (portletListfromIframe != null && portletListfromIframe.size() > 0) {
            retList.addAll(portletListfromIframe);
        }
        List<PortletDTO> portletListfromSysDef = findEnabledSystemPortletsDeAssign(dashboardId);

        if (portletListfromSysDef != null && portletListfromSysDef.size() > 0) {
            retList.addAll(portletListfromSysDef);
        }
        List<PortletDTO> portletListfromQL = findAllPublicQLPortletsToDeAssign(dashboardId);

        if (portletListfromQL != null && portletListfromQL.size() > 0) {
            retList.addAll(portletListfromQL);
        }

        return retList;
    }

    /**
     * Delete the iframe portlet and all its related preferances.
     * 
     * @param portletId
     *            the portlet id
     */
    @Override
    public void deleteIframePortlet(long portletId) {

        // Dependent rows are removed before the parent row: preferences first, then the portlet,
        // then the iframe details it refers to.
        List<DashboardPortletPreferences> preferances = findAllPreferanceByPortletId(portletId);
        portletDAO.deleteAllPreferances(preferances);

        try {
            PortletImpl portletImpl = findbyId(portletId);
            IframePortletDetails iframePortlet = portletImpl
                    .getIframePortletDetails();
            // The portlet is deleted before the iframe details that it holds.
            portletDAO.delete(portletImpl);
            portletDAO.delete(iframePortlet);

        } catch (DbAccessException e) {
            logger.error(e);
        }

    }

    /**
     * Delete the QL portlet and all its related preferances.
     * 
     * @param portletId
     *            the portlet id
     */
    @Override
    public void deleteQLPortlet(long portletId) {
        // Dependent rows are removed first: the dashboard preferences, then the quicklink
        // preference, and only then the portlet row they refer to.
        List<DashboardPortletPreferences> preferances = findAllPreferanceByPortletId(portletId);
        portletDAO.deleteAllPreferances(preferances);
        portletDAO.deleteQLPref(findPortletQuicklinkPreference(portletId));
        try {
            PortletImpl portletImpl = findbyId(portletId);
            portletDAO.delete(portletImpl);
        } catch (DbAccessException e) {
            logger.error(e);
        }

    }

    /**
     * Manage user dashboard layout, set user preferances which will only be
     * available to the current logged in user.
     * 
     * @param portletDTOList
     *            the portlet dto list
     * @param dashboardId
     *            the dashboard id
     * @param userId
     *            the user id
     * @param isView
     *            the is view
     */
    @Override
    public void manageUserDashboardLayout(List<PortletDTO> portletDTOList,
            long dashboardId, long userId, boolean isView) {

        for (Iterator iterator = portletDTOList.iterator(); iterator.hasNext();) {
            PortletDTO portletDTO = (PortletDTO) iterator.next();
            DashboardPortletPreferences userprefs = portletDAO
                    .findUserPortletPreferanceBy(portletDTO.getDashboardId(),
                            portletDTO.getPortletId(), userId);
            // The user's own placement is updated if it exists. Otherwise a user-defined row is
            // inserted that refers to the portlet by id only.
            if (userprefs != null) {
                // Found
                userprefs.setHeight(portletDTO.getHeight());
                userprefs.setWidth(portletDTO.getWidth());
                userprefs.setTop(portletDTO.getTop());
                userprefs.setLeft(portletDTO.getLeft());
                userprefs.setUpdateBy(userId);
                userprefs.setUpdateDate(new Date());
                portletDAO.update(userprefs);

            } else {
                DashboardPortletPreferences userPref = copyPreferances(portletDTO);
                PortletImpl portlet = new PortletImpl();
                portlet.setId(portletDTO.getPortletId());
                userPref.setPortlet(portlet);
                userPref.setPreferanceDashboardPortletType(DashboardConstants.PORTLET_PREFERENCE);
                userPref.setPreferanceUserType(DashboardConstants.PORTLET_ALLOWED_USER_DEFINED);
                userPref.setCreateBy(userId);
                userPref.setCreateDate(new Date());
                userPref.setUpdateDate(new Date());
                portletDAO.insert(userPref);
            }

        }
    }

    /**
     * returns the portlet quicklink preference of the portlet.
     * 
     * @param portletId
     *            the portlet id
     * @return portlet quicklink preference which contains users list of
     *         qucklink assigned.
     */
    @Override
    public PortletQuicklinkPref findPortletQuicklinkPreference(long portletId) {
        return portletDAO.findPortletQuicklinkPreference(portletId);
    }

    /**
     * Fetch the dashboard quicklinks to be rendered by retrieving all the
     * quicklinks from the database.
     * 
     * @param portletId
     *            the portlet id
     * @return the list
     */
    @Override
    public List<QuicklinkDTO> retrieveDashboardQuicklinks(long portletId) {
        // The quicklink list is stored as an XML string. A null or empty string returns null
        // rather than an empty list. Any parse or lookup failure is logged, and null is returned
        // as well.
        PortletQuicklinkPref qlPrefs = findPortletQuicklinkPreference(portletId);
        String qlPrefXml = qlPrefs.getPreference();
        logger.debug("$$$ pref:" + qlPrefXml);
        if (qlPrefXml != null && qlPrefXml.length() > 0) {
            try {
                return parseQlPrefXml(qlPrefXml);
            } catch (Exception e) {
                logger.error(e);
            }
        }
        return null;
    }

    /**
     * Parses the ql pref xml and fetches the quicklinks.
     * 
     * @param qlXml
     *            the ql xml
     * @return the list
     * @throws Exception
     *             the exception
     */
    @SuppressWarnings("unchecked")
    private List<QuicklinkDTO> parseQlPrefXml(String qlXml) throws Exception {

        List<QuicklinkDTO> qlList = new ArrayList<QuicklinkDTO>();

        // The stored preference XML is parsed with DOCTYPE declarations disallowed. Any document
        // that carries a DTD fails to build, so no external entities or DTDs are resolved while
        // parsing.
        SAXBuilder builder = new SAXBuilder();
        // no DTDs or external entities in the stored preference xml
        builder.setFeature(
                "http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = builder.build(new StringReader(qlXml));

        // Only direct "quicklink" children of the root are read. Each one must have "category" and
        // "name" child elements, the same shape that createQlPrefXml writes.
        List<Element> quicklinkElms = doc.getRootElement().getChildren(
                "quicklink");

        for (Element elm : quicklinkElms) {
            String category = elm.getChildText("category");
            String name = elm.getChildText("name");

            IConfigurationManager configManager = ConfigurationManager
                    .getInstance();

            // The category text is used as a configuration path, such as QL_BASE_CATEGORY plus an
            // internal name. The name must be a key in that category's child map, and its value
            // must be a StringProperty that holds the link URL.
            Category qlCategory = (Category) configManager
                    .getElementHierarchyByPath(category);

            Map<String, ConfigurationElement> props = qlCategory
                    .getChildMap();
            String url = ((StringProperty) props.get(name)).getString_value();

            // This debug loop casts every child of the category to StringProperty. It only runs
            // when debug logging is on.
            if (logger.isDebugEnabled()) {
                for (Map.Entry<String, ConfigurationElement> entry : props
                        .entrySet()) {
                    logger.debug(entry.getKey() + " ::::"
                            + ((StringProperty) entry.getValue()).getString_value());
                }

            }

            QuicklinkDTO tmpQL = new QuicklinkDTO();
            tmpQL.setCategory(category);
            tmpQL.setName(name);

            // fetch url based on category.
            String appUrl = null;
            // The category string decides which product name goes into the sign-on link: the UMO
            // category uses "Plan" and the Campaign category uses "Campaign". Any other category
            // leaves appUrl null, and the quicklink keeps a null URL.
            if ((UMO_CATEGORY).equals(category)) {
                appUrl = getUrlSrc(url, "Plan");
            } else if (CAMPAIGN_CATEGORY.equals(category)) {
                appUrl = getUrlSrc(url, "Campaign");
            }

            tmpQL.setUrl(appUrl);
            tmpQL.setAppName(mapCategoryToApp(category));

            qlList.add(tmpQL);
        }

        return qlList;
    }

    /**
     * Map category to app name.
     * 
     * @param category
     *            the category
     * @return the app name
     */
    private String mapCategoryToApp(String category) {
        Integer appId = null;
        // Only the two categories in QL_APP_CATEGORIES map to an application id: UMO maps to 102
        // and Campaign to 101. Any other category leaves appId null before ApplicationEnum.getById
        // is called.
        if ((UMO_CATEGORY).equals(category)) {
            appId = Integer.valueOf(ApplicationEnum.Plan.getAppId());
        } else if (CAMPAIGN_CATEGORY.equals(category)) {
            appId = Integer.valueOf(ApplicationEnum.Campaign.getAppId());
        }
        return ApplicationEnum.getById(appId).getDisplayName();
    }

    /**
     * Fetch all the quicklinks from the configuration.
     * 
     * @return the list of all quicklinks.
     */
    @Override
    public List<QuicklinkDTO> fetchAllQL() {
        List<QuicklinkDTO> allQL = new ArrayList<QuicklinkDTO>();


        try {
            // Only the categories listed in QL_APP_CATEGORIES are read. A missing category is
            // skipped, and any failure is logged and returns whatever links were gathered so far.
            for (int i = 0; i < QL_APP_CATEGORIES.length; i++) {
                IConfigurationManager configManager = ConfigurationManager
                        .getInstance();

                Category qlCategory = (Category) configManager
                        .getElementHierarchyByPath(QL_APP_CATEGORIES[i]);
                if (qlCategory != null) {
                    Map<String, ConfigurationElement> props = qlCategory.getChildMap();

                    for (Map.Entry<String, ConfigurationElement> entry : props
                            .entrySet()) {
                        QuicklinkDTO tmpQL = new QuicklinkDTO();
                        tmpQL.setCategory(QL_APP_CATEGORIES[i]);
                        tmpQL.setName(entry.getKey());
                        // Every child of a quicklink category is expected to be a StringProperty
                        // holding the URL.
                        tmpQL.setUrl(((StringProperty) entry.getValue()).getString_value());
                        tmpQL.setAppName(mapCategoryToApp(QL_APP_CATEGORIES[i]));
                        allQL.add(tmpQL);
                    }
                }

            }
        } catch (Exception e) {
            logger.error(e);
        }
        return allQL;
    }

    /**
     * Adds the quicklink portlet for dashboard OnCreate of QuickLink this
     * method persist into the Portlet table and into the Portlet Quicklink
     * preferance table with the xml String of the quicklinks selected for this
     * ql Portlet.
     * 
     * @param quicklinks
     *            the quicklinks
     * @param portletDTO
     *            the portlet dto
     * @param dashboardId
     *            the dashboard id
     * @throws DatamodelException
     *             the datamodel exception
     */
    @Override
    public void addQLPortletForDashboard(List<String> quicklinks,
            PortletDTO portletDTO, Long dashboardId)
            throws DatamodelException {
        // Quicklink portlets are checked for a duplicate display name across all partitions, not
        // only within the portlet's own partition.
        checkDuplicatePortletName(portletDTO);

        PortletImpl portlet = new PortletImpl();
        portlet.setPartitionId(portletDTO.getPartitionId());
        portlet.setStatus(portletDTO.getStatus());
        portlet.setSystemPortletRef(portletDTO.getSystemPortletRef());
        portlet.setSystemDefined(portletDTO.getSystemDefined());
        portlet.setDisplayName(portletDTO.getDisplayName());
        portlet.setDescription(portletDTO.getDescription());
        portlet.setPortletType(portletDTO.getPortletType());
        portlet.setCreateDate(portletDTO.getCreateDate());
        portlet.setCreateBy(portletDTO.getCreateBy());
        try {
            // A failed portlet insert raises a DatamodelException, so neither preference below
            // is created.
            portletDAO.insert(portlet);
        } catch (DbAccessException e) {
            logger.error(e);
            throw new DatamodelException(AMSExceptionEnum.MODEL_IDNOTFOUND);
        }

        // The steps run in a fixed order: the portlet row first, then its quicklink XML
        // preference, then the admin-defined dashboard placement. Each later record refers to the
        // portlet written before it.
        PortletQuicklinkPref quicklinkPref = new PortletQuicklinkPref();
        quicklinkPref.setPortlet(portlet);

        try {
            // If the XML cannot be built, the error is logged and the preference is inserted
            // without XML. retrieveDashboardQuicklinks then returns null for this portlet.
            quicklinkPref.setPreference(createQlPrefXml(quicklinks));
        } catch (Exception e) {
            logger.error(e);
        }
        quicklinkPref.setCreateBy(portlet.getCreateBy());
        quicklinkPref.setCreateDate(portlet.getCreateDate());

        portletDAO.insertQuicklinkPref(quicklinkPref);

        DashboardPortletPreferences pref = new DashboardPortletPreferences();
        pref.setPortlet(portlet);
        pref.setDashboardId(dashboardId);
        pref.setPreferanceUserType(DashboardConstants.PORTLET_ADMIN_DEFINED);
        pref.setPreferanceDashboardPortletType(DashboardConstants.PORTLET_PREFERENCE);
        pref.setHeight(DashboardConstants.height);
        pref.setWidth(DashboardConstants.width);
        // A new quicklink portlet is always placed at the first layout slot. That slot is the
        // default top and left multiplied by 1, and the default height and width are used.
        pref.setTop(DashboardConstants.top * 1);
        pref.setLeft(DashboardConstants.left * 1);
        pref.setStatus(DashboardConstants.PORTLET_ENABLED);
        pref.setIsView(0L);
        // The placement's creator is always recorded as user 1, not the portlet's creator.
        pref.setCreateBy(Long.valueOf("1"));
        pref.setCreateDate(new Date());
        portletDAO.insert(pref);

    }

    /**
     * Creates the ql pref quicklinks xml String.
     * 
     * @param quicklinks
     *            the quicklinks
     * @return the string
     * @throws Exception
     *             the exception
     */
    private String createQlPrefXml(List<String> quicklinks) throws Exception {
        // The element names written here must match those read in parseQlPrefXml: root
        // "quicklinkPref", with each "quicklink" holding "name" and "category". The resulting XML
        // looks like
        // <quicklinkPref><quicklink><name>n</name><category>...</category></quicklink></quicklinkPref>.
        String strRoot = "quicklinkPref";
        String strQuicklink = "quicklink";
        String strCategory = "category";
        String strName = "name";

        Element rootElm = new Element(strRoot);
        Document qlPref = new Document(rootElm);

        for (String quicklinkName : quicklinks) {
            Element quicklinkElm = new Element(strQuicklink);

            Element qlNameElm = new Element(strName);
            qlNameElm.setText(quicklinkName);

            Element categoryElm = new Element(strCategory);

            IConfigurationManager mgr = ConfigurationManager.getInstance();

            // Only the first configuration element found by this name is used. Its parent's
            // internal name is appended to QL_BASE_CATEGORY to form the category path that is
            // later read back. For example, a parent named "Campaign" gives
            // "Affinium|suite|quicklinksCategory|Campaign".
            ConfigurationElement ce = (ConfigurationElement) mgr
                    .getElementByName(quicklinkName).get(0);

            // category is the base category plus the parent's internal name
            categoryElm.setText(QL_BASE_CATEGORY
                    + ce.getParent().getInternal_name());

            quicklinkElm.addContent(qlNameElm);
            quicklinkElm.addContent(categoryElm);

            rootElm.addContent(quicklinkElm);
        }

        XMLOutputter output = new XMLOutputter();
        return output.outputString(qlPref);
    }

    /**
     * Update ql portlet.
     * 
     * @param quicklinks
     *            the quicklinks
     * @param portletDTO
     *            the portlet dto
     * @throws DatamodelException
     *             the datamodel exception
     */
    @Override
    public void updateQLPortlet(List<String> quicklinks, PortletDTO portletDTO)
            throws DatamodelException {

        // Looking up by both id and partition limits updates to a quicklink portlet inside the
        // caller's partition.
        PortletImpl portlet = portletDAO.findQLPortletByPortletIdPartition(
                portletDTO.getPortletId(), portletDTO.getPartitionId());
        portlet.setDisplayName(portletDTO.getDisplayName());
        portlet.setDescription(portletDTO.getDescription());
        portlet.setUpdateBy(portletDTO.getUpdateBy());
        portlet.setUpdateDate(new Date());
        try {
            PortletQuicklinkPref pref = portletDAO
                    .findPortletQuicklinkPreference(portletDTO.getPortletId());
            // build xml string from array of quicklinks
            String newPref = createQlPrefXml(quicklinks);
            pref.setPreference(newPref);
            // The portlet row and its quicklink preference are updated together inside one try
            // block. A failure while building the XML therefore skips both updates.
            portletDAO.update(portlet);
            portletDAO.updateQuicklinkPref(pref);
        } catch (Exception e) {
            logger.error(e);
            throw new DatamodelException(AMSExceptionEnum.MODEL_IDNOTFOUND);
        }
    }

    /**
     * Gets the url src.
     * 
     * @param relativeUrl
     *            the relative url
     * @param productName
     *            the product
     * @return the url src
     */
    private String getUrlSrc(String relativeUrl, String productName) {
        // This builds a relative link of the form suiteSignOn?target=<encoded
        // url>&product=<encoded name>. For example, relativeUrl "/a b" with product "Plan" becomes
        // suiteSignOn?target= plus the encoded "/a b", then &product=Plan. Both values are
        // URL-encoded so that '&', '=' or spaces inside them cannot split the query string.
        String listPortletURL = "suiteSignOn"
                + "?"
                + "target"
                + "="
                + URLUTF8Encoder.encode(relativeUrl)
                + "&"
                + "product"
                + "="
                + URLUTF8Encoder.encode(productName);
        return listPortletURL;
    }

    /**
     * Finds the iframe source details of a portlet from its first dashboard
     * preference.
     * 
     * @param portletId
     *            the portlet id
     * @return the portlet dto, or null if the portlet is on no dashboard
     */
    @Override
    public PortletDTO findPortlet(Long portletId) {
        
        PortletDTO portlet = null;
        
        List<DashboardPortletPreferences> dashboardPortletPrefList = portletDAO.findDashboardForPortlets(portletId);
        if (dashboardPortletPrefList != null && dashboardPortletPrefList.size() > 0) {
            // Only the first preference row returned is used, and only iframe source details are
            // filled in. A portlet with no iframe details gets an otherwise empty DTO.
            DashboardPortletPreferences prefs = dashboardPortletPrefList.get(0);
            portlet = new PortletDTO();
            IframePortletDetails iframeDet = prefs.getPortlet().getIframePortletDetails();
            if (iframeDet != null) {
                portlet.setSourceUrl(iframeDet.getSourceUrl());
                portlet.setHiddenVariables(iframeDet.getHiddenVariables());
            }
        }
        
        return portlet;
    }

}
