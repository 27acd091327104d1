package com.galrotor.manager.utils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Reflection helpers.
 */
public final class ReflectionUtil {

	private static final Logger logger = Logger.getLogger(ReflectionUtil.class);

	private ReflectionUtil() {
	}

	/**
	 * Read a JavaBean property of an object through its getter.
	 *
	 * @param object		the object to read
	 * @param propertyName	the property name
	 * @return the value, or null when the object is null or has no such readable property
	 */
	public static Object getPropertyValue(Object object, String propertyName) {
		if (object == null || propertyName == null) {
			return null;
		}
		try {
			BeanInfo info = Introspector.getBeanInfo(object.getClass());
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				if (pd.getName().equals(propertyName) || pd.getName().equalsIgnoreCase(propertyName)) {
					Method getter = pd.getReadMethod();
					if (getter != null) {
						getter.setAccessible(true);
						return getter.invoke(object);
					}
				}
			}
			logger.warn("No readable property [" + propertyName + "] in " + object.getClass().getName());
		} catch (Exception e) {
			logger.error("Cannot read the property [" + propertyName + "] of " + object.getClass().getName() + ": " + e.getMessage(), e);
		}
		return null;
	}
}
