package com.galrotor.migration.common;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This ResourceBundle combines two properties resource bundle files by inserting the second as the 
 * parent of the first.
 */
public class WrapperBundle extends ListResourceBundle {
    /**
     * Locale of the base bundle, reported as this bundle's own locale.
     */
    protected Locale locale;
    protected Object[][] contents;

    /**
     * Create a bundle by combining two ordinary resource bundles (second becomes
     * the parent of first).  Used to layer a custom resource bundle over a system bundle.
     * @param baseName The name of the properties file for the base bundle.
     * @param parentName The name of the properties file for the parent bundle.
     */
    public WrapperBundle(String baseName, String parentName) {
        // Both bundles are looked up with the default locale.
        ResourceBundle baseBundle = ResourceBundle.getBundle(baseName);
        this.locale = baseBundle.getLocale();

        // get the contents of the bundle into an accessible format
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        // getKeys also lists keys from the base bundle's own parents, so inherited values are
        // copied into this bundle too.
        Enumeration<?> itemEnum= baseBundle.getKeys();
        while (itemEnum.hasMoreElements()) {
        	String key = (String) itemEnum.nextElement();
        	Object keyObj = baseBundle.getObject(key);
        	Object[] entry = { key, keyObj };
        	list.add(entry);
        }

        int size = list.size();
        this.contents = new Object[size][2];
        for (int i = 0; i < size; i++) {
            Object entry[] = list.get(i);
            this.contents[i][0] = entry[0];
            this.contents[i][1] = entry[1];
        }

        // Keys missing from the copied base contents are then looked up in the parent bundle.
        setParent(ResourceBundle.getBundle(parentName));
    }

    public Locale getLocale() { return this.locale; }
    public Object[][] getContents() { return this.contents; }
}
