package com.galrotor.management.config;

/**
 * This object represents the path of the category by breaking it down into the name of the category, its parent's path 
 * 
 * For a root category. parent's path is null
 * 
 *
 */
public class CategoryPath {
	public static final char SEPARATOR_CHAR = '/'; 
	public static final String SEPARATOR = "" + SEPARATOR_CHAR;
	private final String categoryName;
	private final CategoryPath parentPath;
	private final CategoryPath rootCategoryPath; 

	/**
	* Constructor from a complete category path made up of the names of categories
	* separated by "/"
	* The first character of the categoryPath may be a "/", but need not be,
	* and this "/" will be disregarded. For example "/name11/name.2" and
	* "name11/name.2" represent the same path.
	*/
	public CategoryPath(String categoryPath) {
		// This compares references with ==, so a blank string made only of spaces is not rejected.
		if (categoryPath == null || categoryPath.trim() == "") {
			throw new ConfigurationException("the category must have a name");
		} else {
			if (categoryPath.startsWith(SEPARATOR))
				categoryPath = categoryPath.substring(1);
			int lastSeparator = categoryPath.lastIndexOf(SEPARATOR);
			if (lastSeparator == -1) {
				categoryName = categoryPath;
				parentPath = null;
				rootCategoryPath = this;
			} else {
				categoryName = categoryPath.substring(lastSeparator + 1);
				// The parent is parsed recursively, so "a/b/c" becomes name c, with parent "a/b"
				// whose parent is "a"; every node shares the root path of "a".
				parentPath = new CategoryPath(categoryPath.substring(0, lastSeparator));
				rootCategoryPath = parentPath.getRootCategoryPath(); 
			}
		}

	}

	public CategoryPath(CategoryPath parentPath, String categoryName) {
		if (categoryName == null || categoryName.trim() == "") {
			throw new ConfigurationException("the category must have a name");
		} else {
			this.categoryName = categoryName;
			this.parentPath = parentPath;
			if (parentPath == null)
				rootCategoryPath = this;
			else {
				rootCategoryPath = parentPath.getRootCategoryPath();
			}
		}

	}

	/**
	 * Returns the name corresponding to the category
	 */
	public String getCategoryName()
	{
		return categoryName;
	}

	/**
	 * Returns the parent of the path of this category
	 */
	public CategoryPath getParentPath()
	{
		return parentPath;
	}

	public CategoryPath getRootCategoryPath() {
		return rootCategoryPath;
	}
	/**
	 * Returns the path of this category as a String 
	 */
	@Override
	public String toString() {
		if (parentPath == null)
			return categoryName;
		return parentPath + SEPARATOR + categoryName;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == null) { // always have to check null param first
			return false;
		} else if (object.toString().equals(toString())) {
			return true;
		} 
		
		return false;
	}

}
