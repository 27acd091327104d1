package com.galrotor.migration.common;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a Campaign configuration client and maps slash-and-dot path strings onto its categories
 * and string properties. Call init() before any other method, since every lookup goes through
 * configClient.
 */
public class AMSConfigAccess {

	ConfigurationClient configClient;

	public AMSConfigAccess() {
	}

	public boolean init() {

		// Returns false when the factory yields no client, so callers must check the result before
		// reading or writing.
		configClient = ConfigurationClientFactory.createConfigurationClient("Campaign");
		if (configClient == null) {
			System.out.println("No config client.");
			return false;
		}

		return true;
	}

	/**
	 * Parsed form of a path string. rootType stays -1 until a root is chosen, and category stays
	 * null when the lookup finds nothing.
	 */
	protected class ConfigPath {
		static final int ROOT_APPLICATION = 0;
		static final int ROOT_SUITE = 1;

		String categoryName;
		String propertyName;
		int rootType = -1;
		Category category;
		boolean pathIsValid;
	}

	/**
	 * Parses a string into a ConfigPath struct
	 * @param pathName The string indicating the path to a Config Manager
	 * category & property.  Format is
	 * [/[application|suite]/]category[/SubCategories*].property.
	 * The choices for the root categories are application (the default)
	 * and suite. e.g. campaign is interpreted as /application/campaign.
	 * @return null on failure to parse pathName, otherwise a ConfigPath.
	 * A valid ConfigPath can contain a null category if the category didn't
	 * exist. Callers should call getCategory() to repopulate the struct if they
	 * create a new category.
	 */
	protected ConfigPath parseConfigPath(String pathName) {
		int idx;
		ConfigPath path = new ConfigPath();
		String catName = pathName;
		path.pathIsValid = true;

		// The property is split off at the last dot, so dots inside category names are kept. For
		// "a.b/c.timeout" the category is "a.b/c" and the property is "timeout". Without a dot,
		// propertyName stays null.
		idx = pathName.lastIndexOf('.');
		if (idx != -1) {
			catName = pathName.substring(0, idx);
			path.propertyName = pathName.substring(idx + 1);
		}

		idx = catName.indexOf('/');
		if (idx == 0) {
			// A leading slash means the first segment names the root. "/suite" with no second
			// slash is rejected rather than read as an empty category.
			idx = catName.indexOf('/', 1);
			if (idx == -1) {
				return null;  // We don't allow the empty string for a category.
			}
			// The root name is compared in lower case, so "/Suite/x" and "/suite/x" pick the same
			// root.
			String rootName = catName.substring(1, idx).toLowerCase();
			catName = catName.substring(idx + 1);

			if (rootName.equals("application")) {
				path.rootType = ConfigPath.ROOT_APPLICATION;
			}
			else if (rootName.equals("suite")) {
				path.rootType = ConfigPath.ROOT_SUITE;
			}
			else { // Not application or suite.
				return null;
			}
		}
		else {
			path.rootType = ConfigPath.ROOT_APPLICATION;
		}

		path.categoryName = catName;
		// The lookup runs here, so a path that parses well can still hold a null category when
		// none exists.
		getCategory(path);

		return path;
	}

	/**
	 * Looks up the Config Manager category indicated by a ConfigPath.
	 * @param path Updated with a value in the category field of the struct.
	 */
	protected void getCategory(ConfigPath path) {
		path.category = getCategory(path.rootType, path.categoryName);
	}

	/**
	 * Looks up a category under the application root or, for any other
	 * root type, under the suite root.
	 */
	protected Category getCategory(int rootType, String catName) {
		Category cat;
		// Any rootType other than ROOT_APPLICATION, including -1, goes to the suite lookup.
		if (rootType == ConfigPath.ROOT_APPLICATION) {
			cat = configClient.getApplicationCategory(catName);
		}
		else {
			cat = configClient.getSuiteCategory(catName);
		}
		return cat;
	}

