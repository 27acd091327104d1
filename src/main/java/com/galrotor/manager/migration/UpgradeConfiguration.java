/*
 * Upgrades a stored configuration subtree to a new default XML layout while keeping the user's
 * existing values. upgrade reads the old hierarchy at rootPath and imports the new XML under
 * importPath. setValues then walks both trees together, matching children by internal name. Values
 * from writable, visible old properties are copied onto their new counterparts and saved through
 * editElement. Old removable or template categories that have no counterpart in the new tree are
 * queued by parent id and inserted only after the walk is finished.
 */
package com.galrotor.manager.migration;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.ElementData;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.NumericProperty;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.TimeProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.tools.AbstractCliTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class UpgradeConfiguration {

	private static Logger LOG = Logger.getLogger(UpgradeConfiguration.class.getName());

	private String rootPath; // existing path that should be updated to the new values

	private String importPath; // path that should be imported to - the new
									// config file is mapped to this path

	private String newConfigurationFile; // XML file that contains new default
											// values

	private IConfigurationManager configurationManager;

	// paths with nodes to be inserted under a given parent
	private Map<Long, List<ConfigurationElement>> parentIdToInsertNodesMap = new LinkedHashMap<Long, List<ConfigurationElement>>();

	/**
	 * Takes the configuration manager singleton at construction; the arguments are checked later,
	 * in upgrade.
	 */
	public UpgradeConfiguration(String rootPath, String importPath, String newConfigurationFile) {

		this.rootPath = rootPath;
		this.importPath = importPath;
		this.newConfigurationFile = newConfigurationFile;

		this.configurationManager = ConfigurationManager.getInstance();

	}

	public void upgrade() throws ConfigurationElementException, AMSCheckedException, IOException {

		LOG.debug(String.format("Will import %s to %s and resolved with values at the existing path %s", newConfigurationFile, importPath, rootPath));

		// Each of the three inputs must be non-null and not blank, or IllegalArgumentException is
		// thrown before anything is read or imported.
		if (this.rootPath == null || this.rootPath.trim().length() == 0) {
			throw new IllegalArgumentException("UpgradeConfiguration: root path is required!");
		}

		if (this.importPath == null || this.importPath.trim().length() == 0) {
			throw new IllegalArgumentException("UpgradeConfiguration: import path is required!");
		}

		if (this.newConfigurationFile == null || this.newConfigurationFile.trim().length() == 0) {
			throw new IllegalArgumentException("UpgradeConfiguration: new configuration file is required!");
		}

		LOG.debug("Getting old configuration element and doing deep copy: " + this.rootPath);

		ConfigurationElement oldElement = this.configurationManager.getElementHierarchyByPath(this.rootPath);

		// A missing old tree is allowed: setValues returns at once on a null old element, so the
		// import keeps all its defaults.
		if (oldElement == null) {
			LOG.debug(String.format("No element found at root path %s, so new configuration will be imported", this.rootPath));
		} else {
			// Ids on the old tree are reset here, and the old categories that trackNodeToInsert
			// queues are later passed to insert in this state.
			oldElement.resetId();
		}

		LOG.debug(String.format("Importing %s to %s", this.newConfigurationFile, this.importPath));

		ConfigurationElement newElement = this.configurationManager.importFromXmlFile(this.importPath, this.newConfigurationFile, true);

		// The new root is passed as its own parent, because the parent argument is read only when
		// a new counterpart is missing.
		setValues(oldElement, newElement, newElement);

		// The LinkedHashMap replays parents in the order they were first queued, and the inserts
		// run after setValues so the walk never meets the inserted nodes.
		for (Long parentId : parentIdToInsertNodesMap.keySet()) {

			List<ConfigurationElement> elemList = parentIdToInsertNodesMap.get(parentId);

			// Lists queued by trackNodeToInsert hold at least one element, so in practice this
			// guard only screens out null and empty entries.
			if (elemList != null && elemList.size() != 0) {
				for (ConfigurationElement ce : elemList) {
					this.configurationManager.insert(parentId, Integer.MAX_VALUE, ce);
				}
			}
		}
	}

	/**
	 * Appends to the list for this parent, creating it on first use; putting the same list back
	 * again leaves the map unchanged.
	 */
	private void trackNodeToInsert(ConfigurationElement elem, Long parentId) {
		List<ConfigurationElement> elemList = this.parentIdToInsertNodesMap.get(parentId);

		if (elemList == null) {
			elemList = new ArrayList<ConfigurationElement>();
		}

		elemList.add(elem);
		this.parentIdToInsertNodesMap.put(parentId, elemList);
	}

	/**
	 * Recursive merge of one old node into its new counterpart by internal name; newElementParent
	 * is the new container under which an unmatched old category would be inserted.
	 */
	public void setValues(ConfigurationElement oldElement, ConfigurationElement newElement, ConfigurationElement newElementParent)
			throws ConfigurationElementException, AMSCheckedException {

		if (oldElement == null) {
			// If there is no old element, this might be a new node added to the
			// new configuration.
			return;
		}

		// The old child has no same-named child in the new tree.
		if (newElement == null) {

			// only removable or template categories of the old configuration are carried over
			if (oldElement.getElement_type().intValue() == ElementData.CATEGORY_ELEMENT
					&& (oldElement.isRemovable() || oldElement.isTemplate())) {
				LOG.debug(String.format("Old category '%s' found--will add it to the new configuration", oldElement.getInternal_name()));

				trackNodeToInsert(oldElement, newElementParent.getId());
			} else {
				LOG.info(String.format("Old element '%s' found, but not added to new configuration", oldElement.getInternal_name()));
			}

			return;
		}

		// Reserved and suite level nodes abort the whole upgrade with
		// UnsupportedOperationException.
		if (newElement.getElement_type().intValue() == ElementData.RESERVED_ELEMENT
				|| newElement.getElement_type().intValue() == ElementData.SUITE_ELEMENT) {

			// We shouldn't have upgraded config at the "Reserved" or "Suite" level
			throw new UnsupportedOperationException("Upgrading configuration at the 'reserved' and 'suite' level is not supported.");
		}

		// if the element is a container type, we need to compare all its children
		if (newElement.getElement_type().intValue() == ElementData.CATEGORY_ELEMENT
				|| newElement.getElement_type().intValue() == ElementData.SECTION_ELEMENT
				|| newElement.getElement_type().intValue() == ElementData.APPLICATION_ELEMENT) {

			// Children are keyed by internal name, so if one parent has duplicate names, only the
			// last child with that name is compared. Only old names are iterated, so children that
			// exist only in the new tree keep their imported defaults.
			Map<String, ConfigurationElement> oldElementMap = new HashMap<String, ConfigurationElement>();
			Map<String, ConfigurationElement> newElementMap = new HashMap<String, ConfigurationElement>();

			for (ConfigurationElement child : oldElement.getChildren()) {
				oldElementMap.put(child.getInternal_name(), child);
			}

			for (ConfigurationElement child : newElement.getChildren()) {
				newElementMap.put(child.getInternal_name(), child);
			}

			LOG.debug("Comparing new " + newElementMap.keySet() + " to " + oldElementMap.keySet());

			for (String elementName : oldElementMap.keySet()) {
				ConfigurationElement oldElementFromMap = oldElementMap.get(elementName);
				ConfigurationElement newElementFromMap = newElementMap.get(elementName);
				setValues(oldElementFromMap, newElementFromMap, newElement);
			}

		}

		// only copy values if it is writable
		if (!newElement.isRead_only() && !newElement.isHidden()) {

			// string valued properties
			if (newElement.getElement_type().intValue() == ElementData.STRING_PROPERTY_ELEMENT
					|| newElement.getElement_type().intValue() == ElementData.TEXT_PROPERTY_ELEMENT || newElement.getElement_type().intValue() == ElementData.FILE_PROPERTY_ELEMENT
					|| newElement.getElement_type().intValue() == ElementData.URL_PROPERTY_ELEMENT) {

				// The old element is cast to the same property class as the new one; if the
				// same-named old element has another type, the cast throws ClassCastException.
				LOG.debug(String.format("Set property %s (default: %s) - %s", newElement.getInternal_name(),
						((StringProperty) newElement).getString_value(), ((StringProperty) oldElement).getString_value()));

				((StringProperty) newElement).setString_value(((StringProperty) oldElement).getString_value());
			}

			// numeric valued properties
			if (newElement.getElement_type().intValue() == ElementData.INTEGER_PROPERTY_ELEMENT
					|| newElement.getElement_type().intValue() == ElementData.NUMERIC_PROPERTY_ELEMENT) {

				LOG.debug(String.format("Set property %s (default: %s) - %s", newElement.getInternal_name(),
						((NumericProperty) newElement).getNumeric_value(), ((NumericProperty) oldElement).getNumeric_value()));

				((NumericProperty) newElement).setNumeric_value(((NumericProperty) oldElement).getNumeric_value());
			}

			// time property
			if (newElement.getElement_type().intValue() == ElementData.TIME_PROPERTY_ELEMENT) {

				LOG.debug(String.format("Set property %s (default: %s) - %s", newElement.getInternal_name(), ((TimeProperty) newElement).getDate_value(),
						((TimeProperty) oldElement).getDate_value()));

				((TimeProperty) newElement).setDate_value(((TimeProperty) oldElement).getDate_value());
			}

			// multivalue properties
			if (newElement.getElement_type().intValue() == ElementData.CHECKBOX_PROPERTY_ELEMENT
					|| newElement.getElement_type().intValue() == ElementData.DROPDOWN_PROPERTY_ELEMENT
					|| newElement.getElement_type().intValue() == ElementData.RADIO_PROPERTY_ELEMENT
					|| newElement.getElement_type().intValue() == ElementData.MULTIVALUE_PROPERTY_ELEMENT) {

				MultivalueProperty newProperty = ((MultivalueProperty) newElement);
				MultivalueProperty oldProperty = ((MultivalueProperty) oldElement);

				LOG.debug(String.format("Set property %s (default: %s) - %s", newElement.getInternal_name(),
						((MultivalueProperty) newElement).getSelectedValues().toString(), ((MultivalueProperty) oldElement).getSelectedValues().toString()));

				// Selection is copied by value string. Example: old A selected and B unselected,
				// new A, B and C, gives A selected with B and C unselected. The containsKey check
				// keeps values missing from the old map false and avoids unboxing null.
				Map<String, Boolean> selectedValueMap = new HashMap<String, Boolean>();

				for (ConfigurationValue value : oldProperty.getChildValues()) {
					selectedValueMap.put(value.getString_value(), value.isSelected());
				}

				for (ConfigurationValue value : newProperty.getChildValues()) {
					value.setSelected(selectedValueMap.containsKey(value.getString_value()) && selectedValueMap.get(value.getString_value()));
				}
			}

			// Only Property nodes are saved; read-only or hidden nodes skip this block and keep
			// their imported defaults without an edit.
			if (newElement instanceof Property) {
				this.configurationManager.editElement(newElement);
			}
		}
	}

	/**
	 * The arguments are rootPath, importPath and the new XML file. A missing argument throws
	 * ArrayIndexOutOfBoundsException, which the catch turns into exit code -1. The Spring context
	 * is built before the constructor fetches the configuration manager.
	 */
	public static void main(String[] args) throws Exception {
		try {
			AbstractCliTools.configureLog4J();
			String[] configLocations = { "classpath:manager-service.xml", "classpath:manager-persistence.xml", "classpath:manager-persistence-StandAlone.xml" };
			new ClassPathXmlApplicationContext(configLocations);

			UpgradeConfiguration upgrade = new UpgradeConfiguration(args[0], args[1], args[2]);

			upgrade.upgrade();
			Thread.sleep(500L);
		} catch (Exception ex) {
			LOG.error(ex);
			if (ex.getCause() != null) {
				LOG.error(ex.getCause());
			}
			System.exit(-1);
			throw ex;
		} finally {
			// reached on success only: System.exit(-1) above does not return
			System.exit(0);

		}
	}

	/**
	 * Same flow as main, but failures are logged and rethrown instead of ending the JVM, and
	 * success returns normally.
	 */
	public static void mainForIA(String[] args) throws Exception {
		try {
			AbstractCliTools.configureLog4J();
			String[] configLocations = { "classpath:manager-service.xml", "classpath:manager-persistence.xml", "classpath:manager-persistence-StandAlone.xml" };
			new ClassPathXmlApplicationContext(configLocations);

			UpgradeConfiguration upgrade = new UpgradeConfiguration(args[0], args[1], args[2]);

			upgrade.upgrade();
			Thread.sleep(500L);
		} catch (Exception ex) {
			LOG.error(ex);
			if (ex.getCause() != null) {
				LOG.error(ex.getCause());
			}
			throw ex;
		}
	}
}
