package com.galrotor.management.configuration.local;

import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.DBInterface;
import com.galrotor.management.configuration.ElementData;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.MultivalueProperty;
import com.galrotor.management.configuration.NumericProperty;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSRuntimeException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.jms.Destination;
import com.galrotor.management.jms.JMSManager;
import com.galrotor.management.jms.MessageCallbackListener;
import com.galrotor.management.util.ReentrantReadWriteLock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.jms.JMSException;

import org.apache.log4j.Logger;

/**
 * The <code>ConfigMaster</code> class is intended to provide methods for performing editing operations and queries on an in-memory copy of a configuration, including methods for updating the corresponding tables
 * in the properties database. Each instance of this class holds a single "top level node" <b>(suite)</b> <i>only</i>. ConfigMaster implements the MessageCallbackListener interface in order to update
 * configuration from database given <b>suiteName</b>.
 */
public class ConfigMaster
        implements
        MessageCallbackListener,
        IConfigMaster {

    /** Change notification message type. */
    public static final String CHANGE_NOTIFICATION_MESSAGE_TYPE = "configurationChange";

    /** Change notification topic name. */
    public static final String CHANGE_NOTIFICATION_TOPIC_NAME = "AffiniumManagerChangeNotifications";

    /** User cache system property */
    protected static final String CONFIGURATION_USER_CACHE_LIMIT = "com.galrotor.management.configuration.userCacheLimit";

    private static Logger logger = Logger.getLogger(ConfigMaster.class.getName());

    /* *************************************************************************
	 * static constants
	 * *************************************************************************/

    /** Use this value to indicate the default (i.e. NULL) environment ID. */
    public static final Integer DEFAULT_ENV_ID = new Integer(0);

    /** Use this value to indicate the default (i.e. NULL) user ID. */
    public static final Long DEFAULT_USER_ID = new Long(0);

    /** User cache limit. */
    public static final int USER_CACHE_LIMIT = Integer.getInteger(
            CONFIGURATION_USER_CACHE_LIMIT,
            10000);

    /** Suite map. */
    private final static HashMap suites = new HashMap();

    /** Path delimiter. */
    public static final String PATH_DELIMITER = "|";

    /** Path locale. */
    public static final String LOCALE_PATH = "suite" + ConfigMaster.PATH_DELIMITER + "regionSetting";

    // id index into the properties tree
    private final HashMap _byId = new HashMap();
    // handle to the data access object
    private final DBInterface _dbLink;
    // used to locking a reentrant read-write lock
    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    // Handle to the "top level node" which this class represents
    private Suite _suite = null;
    // Suite name
    private final String _suiteName;
    // Time stamp of the last change
    private Date _timeStamp = new Date();

    private JMSManager.Publisher _jmsPublisher;

    private final Cache _valuesCache = new Cache();

    // matches a vertical bar
    private static final Pattern pathSplitter = Pattern.compile("\\|");

    /**
     * <b>Cache of values</b>
     * This is fairly complicated so keep this comment up to date.
     * <em>Environments are stored in a Map, keyed by their IDs. Each environment holds a size-bounded Map, keyed by User IDs.
     * That map holds a Map of IDs into a values Map, keyed by their parent's IDs. That map holds a sorted
     * Map of ConfigurationValues, keyed by the Parent Order number.</em>
     */
    private static class Cache {

        /**
         * For each environment, we need a map of user maps. One map for all the environment's users for performance and memory reasons. It is bounded by the user cache limit.
         */
        private static class UserMap
                extends
                LinkedHashMap {

            private static final long serialVersionUID = 1L;

            /**
             * Creates a map with the user cache limit as its initial capacity.
             */
            public UserMap() {
                // The limit is only the initial capacity here; the bound itself is enforced by
                // removeEldestEntry.
                super(USER_CACHE_LIMIT);
            }

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                // Evicts the least recently inserted user once the map holds more than
                // USER_CACHE_LIMIT users; with the default of 10000, adding user 10001 drops the
                // oldest. Order is by insertion, not by access, because the no-argument
                // LinkedHashMap mode is used.
                return size() > USER_CACHE_LIMIT;
            }
        }

        // To find the value when given the Environment ID, User ID, and Parent ID, do:
        // Map userMap = Map<environmentID, Map<userID, Map<parentID, Map<Integer, ConfigurationValue>>>>
        // ConfigurationValue childValue = (ConfigurationValue)userMap.get(environmentID).get(userID).get(parentID).get(parentOrderID);
        private final HashMap envMap = new HashMap();

        private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

        public Cache() {
            super();
        }

        public boolean add(ConfigurationValue value) {
            Integer envID = value.getEnvironment_id();
            Long userID = value.getUser_id();
            Integer parentID = value.getParent_id();

            try {
                rwLock.writeLock().lock();

                Map userMap = (Map) envMap.get(envID);
                if (userMap == null) {
                    // use a size-bounded map
                    userMap = new UserMap();
                    envMap.put(
                            envID,
                            userMap);
                }

                Map idMap = (Map) userMap.get(userID);
                // An empty id map is replaced by a fresh one, which also swaps out the shared
                // EMPTY_MAP "prefs loaded" sentinel that markPrefsLoaded stores; writing into that
                // sentinel would fail because it is immutable.
                if ((idMap == null) || idMap.isEmpty()) {
                    idMap = new HashMap(256);
                    userMap.put(
                            userID,
                            idMap);
                }

                SortedMap values = (SortedMap) idMap.get(parentID);
                // An empty values map is replaced as well, so a parent ID always maps to a mutable
                // TreeMap once a value has been added.
                if ((values == null) || values.isEmpty()) {
                    values = new TreeMap();
                    idMap.put(
                            parentID,
                            values);
                }

                // Values are keyed by parent order, so a second value with the same order replaces
                // the first and the method returns false; the TreeMap keeps values in ascending
                // order for get().
                return values.put(
                        value.getParent_order(),
                        value) == null;
            } finally {
                rwLock.writeLock().unlock();
            }
        }

        /** Returns true if it added any new values. */
        public boolean addAll(Collection values) {
            // Holding the write lock across the loop makes the whole batch atomic to readers; the
            // nested lock taken in add() relies on the lock being reentrant.
            try {
                rwLock.writeLock().lock();

                boolean retVal = false;
                for (Iterator i = values.iterator(); i.hasNext();) {
                    if (add((ConfigurationValue) i.next())) {
                        retVal = true;
                    }
                }
                return retVal;
            } finally {
                rwLock.writeLock().unlock();
            }
        }

        public Collection get(
                Integer envID,
                Long userID,
                Integer id) {
            try {
                rwLock.readLock().lock();

                Map userMap = (Map) envMap.get(envID);
                // Falls back to the default environment when the requested one has no entries; the
                // default ID itself has no further fallback, so it returns null.
                if (userMap == null) {
                    if (DEFAULT_ENV_ID.equals(envID)) {
                        return null; // already looked for default
                    }

                    // look up default environment
                    userMap = (Map) envMap.get(DEFAULT_ENV_ID);
                    if (userMap == null) {
                        return null;
                    }
                }

                // Falls back to the default user's values within the chosen environment. A user
                // marked loaded with the empty sentinel map is found here, so no fallback happens
                // and the lookup below returns null.
                Map idMap = (Map) userMap.get(userID);
                if (idMap == null) {
                    // try default user
                    if (DEFAULT_USER_ID.equals(userID)) {
                        return null;
                    }

                    idMap = (Map) userMap.get(DEFAULT_USER_ID);
                    if (idMap == null) {
                        return null;
                    }
                }

                // Null means no cached values for this parent, which callers treat as "keep the
                // element's own values".
                SortedMap values = (SortedMap) idMap.get(id);
                if (values == null) {
                    return null;
                } else {
                    // Returns a live view of the TreeMap, ordered by parent order; it is read
                    // after the lock is released, so later writes to the same map show through it.
                    return values.values();
                }
            } finally {
                rwLock.readLock().unlock();
            }
        }

        public Collection remove(
                Integer envID,
                Long userID,
                Integer id) {
            try {
                rwLock.writeLock().lock();

                // Unlike get(), removal never falls back to defaults; only the exact environment
                // and user cell is touched.
                Map userMap = (Map) envMap.get(envID);
                if (userMap == null) {
                    return null;
                }

                Map idMap = (Map) userMap.get(userID);
                if (idMap == null) {
                    return null;
                }

                SortedMap retVal = (SortedMap) idMap.remove(id);

                // Prunes empty levels so that a user with no remaining values no longer counts as
                // loaded in userPrefsLoaded.
                if (idMap.isEmpty()) {
                    userMap.remove(userID);
                    if (userMap.isEmpty()) {
                        envMap.remove(envID);
                    }
                }

                return retVal == null ? null : retVal.values();
            } finally {
                rwLock.writeLock().unlock();
            }
        }

        /**
         * Removes the given parent ID from every environment and user. Pruning an emptied user map
         * also drops the "prefs loaded" state for that user, so the next personalization reloads
         * it from the database.
         */
        public boolean removeAll(Integer id) {
            try {
                boolean retVal = false;
                // The lock is taken inside the try, so if lock() itself threw, the finally block
                // would unlock a lock that was never held.
                rwLock.writeLock().lock();

                for (Iterator i = envMap.values().iterator(); i.hasNext();) {
                    Map userMap = (Map) i.next();
                    for (Iterator j = userMap.values().iterator(); j.hasNext();) {
                        Map idMap = (Map) j.next();
                        if (idMap.remove(id) != null) {
                            retVal = true;
                        }
                        if (idMap.isEmpty()) {
                            j.remove();
                        }
                    }

                    if (userMap.isEmpty()) {
                        i.remove();
                    }
                }

                return retVal;
            } finally {
                rwLock.writeLock().unlock();
            }
        }

        public boolean userPrefsLoaded(
                Integer envID,
                Long userID) {
            try {
                rwLock.readLock().lock();

                // The cast to HashMap works because UserMap extends LinkedHashMap, which is a
                // HashMap.
                HashMap userMap = (HashMap) envMap.get(envID);
                if (userMap == null) {
                    return false;
                }

                // Any entry counts as loaded, whether real values or the empty sentinel map.
                return userMap.containsKey(userID);
            } finally {
                rwLock.readLock().unlock();
            }
        }

        /** Returns true if the user was not yet marked as loaded. */
        public boolean markPrefsLoaded(
                Integer envID,
                Long userID) {
            try {
                rwLock.writeLock().lock();

                Map userMap = (Map) envMap.get(envID);
                if (userMap == null) {
                    userMap = new UserMap();
                    envMap.put(
                            envID,
                            userMap);
                }

                // loaded sentinel value is empty map
                return userMap.containsKey(userID) ? false : (userMap.put(
                        userID,
                        Collections.EMPTY_MAP) == null ? true : false);
            } finally {
                rwLock.writeLock().unlock();
            }
        }

        public void clear() {
            try {
                rwLock.writeLock().lock();

                envMap.clear();
            } finally {
                rwLock.writeLock().unlock();
            }
        }
    }

    /* *************************************************************************
	 * static methods
	 * *************************************************************************/

    /**
     * Returns an existing instance of the configuration tree for a given
     * <b>suiteName</b>.
     * 
     * @param suiteName
     *            The name of the suite.
     * @return a handle to the most recently registered <code>ConfigMaster</code>
     *         object which represents the configuration tree, or null if none
     *         exists.
     */
    public static ConfigMaster getInstance(String suiteName) {
        logger.trace("Entering ConfigMaster.getInstance(" + suiteName + ")...");

        // All access to the static suite map is synchronized on it, here and in finalize().
        synchronized (suites) {
            LinkedHashMap dbLinkMasters = (LinkedHashMap) suites.get(suiteName);

            if (dbLinkMasters == null) {
                return null;
            }

            ConfigMaster master = null;
            // The LinkedHashMap keeps registration order, so the last value seen is the most
            // recently registered master.
            for (Iterator i = dbLinkMasters.values().iterator(); i.hasNext();) {
                master = (ConfigMaster) i.next();
            }
            return master;
        }
    }

    /**
     * Returns an instance of the configuration tree for a given
     * <b>suiteName</b>
     * 
     * @param suiteName
     *            The name of the suite.
     * @param dbProperties
     *            The <code>DB Properties</code> to be used for connecting to a
     *            database
     * @return a handle to the <code>ConfigMaster</code> object which
     *         represents the configuration tree.
     * @throws ConfigurationElementException
     * @throws AMSRuntimeException
     * @throws AMSCheckedException
     */
    public static ConfigMaster getInstance(
            String suiteName,
            Properties dbProperties)
            throws ConfigurationElementException,
            AMSRuntimeException,
            AMSCheckedException {

        logger.trace("Entering ConfigMaster.getInstance("
                + suiteName + ", dbProperties)...");

        return getInstance(
                suiteName,
                ConfigurationElement.getDBLink(),
                dbProperties);
    }

    /**
     * Returns an instance of the configuration tree for a given
     * <b>suiteName<b>
     *
     * @param suiteName
     *            The name of the suite.
     * @param dbLink
     * @param dbProperties
     *            The <code>DB Properties</code> to be used for connecting to a
     *            database
     * @return a handle to the <code>ConfigMaster</code> object which
     *         represents the configuration tree.
     * @throws ConfigurationElementException
     * @throws AMSRuntimeException
     * @throws AMSCheckedException
     */
    public static ConfigMaster getInstance(
            String suiteName,
            DBInterface dbLink,
            Properties dbProperties)
            throws ConfigurationElementException,
            AMSRuntimeException,
            AMSCheckedException {
        logger.trace("Entering ConfigMaster.getInstance("
                + suiteName + ", " + dbLink + ", dbProperties)...");

        ConfigMaster retVal;

        // Lookup and creation happen under one lock, so two callers with the same suite and key
        // always share one instance.
        synchronized (suites) {
            LinkedHashMap dbLinkMasters = (LinkedHashMap) suites.get(suiteName);

            if (dbLinkMasters == null) {
                dbLinkMasters = new LinkedHashMap();
                suites.put(
                        suiteName,
                        dbLinkMasters);
            }

            // Masters are keyed by the DB link's key for these properties, so one suite name can
            // have a separate master per database.
            Object key = dbLink.getKey(dbProperties);
            ConfigMaster master = (ConfigMaster) dbLinkMasters.get(key);

            if (master == null) {
                // The constructor connects to the database and loads the whole tree while the
                // static lock is held, which blocks every other getInstance call until it
                // finishes.
                master = new ConfigMaster(
                        suiteName,
                        dbLink,
                        dbProperties,
                        null);
                dbLinkMasters.put(
                        key,
                        master);
            }

            retVal = master;
        }

        return retVal;
    }

    /* *************************************************************************
	 * constructors
	 * *************************************************************************/

    /**
     * This is a private constructor for the ConfigMaster class. This method
     * finds the specified ({@link Suite}) within the database, and then
     * hydrates the entire tree of objects from that node down.
     */
    private ConfigMaster(
            String suiteName,
            DBInterface dbLink,
            Properties dbProperties,
            File xmlFile)
            throws AMSCheckedException,
            AMSRuntimeException,
            ConfigurationElementException {
        logger.trace("Entering ConfigMaster("
                + suiteName
                + ", "
                + dbLink
                + ", dbProperties, "
                + xmlFile
                + ")...");

        _suiteName = suiteName;

        logger.debug("Attempting to connect to the database.");
        _dbLink = dbLink;
        try {
            dbLink.connect(dbProperties);
        } catch (Exception e) {
            logger.error(
                    "Cannot connect to the database\nSolution:\t1. Make sure the datasource [managerDS] is defined in JNDI\n");
            throw DbAccessException.sql(
                    "Connect to the database",
                    e);
        }

        // Only elements whose type is SUITE are considered; a second one is an error so the master
        // always represents exactly one suite.
        for (Iterator i = dbLink.load(suiteName).iterator(); i.hasNext();) {
            ConfigurationElement peek = (ConfigurationElement) i.next();

            if (peek.getElement_type().intValue() != ElementData.SUITE.ordinal()) {
                continue;
            }

            if (_suite != null) {
                throw DbAccessException.duplicate(
                        suiteName,
                        "(suite)");
            }

            try {
                _suite = (Suite) peek;
            } catch (ClassCastException cce) {
                throw ConfigurationElementException.wrongType(
                        peek.getElement_type(),
                        "(suite)",
                        cce);
            }
        }

        // No suite row with this name means there is nothing to manage; the NullPointerException
        // only carries the name as the cause.
        if (_suite == null) {
            throw AMSCheckedException.invalidParam(
                    "(suiteName)",
                    new NullPointerException(suiteName));
        }

        try {
            // The write lock guards _byId and the values cache while the tree is loaded.
            _lock.writeLock().lock();
            loadKids(_suite);
            recurseLocale(
                    _suite,
                    Locale.getDefault());
            _timeStamp = new Date();
        } catch (AMSCheckedException ace) {
            logger.error("Exception in the constructor. cause: "
                    + ace.getMessage(), ace);
            throw ace;
        } catch (ConfigurationElementException cee) {
            logger.error("Exception in the constructor. cause: "
                    + cee.getMessage(), cee);
            throw cee;
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * This public method deletes a {@link ConfigurationElement} from the parent
     * hierarchy and also removes its associations (if any) from the database.
     * Any attempts to access the associated object after the "delete" method
     * has been invoked will result in unpredictable behavior.
     * 
     * @param doomed
     *            The {@link ConfigurationElement} to delete.
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    @Override
    public void delete(ConfigurationElement doomed)
            throws ConfigurationElementException,
            AMSCheckedException {
        logger.trace("Entering ConfigMaster.delete(" + doomed + ")...");

        if (doomed == null) {
            throw new IllegalArgumentException(
                    "Configuration element shouldn't be null");
        }

        boolean okay = true;

        try {
            _lock.writeLock().lock();
            // Both the parent and the element must be in the ID index; the caller's object is
            // looked up by ID and the indexed instance is the one deleted.
            ConfigurationElement parent = (ConfigurationElement) _byId.get(doomed.getParent_id());
            ConfigurationElement dying = (ConfigurationElement) _byId.get(doomed.getId());

            if (parent == null) {
                logger.error("delete("
                        + doomed.getInternal_name() + "): parent is null!");
                throw ConfigurationElementException.notFound(
                        "ID",
                        doomed.getParent_id().toString());
            }

            if (dying == null) {
                logger.error("delete("
                        + doomed.getInternal_name() + "): dying is null!");
                throw ConfigurationElementException.notFound(
                        "ID",
                        doomed.getId().toString());
            }

            // From here on any exception rolls back the transaction in the finally block; the flag
            // is set true only after commit.
            okay = false;
            _dbLink.startTransaction();
            recurseDelete(dying);
            _dbLink.commitTransaction();
            okay = true;

            // A new list is built so the parent's child list is replaced rather than modified in
            // place.
            List siblings = new ArrayList(parent.getChildElements());
            siblings.remove(dying);
            parent.setChildElements(siblings);
            _timeStamp = new Date();

            sendChangeMessage(
                    "remove",
                    doomed,
                    null,
                    null);
        } finally {
            if (!okay) {
                _dbLink.rollbackTransaction();
            }

            _lock.writeLock().unlock();
        }
    }

    /**
     * A public method to delete all the user values for a given characteristics
     * of a Configuration Element.
     * 
     * 
     * @param doomed
     *            The ConfigurationElement for which values have to be deleted
     * @param envID
     *            The Configuration Element delete environment ID
     * @param userID
     *            The user ID for which values have to be deleted
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    @Override
    public void deleteValues(
            ConfigurationElement doomed,
            Integer envID,
            Long userID)
            throws ConfigurationElementException,
            AMSCheckedException {
        logger.trace("Entering ConfigMastedeleteValues("
                + doomed.getInternal_name()
                + ", "
                + envID
                + ", "
                + userID
                + ")...");

        boolean okay = true;

        try {
            _lock.writeLock().lock();
            // Only values are removed here; the element itself stays in the tree and in the index.
            ConfigurationElement dying = (ConfigurationElement) _byId.get(doomed.getId());

            if (dying == null) {
                throw ConfigurationElementException.notFound("ID", doomed.getId().toString());
            }

            // Any failure before commit rolls back the value deletions.
            okay = false;
            _dbLink.startTransaction();
            recurseDeleteValues(dying, envID, userID);
            _dbLink.commitTransaction();
            okay = true;

            sendChangeMessage("remove", doomed, envID, userID);
        } finally {
            if (!okay) {
                _dbLink.rollbackTransaction();
            }
            _lock.writeLock().unlock();
        }
    }

    /**
     * Returns the configuration element with the given id.
     * 
     * @param id
     *            The id of the configuration element
     * @return the configuration element, or null if none has that id.
     */
    @Override
    public ConfigurationElement getElementByID(Integer id) {
        logger.trace("Entering ConfigMaster.getElementByID(" + id + ")...");

        ConfigurationElement candidate;
        try {
            _lock.readLock().lock();
            candidate = (ConfigurationElement) _byId.get(id);
        } finally {
            _lock.readLock().unlock();
        }

        return candidate;
    }

    /** Returns true if the environment and user ID describe the "default" cell. */
    public static boolean isDefault(
            Integer envID,
            Long userID) {
        logger.trace("Entering isDefault("
                + envID + ", " + userID + ")...");

        return DEFAULT_ENV_ID.equals(envID) && DEFAULT_USER_ID.equals(userID);
    }

    /**
     * Property getter for <code>DbLink</code>
     * 
     * @return Returns the DBInterface.
     */
    public DBInterface getDbLink() {
        return _dbLink;
    }

    /**
     * Returns a copy of the configuration element with the given id,
     * personalized for the given environment and user.
     * 
     * @param id
     *            The id of the configuration element
     * @param envID
     *            Environment ID.
     * @param userID
     *            User ID.
     * @return {@link ConfigurationElement} which was found.
     * @throws AMSRuntimeException
     * @throws AMSCheckedException
     */
    public ConfigurationElement getElementByID(
            Integer id,
            Integer envID,
            Long userID)
            throws AMSRuntimeException,
            AMSCheckedException {
        logger.trace("Entering getElementByID("
                + id + ", " + envID + ", " + userID + ")...");

        ConfigurationElement candidate = null;
        try {
            _lock.readLock().lock();
            // The shared element is deep-copied under the read lock so personalization never
            // changes the cached tree.
            candidate = (ConfigurationElement) _byId.get(id);

            if (candidate != null) {
                candidate = candidate.deepCopy();
            }
        } catch (ConfigurationElementException cee) {
            logger.error("Failed to clone element with ID: " + id);
            candidate = null;
        } finally {
            _lock.readLock().unlock();
        }

        // The default cell needs no personalization, because the shared tree already holds default
        // values.
        if ((candidate != null) && (!isDefault(envID, userID))) {
            personalize(candidate, envID, userID);
        }

        return candidate;
    }

    /**
     * This method returns the configuration element found at the given path.
     * The path may be the suite name itself, may start with the suite name
     * followed by "|", or may be relative to the suite.
     * 
     * @param pathString
     *            The search String. Consecutive nodes are separated by the
     *            "|" character.
     * @return A reference to the {@link ConfigurationElement} that was found.
     */
    @Override
    public ConfigurationElement getElementByPath(String pathString) {
        logger.trace("Entering getElementByPath("
                + pathString + ")...");

        ConfigurationElement candidate = null;

        try {
            _lock.readLock().lock();
            // Paths may be given with or without the suite prefix; the suite name alone returns
            // the suite.
            String suitePrefix = _suite.getInternal_name()
                    + ConfigMaster.PATH_DELIMITER;

            // This overload compares against the suite name without a delimiter, while the
            // personalized overload below compares against the name with the delimiter.
            if (pathString.equalsIgnoreCase(_suiteName)) {
                candidate = _suite;
            } else if (pathString.startsWith(suitePrefix)) {
                candidate = _suite.getElementByPath(pathString.substring(suitePrefix.length()));
            } else {
                candidate = _suite.getElementByPath(pathString);
            }
        } finally {
            _lock.readLock().unlock();
        }

        return candidate;
    }

    /**
     * Returns a copy of the configuration element found at the given path,
     * personalized for the given environment and user and localized for the
     * current user.
     * 
     * @param pathString
     *            The path of the element.
     * @param envID
     *            Environment ID.
     * @param userID
     *            User ID.
     * @return {@link ConfigurationElement} which was found.
     * @throws AMSRuntimeException
     * @throws AMSCheckedException
     */
    public ConfigurationElement getElementByPath(
            String pathString,
            Integer envID,
            Long userID)
            throws AMSRuntimeException,
            AMSCheckedException {
        logger.trace("Entering getElementByPath("
                + pathString + ", " + envID + ", " + userID + ")...");

        ConfigurationElement candidate = null;

        try {
            _lock.readLock().lock();
            String suitePrefix = _suite.getInternal_name()
                    + ConfigMaster.PATH_DELIMITER;

            // Matches only a path equal to the suite name followed by "|", so the bare suite name
            // goes to the relative lookup instead.
            if (pathString.equalsIgnoreCase(suitePrefix)) {
                candidate = _suite;
            } else if (pathString.startsWith(suitePrefix)) {
                candidate = _suite.getElementByPath(pathString.substring(suitePrefix.length()));
            } else {
                candidate = _suite.getElementByPath(pathString);
            }

            if (candidate != null) {
                candidate = candidate.deepCopy();
            }
        } catch (ConfigurationElementException cee) {
            logger.error("Failed to clone element: "
                    + pathString);
            candidate = null;
        } finally {
            _lock.readLock().unlock();
        }

        if ((candidate != null) && (!isDefault(envID, userID))) {
            personalize(candidate, envID, userID);
        }

        if (candidate != null) {
            // Display names of the copy are set for the current user's language, after
            // personalization has replaced any values.
            recurseLocale(
                    candidate,
                    I18nUtility.getLanguageLocaleForCurrentUser());
        }

        return candidate;
    }

    /**
     * Returns a copy of the configuration element found at the given path,
     * personalized for the given user in the default environment.
     * 
     * @param pathString
     *            The path of the element.
     * @param userID
     *            User ID.
     * @return {@link ConfigurationElement} which was found.
     * @throws AMSRuntimeException
     * @throws AMSCheckedException
     */
    public ConfigurationElement getElementByPath(
            String pathString,
            Long userID)
            throws AMSRuntimeException,
            AMSCheckedException {
        logger.trace("Entering getElementByPath("
                + pathString + ", " + userID + ")...");

        return getElementByPath(
                pathString,
                DEFAULT_ENV_ID,
                userID);
    }

    /**
     * This public method returns the absolute path to the Configuration element
     * as a String object.
     * 
     * @param element
     *            ConfigurationElement
     * @return The absolute path to the configuration element
     * @throws ConfigurationElementException
     */
    @Override
    public String getPathName(ConfigurationElement element)
            throws ConfigurationElementException {
        logger.trace("Entering getPathName("
                + element.getInternal_name() + ")...");
        Integer id;
        // Builds the path from the element upward; for an element "b" under "a" under suite "s"
        // the result is "s|a|b".
        StringBuffer path = new StringBuffer(element.getInternal_name());

        try {
            _lock.readLock().lock();

            do {
                id = element.getParent_id();
                // A null parent ID before reaching the suite means the element is not attached to
                // this tree.
                if (id == null) {
                    logger.error("getPathName(" + element + "): id is null!");
                    throw ConfigurationElementException.notFound(
                            "ID",
                            "(null)");
                }
                element = (ConfigurationElement) _byId.get(id);
                if (element == null) {
                    // The element variable is already null here, so the log shows "null" rather
                    // than the missing element.
                    logger.error("getPathName(" + element + "): element is null!");
                    throw ConfigurationElementException.notFound(
                            "ID",
                            id.toString());
                }
                path.insert(0, element.getInternal_name() + ConfigMaster.PATH_DELIMITER);
            } while (element != _suite);
        } finally {
            _lock.readLock().unlock();
        }

        return path.toString();
    }

    /**
     * The ConfigMaster class is designed with an assumption that there is only
     * one suite that the class cares about.
     * 
     * @return - the top level node that this ConfigMaster represents.
     */
    @Override
    public Suite getSuite() {
        return _suite;
    }

    /**
     * Public method used to get the time stamp of the generated the configuration
     * tree.
     * 
     * @return A Date object
     */
    public Date getTimeStamp() {
        return _timeStamp;
    }

    /**
     * This public method refer to the ID value in the argument as the physical
     * position in the parent hierarchy tree that the new <b>child</b>
     * {@link ConfigurationElement} object should occupy.
     * 
     * @param parentId
     *            The new parent ID of the new parent node of the child
     *            configuration element
     * @param parentOrder
     *            The new position of the child {@link ConfigurationElement}
     *            object.
     * @param child
     *            {@link ConfigurationElement} object which is to be inserted
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public void insert(
            Integer parentId,
            Integer parentOrder,
            ConfigurationElement child)
            throws ConfigurationElementException,
            AMSCheckedException {
        logger.trace("Entering insert(" + parentId + ", "
                + parentOrder + ", " + child + ")...");

        boolean okay = true;

        try {
            _lock.writeLock().lock();
            ConfigurationElement parent = (ConfigurationElement) _byId.get(parentId);
            if (parent == null) {
                logger.error("insert(): child name: "
                        + child.getInternal_name());
                throw ConfigurationElementException.notFound(
                        "ID",
                        parentId.toString());
            }

            // The sibling list depends on the child's kind, as returned by getChildList.
            List siblings = parent.getChildList(child);
            int mySpot;

            // There are four basic possibilities. They are:
            // ** 1. parentOrder == null. User doesn't have preference of where
            // in the list to put it.
            // ** 2. 1 <= parentOrder <= siblings.size()+1 The
            // user has some preference.
            // ** 3. parentOrder < 1 Put it at the head of the list.
            // ** 4. siblings.size()+1 < parentOrder Put it at the end of the
            // list.
            if (parentOrder == null) {
                // Case 1. Put it at the end of the list.
                mySpot = siblings.size() + 1;
            } else {
                // For example, with 3 siblings an order of 0 becomes 1 and an order of 9 becomes
                // 4.
                mySpot = parentOrder.intValue();

                if (mySpot <= 0) {
                    // Case 3. Put it at the top.
                    mySpot = 1;
                } else if (mySpot > siblings.size() + 1) {
                    // Case 4. Put it at the end.
                    mySpot = siblings.size() + 1;
                }
            }

            // mySpot is now within 1 .. siblings.size()+1
            child.setParent_order(mySpot);
            child.setParent_id(parentId);

            // Validate Duplicates
            for (int scan = siblings.size() - 1; scan >= 0; scan--) {
                ConfigurationElement sibling = (ConfigurationElement) siblings.get(scan);

                if (child.getInternal_name().equalsIgnoreCase(sibling.getInternal_name())) {
                    throw ConfigurationElementException.duplicatePath(this.getPathName(sibling));
                }
            }

            validate(child);

            okay = false;
            _dbLink.startTransaction();

            // Go through and update the parent_order for the ones that will be
            // shifted up.
            for (int scan = siblings.size() - 1; scan >= 0; scan--) {
                ConfigurationElement sibling = (ConfigurationElement) siblings.get(scan);
                int spot = sibling.getParent_order();
                if (spot < mySpot) {
                    break;
                }

                sibling.setParent_order(spot + 1);
                _dbLink.update(sibling);
            }

            _timeStamp = new Date();
            // New IDs start above the database's highest ID; recurseInsert numbers the child and
            // its descendants consecutively.
            recurseInsert(
                    child,
                    parentId,
                    _dbLink.highestID() + 1);

            _dbLink.commitTransaction();
            okay = true;

            // Localization and tree updates come after commit, so a failed insert leaves the
            // in-memory tree unchanged.
            recurseLocale(
                    child,
                    Locale.getDefault());

            // The child is appended at the end of the list whatever its parent order.
            List kids = parent.getChildElements();
            kids.add(child);
            parent.setChildElements(kids);
            byIdInsert(child);

            sendChangeMessage(
                    "add",
                    child,
                    null,
                    null);
        } finally {
            if (!okay) {
                _dbLink.rollbackTransaction();
            }

            _lock.writeLock().unlock();
        }
    }

    /**
     * Replace the current {@link Suite} with a new one, both in memory and in
     * the database. The new suite is validated first, and its elements get new
     * IDs when they are inserted.
     * 
     * @param newSuite
     *            The suite that replaces the existing one.
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public void replaceSuite(Suite newSuite)
            throws ConfigurationElementException,
            AMSCheckedException {
        boolean okay = true;

        try {
            _lock.writeLock().lock();
            // Validation runs before the transaction starts, so an invalid suite changes nothing.
            validate(newSuite);
            _dbLink.startTransaction();
            okay = false;
            _timeStamp = new Date();

            if (_suite != null) {
                // Deleting the old suite also removes its IDs from the index and its values from
                // the cache.
                recurseDelete(_suite);
            }

            // The new suite has no parent, so it is inserted with a null parent ID.
            recurseInsert(
                    newSuite,
                    null,
                    _dbLink.highestID() + 1);

            _dbLink.commitTransaction();
            // The field is switched only after commit, so a failed replacement keeps the old suite
            // in memory.
            _suite = newSuite;
            okay = true;

            recurseLocale(
                    _suite,
                    Locale.getDefault());
            byIdInsert(_suite);
        } finally {
            if (!okay) {
                _dbLink.rollbackTransaction();
            }

            _lock.writeLock().unlock();
        }
    }

    /**
     * A public method to replace an existing {@link ConfigurationElement} with a
     * new configuration element.It may be that this replacement is a simple
     * value update, or it may be a ConfigurationElement structural change. A
     * configuration element structural change occurs when new
     * {@link Group} ,{@link Category} , or {@link Property} nodes are added, or
     * a configuration value is added or removed from a {@link Property} object.
     * 
     * @param parentId
     *            The new parent ID of the new parent node of the child
     *            configuration element
     * @param parentOrder
     *            The new position of the child {@link ConfigurationElement}
     *            object.
     * @param child
     *            the {@link ConfigurationElement} which is to be replaced
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    @Override
    public void replace(
            Integer parentId,
            Integer parentOrder,
            ConfigurationElement child)
            throws ConfigurationElementException,
            AMSCheckedException {
        boolean okay = true;

        try {
            _lock.writeLock().lock();
            ConfigurationElement parent = (ConfigurationElement) _byId.get(parentId);
            if (parent == null) {
                logger.error("replace(): parentID: "
                        + parentId);
                throw ConfigurationElementException.notFound(
                        "ID",
                        parentId.toString());
            }

            List siblings = parent.getChildList(child);
            ConfigurationElement oldElement = null;

            // Find the element, by name, that we are replacing.
            // If the element isn't found, set it to null.
            // This will happen when ConfigurationElement is being added, rather
            // than replaced.
            for (int scan = 0; scan < siblings.size(); scan++) {
                oldElement = (ConfigurationElement) siblings.get(scan);
                if (child.getInternal_name().equalsIgnoreCase(oldElement.getInternal_name())) {
                    break;
                }
                oldElement = null;
            }

            // There are four basic possibilities. They are:
            // ** 1. parentOrder == null. User doesn't have preference of where
            // in the list to put it.
            // ** 2. 1 <= parentOrder <= siblings.size()+1 The user has some
            // preference.
            // ** 3. parentOrder < 1 Put it at the head of the list.
            // ** 4. siblings.size()+1 < parentOrder Put it at the end of the
            // list.
            int mySpot;
            // With a null order the child goes at the end even when it replaces an existing
            // element.
            if (parentOrder == null) {
                // Case 1. Put it at the end of the list.
                mySpot = siblings.size() + 1;
            } else {
                mySpot = parentOrder.intValue();
                // An existing element keeps its place; the requested order is used only for new
                // elements.
                if (oldElement != null) {
                    // The old element order takes precedence.
                    mySpot = oldElement.getParent_order();
                }

                if (mySpot <= 0) {
                    // Case 3. Put it at the top.
                    mySpot = 1;
                } else if (mySpot > siblings.size() + 1) {
                    // Case 4. Put it at the end.
                    mySpot = siblings.size() + 1;
                }
            }

            // mySpot is now within 1 .. siblings.size()+1
            child.setParent_order(mySpot);
            child.setParent_id(parentId);

            validate(child);

            // Unlike insert, the rollback flag is cleared only after the transaction has started.
            _dbLink.startTransaction();

            okay = false;
            _timeStamp = new Date();
            if (oldElement == null) {
                // Go through and update the parent_order for the ones that will
                // be shifted up.
                for (int scan = siblings.size() - 1; scan >= 0; scan--) {
                    ConfigurationElement sibling = (ConfigurationElement) siblings.get(scan);
                    int spot = sibling.getParent_order();
                    if (spot < mySpot) {
                        break;
                    }

                    sibling.setParent_order(spot + 1);
                    _dbLink.update(sibling);
                }
            } else {
                // The old element and its whole subtree are deleted and re-created with new IDs,
                // rather than updated in place.
                recurseDelete(oldElement);
            }
            recurseInsert(
                    child,
                    parentId,
                    _dbLink.highestID() + 1);

            _dbLink.commitTransaction();
            okay = true;

            recurseLocale(
                    child,
                    Locale.getDefault());

            List kids = parent.getChildElements();
            if (oldElement != null) {
                kids.remove(oldElement);
            }

            kids.add(child);
            parent.setChildElements(kids);
            byIdInsert(child);
            sendChangeMessage(
                    "change",
                    child,
                    null,
                    null);
        } finally {
            if (!okay) {
                _dbLink.rollbackTransaction();
            }

            _lock.writeLock().unlock();
        }
    }

    /**
     * A public method to insert a given {@link ConfigurationElement} into a
     * configuration tree hierarchy in the position defined by the method
     * argument immediately below the existing <b>parent</b> node pointed to by
     * path. The <b>child</b> {@link ConfigurationElement} must have unique
     * names amongst its siblings. An immediate database update will be done.
     * 
     * @param path
     *            The location in the parent hierarchy tree to insert the
     *            {@link ConfigurationElement}.
     * @param parentOrder
     *            The position of the child {@link ConfigurationElement} object.
     * @param child
     *            {@link ConfigurationElement} object which is to be inserted
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    @Override
    public void insert(
            String path,
            Integer parentOrder,
            ConfigurationElement child)
            throws ConfigurationElementException,
            AMSCheckedException {
        logger.trace("Entering insert("
                + path + ", " + parentOrder + ", " + child + ")...");

        try {
            _lock.writeLock().lock();
            // getElementByPath takes the read lock while the write lock is held, which needs the
            // lock to be reentrant.
            ConfigurationElement parent = getElementByPath(path);

            if (parent == null) {
                throw ConfigurationElementException.badName(path);
            }

            // The inner insert takes the write lock again, so a path lookup and the insert form
            // one atomic step.
            this.insert(parent.getId(), parentOrder, child);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * This method can also be used for changing user values.
     * If the update is for "DEFAULT_USER" and "DEFAULT_ENV", it stores them in
     * the byId HashMap and stores all configuration elements to the database. If
     * either of the <code>userID</code> or <code>envID</code> are not "DEFAULT"
     * then values are stored for the given environment and user, and for a
     * non-default user only for flagged preference properties.
     * 
     * @param updated
     *            The new value of configuration element.
     * @param envID
     *            Environment ID.
     * @param userID
     *            User ID.
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    public void update(
            ConfigurationElement updated,
            Integer envID,
            Long userID)
            throws ConfigurationElementException,
            AMSCheckedException {

        boolean okay = true;

        // Only value changes are allowed here: the ID, parent, order, type and number of children
        // of every node must match the cached tree. This check runs before the lock is taken.
        if (!sameFamily(updated)) {
            throw ConfigurationElementException.structureMismatch(this.getPathName(updated));
        }

        try {
            _lock.writeLock().lock();
            validate(updated);

            okay = false;
            _dbLink.startTransaction();
            recurseUpdate(
                    updated,
                    envID,
                    userID);

            _dbLink.commitTransaction();
            okay = true;

            // Only the default cell changes the shared tree; user or environment values live in
            // the database and the values cache.
            if (isDefault(envID, userID)) {
                // replace the updated element in the cache
                ConfigurationElement parent = (ConfigurationElement) _byId.get(updated.getParent_id());
                if (parent == null) {
                    logger.error("update(): parentID: "
                            + updated.getParent_id());
                    throw ConfigurationElementException.notFound(
                            "ID",
                            updated.getParent_id().toString());
                }

                ArrayList siblings = new ArrayList(parent.getChildElements());
                for (int scan = 0; scan < siblings.size(); scan++) {
                    // The sibling with the same ID is swapped for the updated object, and a new
                    // list is set on the parent.
                    if (((ConfigurationElement) siblings.get(scan)).getId().equals(updated.getId())) {
                        siblings.set(
                                scan,
                                updated);
                        break;
                    }
                }

                parent.setChildElements(siblings);
                _timeStamp = new Date();

                sendChangeMessage(
                        "change",
                        updated,
                        null,
                        null);
            } else {
                sendChangeMessage(
                        "change",
                        updated,
                        envID,
                        userID);
            }
        } finally {
            if (!okay) {
                _dbLink.rollbackTransaction();
            }

            _lock.writeLock().unlock();
        }
    }

    /** Update a ConfigurationElement's user values for the default environment. */
    public void update(
            ConfigurationElement updated,
            Long userID)
            throws ConfigurationElementException,
            AMSCheckedException {
        update(
                updated,
                DEFAULT_ENV_ID,
                userID);
    }

    @Override
    public void update(ConfigurationElement updated)
            throws ConfigurationElementException,
            AMSCheckedException {
        update(
                updated,
                DEFAULT_ENV_ID,
                DEFAULT_USER_ID);
    }

    /**
     * this method ensures that the ConfigurationElements have unique names
     * within the hierarchy, and that each top-level element meets its criteria.
     * This will not update the database downstream. Public method for error
     * checking (test) during ConfigMaster object state development (i.e.
     * before updating the downstream database).
     * 
     * @param testing
     *            defines the {@link ConfigurationElement} object to test
     * @throws ConfigurationElementException
     */
    @Override
    public void validate(ConfigurationElement testing)
            throws ConfigurationElementException {
        logger.trace("Entering validate(" + testing + ")...");

        LinkedList exceptions = new LinkedList();
        uniqueNames(
                testing,
                exceptions);
        validator(
                testing,
                exceptions);
        if (!exceptions.isEmpty()) {
            // A single failed-validation exception is rethrown as is; several errors, or one of
            // another kind, are wrapped together in one exception.
            if (exceptions.size() == 1
                    && exceptions.getFirst() instanceof ConfigurationElementException
                    && ((ConfigurationElementException) exceptions.getFirst()).getErrorCodeEnum().ordinal() == FrameworkErrorCodeEnum.CONFIGURATION_ELEMENT_FAILED_VALIDATION.ordinal()) {
                throw (ConfigurationElementException) exceptions.getFirst();
            }
            throw ConfigurationElementException.notValidated(
                    testing,
                    exceptions);
        }
    }

    /**
     * A public method to delete a {@link ConfigurationElement} from the parent
     * hierarchy and also removes its associations (if any) from the database.
     * Any attempts to access the associated object after the "delete" method
     * has been invoked will result in unpredictable behavior.
     * 
     * @param path
     *            The Configuration element path
     * @throws ConfigurationElementException
     * @throws AMSCheckedException
     */
    @Override
    public void delete(String path)
            throws ConfigurationElementException,
            AMSCheckedException {
        // The write lock makes the lookup and the delete one atomic step. A path that resolves to
        // nothing reaches delete() with null and throws IllegalArgumentException.
        try {
            _lock.writeLock().lock();

            ConfigurationElement doomed = getElementByPath(path);
            delete(doomed);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    @Override
    public ConfigurationElement getElementForUserByPath(
            Long userId,
            String pathName)
            throws ConfigurationElementException,
            AMSCheckedException {
        return getElementByPath(
                pathName,
                userId);
    }

    @Override
    public void setPreferences(
            ConfigurationElement updated,
            Long userId)
            throws ConfigurationElementException,
            AMSCheckedException {
        update(
                updated,
                userId);
    }

    /**
     * Returns a map of ConfigurationElement cloned from a "prototype" and
     * personalized for each user. These elements will not be known by the
     * ConfigMaster.
     * 
     * @param pathName
     *            The path of the element we wish to get.
     * @param userIds
     *            The set of user IDs upon which we wish to retrieve matching
     *            elements. Each user obtains his own clone of the ConfigurationElement.
     * @return A map of elements, personalized for each user.
     */
    @Override
    public Map getElements(
            String pathName,
            Collection userIds)
            throws ConfigurationElementException,
            AMSCheckedException {

        ConfigurationElement protoElement = getElementByPath(pathName);
        if (protoElement == null) {
            return Collections.EMPTY_MAP;
        }

        // Each user gets a separate deep copy of the same shared element, personalized for the
        // default environment; iteration order follows the given collection.
        Map results = new LinkedHashMap(userIds.size());
        for (Iterator i = userIds.iterator(); i.hasNext();) {
            Long id = (Long) i.next();
            results.put(
                    id,
                    personalizeValues(
                            protoElement.deepCopy(),
                            DEFAULT_ENV_ID,
                            id));
        }

        return results;
    }

    /** Gets a map of user, locale values when given a collection of user IDs. */
    @Override
    public Map getLocales(Collection userIds)
            throws ConfigurationElementException,
            AMSCheckedException {
        Map results = getElements(
                LOCALE_PATH,
                userIds);

        for (Iterator i = results.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // Keeps the text after the first '.'; a value with no '.' is used whole, because
            // indexOf returns -1.
            String value = ((Property) entry.getValue()).getValue();
            value = value.substring(value.indexOf('.') + 1);
            entry.setValue(I18nUtility.getLocale(value));
        }

        return results;
    }

    /**
     * Implement MessageCallbackListener.
     * 
     * @see com.galrotor.management.jms.MessageCallbackListener#receive(java.lang.String, long, long, long, java.lang.String, int, java.util.Map,
     * com.galrotor.management.jms.Destination)
     */
    @Override
    public void receive(
            String clientID,
            long senderID,
            long messageID,
            long timestamp,
            String messageType,
            int messageVersion,
            Map extraProperties,
            Destination replyTo)
            throws JMSException {

        String path = (String) extraProperties.get("rootNode");
        String[] pathElements = pathSplitter.split(path);

        // Only changes under this suite trigger a reload; the first path segment is compared
        // ignoring case.
        if (_suiteName.equalsIgnoreCase(pathElements[0])) {
            HashMap oldById = null;
            Suite oldSuite = null;
            try {
                _lock.writeLock().lock();
                oldById = new HashMap(_byId);
                oldSuite = _suite;

                boolean found = false;
                for (Iterator i = _dbLink.load(_suiteName).iterator(); i.hasNext();) {
                    ConfigurationElement element = (ConfigurationElement) i.next();

                    if (element.getElement_type().intValue() != ElementData.SUITE.ordinal()) {
                        continue;
                    }

                    _suite = (Suite) element;
                    found = true;
                    break;
                }

                // nothing to reload without a suite
                if (!found) {
                    return;
                }

                // Both caches are dropped before reloading, so cached user values are fetched
                // again later.
                _valuesCache.clear();
                _byId.clear();

                loadKids(_suite);
                recurseLocale(
                        _suite,
                        Locale.getDefault());
                _timeStamp = new Date();
            } catch (Exception excp) {
                logger.error("Exception in the method receive. Cause:" + excp.getMessage(), excp);
                if (oldById != null) {
                    _valuesCache.clear();
                    _byId.clear();
                    _byId.putAll(oldById);
                    _suite = oldSuite;
                }
            } finally {
                _lock.writeLock().unlock();
            }
        }
    }

    /* *************************************************************************
	 * protected methods
	 * *************************************************************************/

    /**
     * Recursively loads the children of <b>parent</b> from the database,
     * registering each element by its id and caching the default values of
     * each {@link Property}. Assumes <b>parent</b> is already loaded properly.
     */

    protected void loadKids(ConfigurationElement parent)
            throws AMSCheckedException,
            ConfigurationElementException {
        logger.trace("Entering loadKids("
                + parent.getInternal_name() + ")...");
        // An ID seen twice in the tree is an error and stops loading.
        ConfigurationElement lookup = (ConfigurationElement) _byId.get(parent.getId());
        if (lookup != null) {
            throw ConfigurationElementException.duplicateId(
                    parent.getId(),
                    parent.getInternal_name(),
                    lookup.getInternal_name());
        }
        _byId.put(
                parent.getId(),
                parent);

        // Get the children of the parent.
        List kids = _dbLink.children(parent.getId());
        for (Iterator scan = kids.iterator(); scan.hasNext();) {
            ConfigurationElement kid = (ConfigurationElement) scan.next();

            // Properties are leaves: they are indexed and their default values cached, but they
            // are not descended into.
            if (kid instanceof Property) {
                _byId.put(
                        kid.getId(),
                        kid);

                // Get the default values for "kid".
                _dbLink.load((Property) kid);
                _valuesCache.addAll(kid.getChildValues());
            } else {
                loadKids(kid);
            }
        }

        // Child elements are set after the recursion, so each parent gets its complete, loaded
        // child list.
        parent.setChildElements(kids);
    }

    /**
     * Deletes the element and all its descendants from the database, depth
     * first, and removes them from the id index and the values cache.
     */
    protected void recurseDelete(ConfigurationElement dying)
            throws AMSCheckedException {
        // Recurse and delete all the children.
        for (Iterator scan = dying.getChildElements().iterator(); scan.hasNext();) {
            // Children are deleted first so no row is removed before the rows that point to it.
            recurseDelete((ConfigurationElement) scan.next());
        }
        // Then delete this element
        Integer id = dying.getId();
        List ids = Collections.singletonList(id);

        // delete this element from the byId.
        _byId.remove(id);

        // A Property's values are deleted before the element row itself.
        if (dying instanceof Property) {
            // delete the values
            _dbLink.deleteValues(ids);
            _valuesCache.removeAll(id);
        }

        _dbLink.delete(ids);
    }

    /** Delete the values of a given ConfigurationElement and its children for an environment and user. */
    protected void recurseDeleteValues(
            ConfigurationElement dying,
            Integer envID,
            Long userID)
            throws AMSCheckedException {
        for (Iterator scan = dying.getChildElements().iterator(); scan.hasNext();) {
            recurseDeleteValues(
                    (ConfigurationElement) scan.next(),
                    envID,
                    userID);
        }

        // Then delete the values of this element
        Integer id = dying.getId();
        // Values are deleted only for Property nodes; other nodes are walked only to reach their
        // descendants.
        List ids = Collections.singletonList(id);

        if (dying instanceof Property) {
            // delete the values
            _dbLink.deleteValues(
                    ids,
                    envID,
                    userID);
            _valuesCache.remove(
                    envID,
                    userID,
                    id);
        }
    }

    /**
     * This method recursively inserts the ConfigurationElements and
     * itself in depth first order. The child values of each element are
     * inserted as well.
     */
    protected int recurseInsert(
            ConfigurationElement child,
            Integer parentId,
            int nextId)
            throws AMSCheckedException {
        child.setParent_id(parentId);
        // IDs are assigned depth-first in pre-order: the parent takes nextId and its descendants
        // follow. For nextId 100 with two leaf children, the IDs are 100, 101 and 102, and the
        // method returns 103.
        child.setId(nextId++);
        // TODO: Set values from ConfigurationUser object
        child.setUpdate_host("localhost");
        child.setUpdate_time(_timeStamp);
        child.setUpdate_user(new Long(0));

        for (Iterator scan = child.getChildElements().iterator(); scan.hasNext();) {
            nextId = recurseInsert(
                    (ConfigurationElement) scan.next(),
                    child.getId(),
                    nextId);
        }

        // Children are written before the parent row is inserted, after every ID has been
        // assigned.
        _dbLink.insert(child);

        // Insert the values.
        int order = 1;
        // Values are renumbered 1, 2, 3 in list order, whatever order numbers they had before.
        for (Iterator scan = child.getChildValues().iterator(); scan.hasNext();) {
            ConfigurationValue value = (ConfigurationValue) scan.next();

            value.setParent_id(child.getId());
            value.setParent_order(order);
            _dbLink.insert(value);
            order++;
        }

        return nextId;
    }

    /**
     * Recursively set the locale on all the elements in the tree so the
     * display_name is set properly for our localized instance.
     */
    protected void recurseLocale(
            ConfigurationElement element,
            Locale locale) {
        // Overwrites the display name, so each element holds the name in the last locale applied.
        element.setDisplay_name(element.getLocalizedDisplayName(locale));

        for (Iterator kids = element.getChildElements().iterator(); kids.hasNext();) {
            recurseLocale(
                    (ConfigurationElement) kids.next(),
                    locale);
        }
    }

    /**
     * Recursively writes the element and its descendants to the database.
     * Property values are stored for the given environment and user and are
     * added to the values cache.
     */
    protected void recurseUpdate(
            ConfigurationElement updated,
            Integer envID,
            Long userID)
            throws AMSCheckedException {
        logger.trace("Entering recurseUpdate(" + updated + ", " + envID + ", " + userID + ")...");

        // recurse these first
        for (Iterator scan = updated.getChildElements().iterator(); scan.hasNext();) {
            recurseUpdate(
                    (ConfigurationElement) scan.next(),
                    envID,
                    userID);
        }

        // If the preferences are for default Environment and default User then
        // adding them to the hashTable
        if (isDefault(envID, userID)) {
            // In the default cell the updated objects replace the indexed ones, so the shared tree
            // points to the caller's instances.
            _byId.put(
                    updated.getId(),
                    updated);
        }

        _dbLink.update(updated);

        if ((updated instanceof Property)) {
            // imagine the update where a multivalue has adds, deletes, and
            // updates all squirreled in there. Logical scenario:
            // 1. update values
            // 2. update more values
            // 3. update the original 5 and add 2
            // 4. update the original 5 and delete 10
            // The easiest way (not best, but easiest) is to delete all the
            // values for the Property, and re-insert.
            boolean allUsers = userID.equals(DEFAULT_USER_ID);

            // For a non-default user only preference properties are stored; changes to other
            // properties still reach the element row but their values are ignored.
            if (allUsers || ((Property) updated).isPreference()) {
                _dbLink.deleteValues(
                        Collections.singletonList(updated.getId()),
                        envID,
                        userID);
                _valuesCache.remove(
                        envID,
                        userID,
                        updated.getId());

                for (Iterator scan = updated.getChildValues().iterator(); scan.hasNext();) {
                    // Values are cloned so that setting the environment and user does not change
                    // the caller's objects.
                    ConfigurationValue value = (ConfigurationValue) ((ConfigurationValue) scan.next()).clone();
                    // the getChildValues is sure to be the "personalized" or
                    // "true" values of the property, not defaults.
                    value.setEnvironment_id(envID);
                    value.setUser_id(userID);
                    _dbLink.insert(value);

                    // Before the first cached value for a user is added, all stored values for
                    // that user are loaded. Otherwise the user would look loaded with only this
                    // one property cached.
                    if (!allUsers && !_valuesCache.userPrefsLoaded(
                            envID,
                            userID)) {
                        _valuesCache.addAll(_dbLink.getValues(
                                envID,
                                userID));
                    }

                    _valuesCache.add(value);
                }
            }
        }
    }

    /**
     * This protected method ensures that there are no differences in the
     * structure of the hierarchy. Specifically, the properties of parent
     * ordinal, number of children, depth, and element type are compared between
     * <b>testing</b> and the configMaster data representation.
     * 
     * @param testing
     *            ConfigurationElement object to compare against currently cached
     *            data
     */
    protected boolean sameFamily(ConfigurationElement testing) {
        ConfigurationElement existing = null;

        try {
            _lock.readLock().lock();
            existing = (ConfigurationElement) _byId.get(testing.getId());
        } finally {
            _lock.readLock().unlock();
        }

        // An element missing from the index fails the comparison.
        if (existing == null)
        // The Configuration element to update is not found in the suite
        {
            return false;
        }
        if (!existing.getParent_id().equals(testing.getParent_id())) {
            return false;
        }
        // getParent_order is compared with equals, so it returns an object here even though insert
        // treats it as an int.
        if (!existing.getParent_order().equals(testing.getParent_order())) {
            return false;
        }
        if (!existing.getElement_type().equals(testing.getElement_type())) {
            return false;
        }
        // Only the number of children is compared at this level; each child is then checked
        // against the index by its own ID.
        List testKids = testing.getChildElements();
        if (testKids.size() != existing.getChildElements().size()) {
            return false;
        }

        for (Iterator scan = testKids.iterator(); scan.hasNext();) {
            if (!sameFamily((ConfigurationElement) scan.next())) {
                return false;
            }
        }
        return true;
    }

    /** Ensures that <b>testing</b> has unique names amongst its children. */
    protected void uniqueNames(
            ConfigurationElement testing,
            List exceptions) {
        logger.trace("Entering uniqueNames(" + testing.getInternal_name() + ", " + exceptions);

        HashSet names = new HashSet();

        for (Iterator scan = testing.getChildElements().iterator(); scan.hasNext();) {
            ConfigurationElement kid = (ConfigurationElement) scan.next();

            // Names are compared with case, unlike the case-insensitive sibling checks in insert
            // and replace.
            if (!names.add(kid.getInternal_name())) {
                try {
                    exceptions.add(ConfigurationElementException.duplicatePath(kid.getInternal_name()));
                } catch (Exception cee) {
                    logger.error("uniqueNames(): kid.getInternal_name(): " + kid.getInternal_name()
                            + "; ConfigurationElementException: " + cee.getMessage());
                    exceptions.add(cee);
                }
            }

            uniqueNames(
                    kid,
                    exceptions);
        }
    }

    /** Runs checks against specific classes to determine proper skeletons. */
    protected void validator(
            ConfigurationElement testing,
            List exceptions) {
        logger.trace("Entering validator(" + testing + ", " + exceptions);

        // Validate runs on all ConfigurationElement maintained by ConfigMast
        // irrespective of the value of allow_blank
        exceptions.addAll(testing.validate(this));

        // skip processing if allow_blank is set to true, which turns off min
        // occurrence of zero check
        if (testing.isAllow_blank()) {
            logger.debug("Skip the process as configuration element isAllow_blank is TRUE...");
        } else {
            if (testing instanceof MultivalueProperty) {
                // Only the exact class counts as a plain multivalue: it needs at least one
                // non-empty string. Subclasses must have at least one selected value instead.
                if (testing.getClass() == MultivalueProperty.class) {
                    boolean blank = true;
                    for (Iterator i = testing.getChildValues().iterator(); i.hasNext();) {
                        ConfigurationValue value = (ConfigurationValue) i.next();
                        String stringValue = value.getString_value();
                        if (stringValue != null && stringValue.length() != 0) {
                            blank = false;
                            break;
                        }
                    }

                    if (blank) {
                        exceptions.add(ConfigurationElementException.notValidated(
                                testing,
                                "(null)",
                                "allow_blank"));
                    }
                } else {
                    // Must have at least one child ConfigurationValue with
                    // IsChosen=true.
                    //
                    // A multiChoice can force a potayto-potahto situation by
                    // also having this lame-o check on the object, and on the
                    // ConfigurationValues.

                    Iterator scan = testing.getChildValues().iterator();
                    boolean none = true;
                    while (none && scan.hasNext()) {
                        ConfigurationValue value = (ConfigurationValue) scan.next();
                        none = !value.isSelected();
                    }
                    if (none) {
                        exceptions.add(ConfigurationElementException.notValidated(
                                testing,
                                "(null)",
                                "allow_blank"));
                    }
                }
            } else if (testing instanceof NumericProperty) {
                if (((NumericProperty) testing).getNumeric_value() == null) {
                    exceptions.add(ConfigurationElementException.notValidated(
                            testing,
                            "(null)",
                            "allow_blank"));
                }
            } else if (testing instanceof StringProperty)// Test to see if it
            // fails blank check
            {
                String tested = ((StringProperty) testing).getString_value();
                if (tested == null || tested.length() == 0) {
                    exceptions.add(ConfigurationElementException.notValidated(
                            testing,
                            "(null)",
                            "allow_blank"));
                }
            }// if testing instanceOf
        }

        Iterator scan = testing.getChildElements().iterator();
        while (scan.hasNext()) {
            ConfigurationElement kid = (ConfigurationElement) scan.next();
            validator(
                    kid,
                    exceptions);
        }
    }

    @Override
    protected void finalize()
            throws Throwable {
        super.finalize();

        // Deregisters this master only if the registry still maps its key to this same instance,
        // and removes the suite entry once it has no masters.
        if (_suite != null) {
            synchronized (suites) {
                // find the appropriate DBlink map
                LinkedHashMap dbLinkMasters = (LinkedHashMap) suites.get(_suiteName);

                if (dbLinkMasters != null) {
                    // find out if we are there
                    Object key = _dbLink.getKey(_dbLink.getCurrentProperties());
                    ConfigMaster removed = (ConfigMaster) dbLinkMasters.get(key);

                    if (removed == this) {
                        dbLinkMasters.remove(key);
                        if (dbLinkMasters.isEmpty()) {
                            suites.remove(_suiteName);
                        }
                    }
                }
            }
        }
    }

    protected void byIdInsert(ConfigurationElement adding) {
        logger.trace("Entering byIdInsert(" + adding.getInternal_name() + ")...");

        _byId.put(
                adding.getId(),
                adding);

        for (Iterator scan = adding.getChildElements().iterator(); scan.hasNext();) {
            byIdInsert((ConfigurationElement) scan.next());
        }
    }

    protected void byIdRemove(ConfigurationElement remove) {
        logger.trace("Entering byIdRemove(" + remove.getInternal_name() + ")...");
        // Remove each child from the byId tree
        _byId.remove(remove.getId());
        // Drops the cached values for this element in every environment and user.
        _valuesCache.removeAll(remove.getId());

        for (Iterator scan = remove.getChildElements().iterator(); scan.hasNext();) {
            byIdRemove((ConfigurationElement) scan.next());
        }
    }

    private void sendChangeMessage(
            String changeType,
            ConfigurationElement element,
            Integer envID,
            Long userID) {
        logger.debug("Entering sendChangeMessage("
                + changeType + ", " + element + ", " + envID + ", " + userID
                + ")...");
        logger.trace("Entering sendChangeMessage("
                + changeType + ", element, " + envID + ", " + userID + ")...");
        // TODO: Add integration with messaging queue
    }

    private ConfigurationElement personalizeValues(
            ConfigurationElement element,
            Integer envID,
            Long userID)
            throws AMSRuntimeException,
            AMSCheckedException {

        for (Iterator i = element.getChildElements().iterator(); i.hasNext();) {
            personalizeValues(
                    (ConfigurationElement) i.next(),
                    envID,
                    userID);

        }

        // Only preference properties are personalized; all other values stay as in the shared
        // copy.
        if (element instanceof Property && ((Property) element).isPreference()) {
            Property property = (Property) element;

            // Loads all stored values for the user at most once. If none exist, the empty sentinel
            // marks the user as loaded so the database is not queried again.
            if (!_valuesCache.userPrefsLoaded(
                    envID,
                    userID)) {
                _valuesCache.addAll(_dbLink.getValues(
                        envID,
                        userID));
                if (!_valuesCache.userPrefsLoaded(
                        envID,
                        userID)) {
                    _valuesCache.markPrefsLoaded(
                            envID,
                            userID);
                }
            }

            Collection values = _valuesCache.get(
                    envID,
                    userID,
                    property.getId());
            // With no values for this cell, the property keeps its default values. The cached
            // value objects are added to the copy as they are, not cloned.
            if (values != null) {
                property.clearChildValues();
                for (Iterator i = values.iterator(); i.hasNext();) {
                    property.addChildValue((ConfigurationValue) i.next());
                }
            }
        }

        return element;
    }

    private void personalize(
            ConfigurationElement element,
            Integer envID,
            Long userID)
            throws AMSRuntimeException,
            AMSCheckedException {
        logger.trace("Entering personalize("
                + element.getInternal_name() + ", " + envID + ", " + userID
                + ")...");

        for (Iterator i = element.getChildElements().iterator(); i.hasNext();) {
            personalize(
                    (ConfigurationElement) i.next(),
                    envID,
                    userID);

        }

        if (element instanceof Property && ((Property) element).isPreference()) {
            Property property = (Property) element;

            if (!_valuesCache.userPrefsLoaded(
                    envID,
                    userID)) {
                _valuesCache.addAll(_dbLink.getValues(
                        envID,
                        userID));
                if (!_valuesCache.userPrefsLoaded(
                        envID,
                        userID)) {
                    _valuesCache.markPrefsLoaded(
                            envID,
                            userID);
                }
            }

            Collection values = _valuesCache.get(
                    envID,
                    userID,
                    property.getId());
            // Unlike personalizeValues, a property that got personal values is localized again for
            // the current user.
            if (values != null) {
                property.clearChildValues();
                for (Iterator i = values.iterator(); i.hasNext();) {
                    property.addChildValue((ConfigurationValue) i.next());
                }

                recurseLocale(
                        property,
                        I18nUtility.getLanguageLocaleForCurrentUser());
            }
        }
    }
}