	/**
	 * Returns the names of the sub-categories under a given category.
	 * @param categoryPath A path to an existing category.
	 * @return An ArrayList of Strings, possibly empty, or null if the
	 * category can't be found.
	 */
	public List<String> getSubCategories(String categoryPath) {
		ConfigPath path = parseConfigPath(categoryPath);
		if (path == null || path.category == null) {
			return null;
		}

		// Now, get all the subcategories:
		Collection<?> subCats = path.category.getCategories();
		// The subcategory names keep whatever order getCategories() iterates in.
		ArrayList<String> list = new ArrayList<String>(subCats.size());
		Iterator<?> iter = subCats.iterator();
		Category cat;
		while(iter.hasNext()) {
			cat = (Category)iter.next();
			list.add(cat.getCategoryName());
		}

		return list;
	}

	/**
	 * Subroutine to aid in creating new categories.
	 * Returns null if the category couldn't be saved.
	 */
	protected Category buildTopLevelCategory(String catName) {
		Category cat = null;
		try {
			cat = new Category(catName, new Hashtable());
			// The new category is always saved under the application root, whatever root the
			// caller had in mind.
			configClient.saveApplicationCategory(cat, catName);
		}
		catch(Exception e) {
			e.printStackTrace();
			cat = null;
		}
		return cat;
	}

	/**
	 * Ensures that the top-level category indicated by path exists and
	 * returns it.  Paths below the top level aren't handled yet and
	 * return null.
	 * <b>WARNING: IMCOMPLETE</b>
	 */
	protected Category buildCategory(ConfigPath path) {
		// First, order up the top-level category:
		int idx = path.categoryName.indexOf('/');
		String topLevelCatName;
		// Only the first segment before a slash is treated as the top level. For "a/b" the top
		// level is "a" and null is returned, even though "a" may have just been created.
		if (idx == -1) {
			topLevelCatName = path.categoryName;
		}
		else {
			topLevelCatName = path.categoryName.substring(0, idx);
		}

		// Get the top level category
		Category topLevelCat = getCategory(path.rootType, topLevelCatName);
		if (topLevelCat == null) {
			topLevelCat = buildTopLevelCategory(topLevelCatName);
		}

		if (idx == -1) {
			return topLevelCat;
		}

		// We've got a top level category, but it's not the one we want.
		return null;
	}

	public String readConfig(String varSpec) {
		ConfigPath path = parseConfigPath(varSpec);
		if (path == null) {
			return null;
		}

		if (path.category != null) {
			// When the path has no dot, propertyName is null and is passed through to
			// getStringProperty as is.
			return path.category.getStringProperty(path.propertyName);
		}
		else {
			return null;
		}
	}

	public void writeConfig(String varSpec, String value) {
		ConfigPath path = parseConfigPath(varSpec);
		if (path == null) {
			return;
		}

		// The client saves categories under the application root alone, so a suite category is
		// not written.
		if (path.category == null || path.rootType != ConfigPath.ROOT_APPLICATION) {
			return;
		}

		String oldval = path.category.getStringProperty(path.propertyName);
		System.out.println("old value is " + oldval);
		System.out.println("setting to: " + value);
		// The property changes in memory first and is then saved under the application root by
		// categoryName. A save failure is only printed, so the caller cannot tell that the write
		// was lost.
		path.category.setStringProperty(path.propertyName, value);
		try {
			configClient.saveApplicationCategory(path.category, path.categoryName);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void test() {

		ConfigPath path = parseConfigPath("/application/");
		if (path.category == null) System.out.println("category is null - empty path failed");
		else System.out.println("category is non-null");

		Category caching = getCategory(ConfigPath.ROOT_APPLICATION, "caching");
		Category foo = new Category("foo", new Hashtable());
		caching.setCategory(foo, "foo");
		Category bar = new Category("bar", new Hashtable());
		foo.setCategory(bar, "bar");

		try {
			configClient.saveApplicationCategory(foo, "caching/foo");
		}
		catch (Exception ex) {
			System.out.println("error during save");
			ex.printStackTrace();
		}

		System.out.println("done");
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("call with one parameter");
			return;
		}

		AMSConfigAccess cfgsvr = new AMSConfigAccess();
		if(cfgsvr.init()) {
			// The value is written and then read back, so the printed new value shows whether the
			// write took effect.
			String varname = "partitions/partition1/server/timeout.urlRequestTimeout";
			cfgsvr.writeConfig(varname, args[0]);
			String newval = cfgsvr.readConfig(varname);
			System.out.println("new value is " + newval);
		}
	}
}
