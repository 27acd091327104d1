package com.galrotor.management.configuration;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** A property for displaying Date objects.
 * The time or date value is transferred as a string.
 * 
 */
public class TimeProperty extends Property {
	private static final long serialVersionUID = 7L;
	/** Private string constant stored as the string value to denote that
	 * the date value also carries a time.
	 */
	private static final String hasTime = "1";

	/**
	 * Holds the date and the date-only flag together; clearChildValues sets it to null, after
	 * which every accessor throws NullPointerException.
	 */
	private ConfigurationValue value = new ConfigurationValue();
	
	public static String TransferDateTime;
	public static String TransferDateOnly;
	public static String TransferTimeOnly;
	

	/**
	 * SimpleDateFormat is not thread safe, so these shared formatters are only used inside a block
	 * synchronized on the formatter itself.
	 */
	protected static SimpleDateFormat FormatDateTime;
	protected static SimpleDateFormat FormatDateOnly;
	protected static SimpleDateFormat FormatTimeOnly;

	/** Default constructor.
     */
    public TimeProperty() { super(); setElement_type( new Integer( ElementData.TIME_PROPERTY.ordinal())); }


     /** Set the single ConfigurationValue object of this property.
     * 
     * @param newChild the new ConfigurationValue object
     */
	 protected void addChildValueInternal( ConfigurationValue newChild) {
		//	only a single value is kept
	 		value = newChild; 
	}


	/**
	 * After this, getValue, getDate_value and the setters throw NullPointerException until a new
	 * value is added.
	 */
	public void clearChildValues() { value = null; }

    /** For Java programs display.
     * 
     * @return a list of the values for this property
     */
    public List<ConfigurationValue> getChildValues() { return value == null ? Collections.<ConfigurationValue>emptyList() : Collections.singletonList( value); }

    /** Return the specific type for this object.
     * 
     * @return the type of this object
     */
    public String getType() { return ElementData.TIME_PROPERTY.name(); }


	/** Return the date value.
	 * 
	 * @return the date value
	 */
	public Date getDate_value() { return value.getDate_value(); }


    /** Return the internal object's value, formatted with the transfer pattern
     * that fits it.
     * 
     * @return the internal value, or null if no date is set
     */
    public String getValue() {
    	Date instance = value.getDate_value();
    	if ( instance == null) return null;

    	// if the time is less than 1 day, we only want the time in the result, otherwise
    	// we only want the date if we're in date only mode, or the date and time

		if ( instance.getTime() < ElementData.ONEDAY_MILLIS) {
			synchronized( FormatTimeOnly) { return FormatTimeOnly.format( instance); }
		} else if ( value.getString_value() == null) {
			synchronized( FormatDateOnly) { return FormatDateOnly.format( instance); }
		} else {
			synchronized( FormatDateTime) { return FormatDateTime.format( instance); }
		}
    }


	/** Returns the current format used to transfer the value.
	 * 
	 * @return a SimpleDateFormat pattern describing the output format
	 */
	public String getTransferPattern() {
		Date instance = value.getDate_value();
		if ( instance == null) return "";
		// Uses the same tests, in the same order, as getValue, so the pattern returned always
		// matches the text getValue produces.
		if ( instance.getTime() < ElementData.ONEDAY_MILLIS) {
			return TransferTimeOnly;
		} else if ( value.getString_value() == null) {
			return TransferDateOnly;
		} else {
			return TransferDateTime;
		}
	}



	/** Return whether the object represents a date only or a date & time object.
	 * 
	 * @return true if the object represents a date only, false otherwise
	 */
	public boolean isDateOnly() { return value.getString_value() == null; }
     
    
	/** Set the date value.
	 * 
	 * @param newValue the new value to set
	 */
	public void setDate_value( Date newValue) {
		value.setDate_value( newValue);
		// The date-only flag is derived again on every set, which overwrites any earlier
		// setDateOnly call.
		if ( newValue == null)
			value.setString_value( null);
		else
			// a value on a whole local day boundary counts as date only
			if ( (newValue.getTime() + TimeZone.getDefault().getOffset(newValue.getTime())) % ElementData.ONEDAY_MILLIS == 0)
			value.setString_value( null);
		else
			value.setString_value( hasTime);
	}

	/** Set the date value.
	 * 
	 * @param newValue the new value to set
	 */
	public void setDate_value( Timestamp newValue) {
		// Same rule as the Date overload. Timestamp.getTime includes milliseconds, so any
		// fractional second keeps the time.
		value.setDate_value( newValue);
		if ( newValue == null)
			value.setString_value( null);
		else
			// a value on a whole local day boundary counts as date only
			if ( (newValue.getTime() + TimeZone.getDefault().getOffset(newValue.getTime())) % ElementData.ONEDAY_MILLIS == 0)
			value.setString_value( null);
		else
			value.setString_value( hasTime);
	}

	/** Set whether the value holds a date only.
	 * 
	 * @param dateOnly true for a date only format, false for a date and time format
	 */
	public void setDateOnly( boolean dateOnly) {
		// Only the flag changes; the stored date keeps any time part, which the date-only format
		// then leaves out.
		if ( dateOnly)
			value.setString_value( null);
		else
			value.setString_value( hasTime);
	}
	
	static {
		// Assigned in the static block before the formatters are built from them, because the
		// formatters read these fields.
		TransferDateTime = "yyyy-MM-dd HH:mm:ss";
		TransferDateOnly = "yyyy-MM-dd";
		TransferTimeOnly = "HH:mm:ss";
	
		FormatDateTime = new SimpleDateFormat( TransferDateTime );
		FormatDateOnly = new SimpleDateFormat( TransferDateOnly );
		FormatTimeOnly = new SimpleDateFormat( TransferTimeOnly );
	}
}
