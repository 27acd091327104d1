/*
 * Adapts a management-package Category to the com.galrotor.config API. The superclass holds the
 * same management object that is kept in newCategory, so container operations and property reads
 * act on one instance. Each typed getter and setProperty passes its arguments on unchanged. If the
 * call fails with a management ConfigurationException, the method throws a new management
 * ConfigurationException built from the caught one, not the
 * com.galrotor.config.ConfigurationException type.
 */
package com.galrotor.config;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Properties;

/**
 * Adapter that exposes the older com.galrotor.config API over a com.galrotor.management.config.Category.
 * Every getter delegates to the wrapped category.
 */
public class Category extends CategoryContainer {

	/**
	 * Points to the same object the superclass holds; the first constructor reads it back by cast
	 * so that both references agree.
	 */
	private com.galrotor.management.config.Category newCategory;
	
	public Category(String categoryName, Properties properties) {
		// A fresh management Category is built from the name and properties and stored in the
		// superclass before it is read back.
		super(new com.galrotor.management.config.Category(categoryName, properties));
		newCategory = (com.galrotor.management.config.Category)getCategoryContainer();
	}

	public Category(com.galrotor.management.config.Category newCategory) {
		super(newCategory);
		this.newCategory = newCategory;
	}


	/**
	 * Hands callers the wrapped object itself, so changes made through it show up through this
	 * adapter too.
	 */
	public com.galrotor.management.config.Category getNewCategory() {
		return this.newCategory;
	}
	
	public String getCategoryName() {
		return newCategory.getCategoryName();
	}
	
	public Properties getProperties() {
		return newCategory.getProperties();
	}
	
	/**
	 * The Collection is raw, and its elements are whatever the wrapped category supplies.
	 */
	public Collection getPropertyNames() { 
		return newCategory.getPropertyNames();
	};
		
	/**
	 * The failure is caught only to be rethrown as a new exception of the same management type, so
	 * callers must catch com.galrotor.management.config.ConfigurationException here and in every
	 * try block of this class.
	 */
	public String getProperty(String propertyName) {
		try {
			return newCategory.getStringProperty(propertyName);
		}
		catch (com.galrotor.management.config.ConfigurationException ce) {
			throw new com.galrotor.management.config.ConfigurationException(ce);
		}
	}
	
	public String getProperty(String propertyName, boolean required) {
		try {
			return newCategory.getStringProperty(propertyName,required);
		}
		catch (com.galrotor.management.config.ConfigurationException ce) {
			throw new com.galrotor.management.config.ConfigurationException(ce);
		}
	}
	
	public String getProperty(String propertyName, String defaultValue) {
		try {
			return newCategory.getStringProperty(propertyName, defaultValue);
		}
		catch (com.galrotor.management.config.ConfigurationException ce) {
			throw new com.galrotor.management.config.ConfigurationException(ce);
		}
	}

	/**
	 * The write goes straight into the wrapped category, so it is visible to any other holder of
	 * the same management object, including one obtained from getNewCategory.
	 */
	public void setProperty(String propertyName, String value) {
		try {
			newCategory.setStringProperty(propertyName, value);
		}
		catch (com.galrotor.management.config.ConfigurationException ce) {
			throw new com.galrotor.management.config.ConfigurationException(ce);
		}
	}

	/**
	 * The overload chosen matters: getDoubleProperty(name, true) binds to the boolean required
	 * version, getDoubleProperty(name, 1) widens 1 to double and binds to the primitive-default
	 * version, and a null literal can only bind to the Double default version.
	 */
	public Double getDoubleProperty(String propertyName) {
		try {
			return newCategory.getDoubleProperty(propertyName);
		}
		catch (com.galrotor.management.config.ConfigurationException ce) {
			throw new com.galrotor.management.config.ConfigurationException(ce);
		}
	}

	public Double getDoubleProperty(String propertyName, boolean required) {
		try {
			return newCategory.getDoubleProperty(propertyName, required);
		}
		catch (com.galrotor.management.config.ConfigurationException ce) {
			throw new com.galrotor.management.config.ConfigurationException(ce);
		}
	}

	/**
	 * Because the return type is the primitive double, a caller never receives null from this
	 * overload, only a number or an exception.
	 */
	public double getDoubleProperty(String propertyName, double defaultValue) {
		try {
			return newCategory.getDoubleProperty(propertyName, defaultValue);
		}
		catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}
	
