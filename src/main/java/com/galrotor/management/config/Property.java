package com.galrotor.management.config;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Represents a single property defined by a name-value pair.
 * 
 */
public class Property extends Describable
{
    /**
     * Makes a Property object with the given name and value.
     * @param name Name of the property
     * @param value One of the property types.  When this value is a string array or a
     * <code>Collection</code>, the elements are joined into one comma-separated string.
     */
    public Property(String name, Object value) {
        this.name = name;
        // String arrays are joined with commas, for example {"a", null, "c"} becomes "a,,c". A
        // null element is dropped, but its separator is kept.
        if (value instanceof String[])
        {
        	String[] arrayValue =  (String[])value;
        	StringBuffer valueBuffer= new StringBuffer();
        	for(int i=0;i<arrayValue.length;i++){
        		if(arrayValue[i] != null){
        			valueBuffer.append(arrayValue[i]);
        		} else {
        			// null values are not appended, only logged
        			LOGGER.debug("array values are NULL");
        		}
        		// The separator is skipped only after the last element, so an empty array gives
        		// "".
        		if(i != arrayValue.length -1)
        			valueBuffer.append(',');
        	}
        	this.value = valueBuffer.toString();
        } else if (value instanceof Collection) {
        	Collection collectionValue = (Collection) value;
            StringBuffer valueBuffer= new StringBuffer();
            Iterator iter = collectionValue.iterator();
            while(iter.hasNext()){
            	Object element = iter.next();
            	
            	if(element != null){ 
            		valueBuffer.append(element.toString());
            	} else {
        			// null elements are not appended, only logged
        			LOGGER.debug("Current Element is NULL");
        		}
            	// Like the array case, a null element leaves an empty slot between commas.
            	if(iter.hasNext()) {
            		valueBuffer.append(',');
            	}
            			
            }
            this.value = valueBuffer.toString();
        	
        	
        } else {
            // Any other value, including null, is stored unchanged.
            this.value = value;
        }
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        // Prints "null" instead of throwing when the value is null.
        return "" + value;
    }

    /**
     * Returns true if the property is simple.
     * @return true if the property is simple.
     */
    public boolean isSimple() {
        return this.isSimple;
    }

    /**
     * Gets a display name for this property suitable for use in a navigation UI.
     * This is currently only the name property.
     */
    public String getDisplayName() {
        return getName();
    }

    /**
     * Gets the type of this property.
     */
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns true if this property is hidden from UI display
     */
    public boolean isHidden() {
        // UNSPECIFIED and SPECIFIED_FALSE both count as visible.
        return (hidden == SPECIFIED_TRUE) || (hidden == INHERITED_TRUE);
    }

    /**
     * Returns hidden setting for this property (one of the Describable constants)
     */
    public int getHidden() {
        return hidden;
    }

    /**
     * Sets the state of the hidden flag for this object.
     * @param hidden One of the Describable constants
     */
    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns true if this property is readOnly in UI display
     */
    public boolean isReadOnly() {
        // Same rule as isHidden: only SPECIFIED_TRUE and INHERITED_TRUE make the property
        // read-only.
        return (readOnly == SPECIFIED_TRUE) || (readOnly == INHERITED_TRUE);
    }

    /**
     * Returns readOnly setting for this property (one of the Describable constants)
     */
    public int getReadOnly() {
        return readOnly;
    }

    /**
     * Sets the state of the readOnly flag for this object.
     * @param readOnly One of the Describable constants
     */
    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    // ----------------------------------------------------------------
    //   Instance members
    // ----------------------------------------------------------------

    private String name;
    private Object value;
    private final static Logger LOGGER = Logger.getLogger(Property.class);
    private boolean            isSimple=false;
    private int     readOnly = UNSPECIFIED;
    private int     hidden = UNSPECIFIED;
    /**
     * New properties are string-typed until setType is called.
     */
    private String  type = TYPE_STRING;

    public final static String TYPE_BOOLEAN = "typeBoolean";
    public final static String TYPE_CHAR = "typeChar";
    public final static String TYPE_COLLECTION = "typeCollection";
    public final static String TYPE_DOUBLE = "typeDouble";
    public final static String TYPE_FILE = "typeFile";
    public final static String TYPE_INTEGER = "typeInteger";
    public final static String TYPE_LONG = "typeLong";
    public final static String TYPE_STRING = "typeString";
    public final static String TYPE_URL = "typeUrl";
}
