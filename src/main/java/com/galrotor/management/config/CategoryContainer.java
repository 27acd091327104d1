package com.galrotor.management.config;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CategoryContainer extends Describable
{
    public static final String SEPARATOR = "/";
	protected String  name;

	private CategoryContainer        parentCategoryContainer = null;
	private Map<String, Category>        categoryMap = new LinkedHashMap<String, Category>();
	private Logger logger = Logger.getLogger(CategoryContainer.class.getName());
   	/**
     * Constructor for a category
	 *
     * @param name The name of the category.
	 *
   **/
   public CategoryContainer(String name) {
   	  if (name == null || name.trim().equals("")) {
   	    throw new IllegalArgumentException("name may not be null");
   	  } else {
   	    if (name.indexOf(SEPARATOR) != -1) {
   	      throw new IllegalArgumentException("name may not contain the path " +
   	                                       "delimiter \"" + SEPARATOR + "\"");
   	    } else {
   	      this.name = name;
   	      // The field initializer has already created this map; it is assigned again here.
   	      categoryMap = new LinkedHashMap<String, Category>();
   	    }
	  }
   }

   /**
    * Constructor for a child category.
    *
    * @param name The name of the category.
    * @param parentCategoryContainer The category to which this category belongs.
    **/
   protected CategoryContainer(String name,
                              CategoryContainer parentCategoryContainer) {
	  // This constructor skips the separator check of the public constructor, so a child name may
	  // contain "/".
	  if (name == null || name.trim().equals("")) {
	    throw new IllegalArgumentException("name may not be null");
	  } else {
	    this.name = name;

        this.parentCategoryContainer = parentCategoryContainer;

	  }
   }

   protected CategoryContainer(CategoryContainer categoryContainer) {
       if (categoryContainer == null) {
           throw new IllegalArgumentException("category container may not be null");
       } else {
           name = categoryContainer.getName();

           Collection<Category> categories = categoryContainer.getCategories();
           
           for (Category category : categories) {
               // Only the name and subcategories are deep-copied; each copied child gets this copy
               // as its parent, while the parent link of the copy itself is not set.
               Category copy = new Category(category);
               copy.setParent(this);
               categoryMap.put(category.getName(), copy);
           }
	  }
   }

   /**
    * Returns the name of this category.
    *
    * @return the name of this category
   **/
   public String getName() {
     return name;
   }


   /**
    * Returns the category specified by the supplied category path. If no category
    * with that path exists a new (empty) category is created with the
    * appropriate parent category and returned; it is not added to that parent.
    * The categoryPath is relative to the current category and may start or
    * end with a separator.
	* 
    * @param categoryPath the path of the category to return.
   **/
   public Category getCategory(String categoryPath)
   {
     Category category = null;
     if (categoryPath == null || categoryPath.trim().equals("")) {
        throw new ConfigurationException("Cannot retrieve category with empty path");
     } else {
	     categoryPath = trimSeparators(categoryPath);

	     int index = categoryPath.indexOf(SEPARATOR);
	     if (index == -1) {
		     category = categoryMap.get(categoryPath);
		     if (category == null) {
			     // The new Category points to this container as parent but is not added to
			     // categoryMap, so changes to it stay detached until it is put with putCategory or
			     // setCategory.
			     category = new Category(categoryPath, this);
		     } 
	     } else {
		     String categoryName = categoryPath.substring(0, index);
		     category = categoryMap.get(categoryName);
		     if (category == null) {
			   	 category = new Category(categoryName, this);
		     } 
		     // With a path like "a/b", lookup continues under "a" even if "a" was just created and
		     // detached; a path ending in "/" was already trimmed.
		     if (categoryPath.length() > index + 1) {
			     category = category.getCategory (categoryPath.substring(index + 1));
		     }	
	     }
     }
     return category;
   }
   
   public Category retrieveCategory(String categoryPath) {
       Category category = null;
       if (categoryPath == null || categoryPath.trim().equals("")) {
	        throw new IllegalArgumentException("Cannot retrieve category with empty path");
	     } else {
		     categoryPath = trimSeparators(categoryPath);
		
		     int index = categoryPath.indexOf(SEPARATOR);
		     if (index == -1) {
		    	 // With a single path segment the map result is returned directly, so a missing
		    	 // category gives null.
		    	 return categoryMap.get(categoryPath);	 
		     } 
		     String categoryName = categoryPath.substring(0, index);
		     category = categoryMap.get(categoryName);
		     if (category == null) {
		    	 return null;
		     }
		     // Lookup below the first level uses retrieveCategory, so a missing deeper category
		     // gives null.
		     return category.retrieveCategory (categoryPath.substring(index + 1));	
	     }
   }

   public Category getCategory(CategoryPath categoryPath) { 
       if (categoryPath == null) 
           throw new ConfigurationException("Can not get get category with null path");

       return getCategory(categoryPath.toString());
   }

   /**
    * Returns all the categories in this category.
    *
    * @return a collection of <code>Category</code> objects
   **/
   public Collection<Category> getCategories() {
     return categoryMap.values();
   }
   
   /**
    * Returns all the category names in this category.
    *
    * @return an array of category names
   **/
   public String[] getCategoryNames() {
	   Collection<String> categoryNames = categoryMap.keySet();
	   return categoryNames.toArray(new String[categoryNames.size()]);
   }


   /**
    * Returns the Category that this category is contained by.
    *
    * @return the parent Category
   **/
   public CategoryContainer getParent() {
     return parentCategoryContainer;
   }


	/**
	 * Sets the parent that this category is in.
	 *
	 *
	 * @param parentCategoryContainer - the parent Category that is being set
	**/
	public void setParent(CategoryContainer parentCategoryContainer) {
	        this.parentCategoryContainer = parentCategoryContainer;
	}

   /**
    * Puts the category at the supplied category path.
    * Missing intermediate categories are created and attached
    * to the appropriate parent category(ies).
    * The categoryPath is relative to the current category.
    *    
    * @param category the category to put
    * @param categoryPath the path to put the category at
   **/
   public void setCategory(Category category, String categoryPath) {
     if (categoryPath == null || categoryPath.trim().equals("")) {
        throw new ConfigurationException("Cannot set category with empty path");
     } else {
	     categoryPath = trimSeparators(categoryPath);
	
	     int index = categoryPath.indexOf(SEPARATOR);
	     if (index == -1) {
	       putCategory(category);
	     } else {
		     String categoryName = categoryPath.substring(0, index);
		     Category subcategory = categoryMap.get(categoryName);
		     // After trimming, the remaining text is always non-empty, so the else branch puts the
		     // category under its own name, not under categoryName.
		     if ((categoryPath.length() > index + 1)) { 
		     	if (subcategory == null) {
		            // Intermediate categories are created with the (String, Map) constructor and
		            // then attached by putCategory, which sets their parent.
		            subcategory = new Category(categoryName, new Properties());
		            putCategory(subcategory);
	            } 
			    subcategory.setCategory(category, categoryPath.substring(index + 1));
		     } else {
			    putCategory(category);
		     }
	      }
     }
   }

   /**
    * Puts the category at the supplied category path.
    *    
    * @param category the category to put
    * @param categoryPath the path to put the category at
   **/
   public void setCategory(Category category, CategoryPath categoryPath) {
         setCategory(category, categoryPath.toString());
   }
   /**
    * Sets a category and all its sub-categories at
    * the location given by its name.
    * @param category a category with a full category path
   **/
   public void setCategory(Category category)
   {
    if (category.getName() == null || category.getName().trim().equals("")) {
       throw new ConfigurationException("category must have a name");
    } else {
       setCategory(category, category.getName());
    }
   }
    /**
     * Removes the specified category and/or all its properties.
     *
     * @param categoryPath the path of the category to remove. This method
     * does nothing if the path cannot be found.
    **/
 	public void removeCategory(String categoryPath) {	
	 	Category category = null;
        if (categoryPath == null ||	categoryPath.trim().equals("")) {
	 		throw new ConfigurationException("Cannot remove category with empty path");
	 	} else {
	 	    categoryPath = trimSeparators(categoryPath);
	 		
	 		int index = categoryPath.indexOf(SEPARATOR);
	 		if (index == -1) {
	 	  		// Removing a missing name is a no-op, and so is a path whose first segment is
	 	  		// missing.
	 	  		categoryMap.remove(categoryPath);
	 		} else {
	 			String categoryName = categoryPath.substring(0, index);
	 	  		category = categoryMap.get(categoryName);
	 	  		if (category == null) {
	 	    		return;
	 	  		}
	 	  		if (categoryPath.length() > index + 1) {
	 	    		category.removeCategory(categoryPath.substring(index + 1));
	 	  		} else {
          			logger.debug("No more categories to remove...");
          		}	
	 		}
	 	}
 	}

 	public void removeCategory(CategoryPath categoryPath) {
 			removeCategory(categoryPath.toString());
 	}
    /**
     * Returns the path to this category relative to its root category.
    **/
    public String getPath()
    {
    	return getFullCategoryPath().toString();
    }

    /**
     * Returns the category path to this category relative to its root category.
    **/
    public CategoryPath getFullCategoryPath()
    {
    	// The path is built from the parent chain on each call, for example root "cfg" with child
    	// "db" gives "cfg/db".
    	return (parentCategoryContainer == null ? 
    			new CategoryPath(name) : 
    			new CategoryPath(parentCategoryContainer.getFullCategoryPath(), name));
    }

    /**
     * Puts a sub-category into this category under its category name
     * and sets this category as its parent.
     *
     * @param category the category to put into this category
	 *
   **/
	public void putCategory(Category category) {
		if (category == null) {
			throw new IllegalArgumentException
				("Null not allowed as category argument");
		} else {
		 	category.setParent(this);
		 	// The map key is the category's own name, not the path segment it was looked up by, so
		 	// a different name stores it under a different key.
		 	categoryMap.put(category.getCategoryName(), category);
		}
   	}

    protected CategoryContainer getRootCategoryContainer()
    {
        if (parentCategoryContainer == null) {
            return this;
        } else {
            return parentCategoryContainer.getRootCategoryContainer();
        }
    }

    public String toString()
	{
		String ret = "Name: " + name + " {";
        Iterator iter = categoryMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            ret += mapEntry.getKey() + " = " +
                   mapEntry.getValue() + "\n";
        }
        ret += "}";
		return ret;
	}

	// It is not an error to call this method without a leading or trailing
	// "/".  This method will not throw an exception, just remove the extra /
	protected String trimSeparators(String categoryPath) { 

		// Only one leading and one trailing "/" are removed, so "//a" keeps a "/" and is split at
		// index 0 into an empty first name.
		if (categoryPath.startsWith(SEPARATOR)) {
			categoryPath = categoryPath.substring(1);
		}
		if (categoryPath.endsWith(SEPARATOR)) {
			categoryPath = categoryPath.substring(0, categoryPath.length() -1);
		}
		return categoryPath;
	}
}