	public Double getDoubleProperty(String propertyName, Double defaultValue) {
		try {
			return newCategory.getDoubleProperty(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	/**
	 * With one argument, the wrapped category decides whether a missing property gives null or an
	 * error.
	 */
	public Integer getIntegerProperty(String propertyName) {
		try {
			return newCategory.getIntegerProperty(propertyName);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	public Integer getIntegerProperty(String propertyName, boolean required) {
		try {
			return newCategory.getIntegerProperty(propertyName, required);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	/**
	 * This has a different name from getIntegerProperty. Calling getIntegerProperty(name, 5) boxes
	 * 5 and binds to the Integer-default overload, not the boolean one.
	 */
	public int getIntProperty(String propertyName, int defaultValue) {
		try {
			return newCategory.getIntProperty(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}
	
	public Integer getIntegerProperty(String propertyName, Integer defaultValue) {
		try {
			return newCategory.getIntegerProperty(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	public Long getLongProperty(String propertyName) {
		try {
			return newCategory.getLongProperty(propertyName);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	public Long getLongProperty(String propertyName, boolean required) {
		try {
			return newCategory.getLongProperty(propertyName, required);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	/**
	 * getLongProperty(name, 5) with an int literal binds here, because the compiler prefers
	 * widening int to long over boxing to Long. Passing Long.valueOf(5) reaches the wrapper
	 * overload instead.
	 */
	public long getLongProperty(String propertyName, long defaultValue) {
		try {
			return newCategory.getLongProperty(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}
	
	public Long getLongProperty(String propertyName, Long defaultValue) {
		try {
			return newCategory.getLongProperty(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	public Boolean getBooleanProperty(String propertyName) {
		try {
			return newCategory.getBooleanProperty(propertyName);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	/**
	 * Unlike the Double, Integer and Long getters, there is no boolean required overload here, so
	 * getBooleanProperty(name, true) binds to this default-value version. The required flag can
	 * only be set through the three-argument form.
	 */
	public boolean getBooleanProperty(String propertyName, boolean defaultValue) {
		try {
			return newCategory.getBooleanProperty(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}
	
	public Boolean getBooleanProperty(String propertyName, Boolean defaultValue) {
		try {
			return newCategory.getBooleanProperty(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	/**
	 * Takes both a required flag and a default, and passes them on in the same order.
	 */
	public Boolean getBooleanProperty(String propertyName, boolean required, Boolean defaultValue) {
		try {
			return newCategory.getBooleanProperty(propertyName, required, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	public String[] getArray(String propertyName) {
		try {
			return newCategory.getArray(propertyName);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}	
	}

	public String[] getArray(String propertyName, String[] defaultValue) {
		try {
			return newCategory.getArray(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}	
	}
	
	/**
	 * Characters have only a default-value form; there is no one-argument or required variant.
	 */
	public char getCharProperty (String propertyName, char defaultValue) {
		try {
			return newCategory.getCharProperty(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}	
	}
	
	public File getFileProperty(String propertyName) {
		try {
			return newCategory.getFileProperty(propertyName);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	public File getFileProperty(String propertyName, boolean required) {
		try {
			return newCategory.getFileProperty(propertyName, required);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	/**
	 * URLs have only the required-flag form.
	 */
	public URL getURLProperty(String propertyName, boolean required) {
		try {
			return newCategory.getURLProperty(propertyName, required);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	public Collection getCollectionProperty(String propertyName) {
		try {
			return newCategory.getCollectionProperty(propertyName);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	public Collection getCollectionProperty(String propertyName, boolean required) {
		try {
			return newCategory.getCollectionProperty(propertyName, required);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}

	/**
	 * A null literal as the second argument binds to this Collection overload, because the boolean
	 * parameter cannot take null.
	 */
	public Collection getCollectionProperty(String propertyName, Collection defaultValue) {
		try {
			return newCategory.getCollectionProperty(propertyName, defaultValue);
		} catch (com.galrotor.management.config.ConfigurationException ex) {
			throw new com.galrotor.management.config.ConfigurationException(ex);
		}
	}


	
	/**
	 * Prints the wrapped category, so the adapter and getNewCategory() give the same text.
	 */
	public String toString() {
		return this.newCategory.toString();			
	}

}
