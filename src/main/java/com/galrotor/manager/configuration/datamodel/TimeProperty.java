package com.galrotor.manager.configuration.datamodel;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TimeZone;

/**
 * holds a single time period
 */
public class TimeProperty extends Property {
	private static final long serialVersionUID = 7L;
	
	// Used to determine which format applies to this property.
	private static final String hasTime = "1";
	
	public static String TransferDateTime = "yyyy-MM-dd HH:mm:ss";
	public static String TransferDateOnly = "yyyy-MM-dd";
	public static String TransferTimeOnly = "HH:mm:ss";
	
	protected static SimpleDateFormat FormatDateTime = new SimpleDateFormat(TransferDateTime);
	protected static SimpleDateFormat FormatDateOnly = new SimpleDateFormat(TransferDateOnly);
	protected static SimpleDateFormat FormatTimeOnly = new SimpleDateFormat(TransferTimeOnly);

	public TimeProperty() {
		element_type = ElementData.TIME_PROPERTY_ELEMENT;
		ConfigurationValue timeValue = new ConfigurationValue();
		values.add(timeValue);
		timeValue.setParent(this);
	}

	/**
	 * adds the provided value as the child for this parameter
	 * @param newChild the value to add
	 */
	@Override
    protected void addChildValueInternal(ConfigurationValue newChild) {
		//if we have existing values, ditch them
		synchronized (values) {
			// A time property holds at most one value, so any earlier one is dropped before
			// adding.
			values.clear();
			values.add(newChild);
		}
	}
	
	@Override
	public void clearChildValues() {
		synchronized (values) {
			values.clear();
		}
	}

	/**
	 * get the child values for this property
	 * @return the child values
	 */
	@Override
    public List<ConfigurationValue> getChildValues() {
		if(values==null || values.size()==0)
			return Collections.emptyList();
		else //add the singular value
			return Collections.singletonList(((SortedSet<ConfigurationValue>) values).first());
	}

	/**
	 * holds this object type for XML serialization 
	 * @return the type for this object
	 */
	@Override
    public String getType() {
		return ElementData.TIME_PROPERTY.name();
	}

	/**
	 * get a properly formatted Date object
	 * @return the Date
	 */
	public Date getDate_value() {
		return ((SortedSet<ConfigurationValue>) values).first().getDate_value();
	}
	
	/**
	 * get a properly formatted time string value - either a date time string, a date-only string, or a time-only string
	 * as determined by the value. Formats used are set on the static format string of this class.
	 * @return the time string
	 */
	@Override
	public String getValue() {
		// Throws if values is empty, e.g. after clearChildValues; only getChildValues guards
		// against that. The chosen format rests on the date's epoch millis and a non-null string
		// value as the time flag.
		ConfigurationValue value = ((SortedSet<ConfigurationValue>) values).first();
		Date date = value.getDate_value();
		
		if (date == null) {
			// if no value, return null
			return null;
		} else if (date.getTime() < ElementData.ONEDAY_MILLIS) {
			// anything less than a day then we have a time
			synchronized (FormatTimeOnly) {
				return FormatTimeOnly.format(date);
			}
		} else if (value.getString_value() == null) {
			// date only
			synchronized (FormatDateOnly) {
				return FormatDateOnly.format(date);
			}
		} else {
			// full date/time
			synchronized (FormatDateTime) {
				return FormatDateTime.format(date);
			}
		}		
	}
	
	/**
	 * get the transfer pattern for this property's value
	 * @return the transfer pattern 
	 * @see #getValue()
	 */
	public String getTransferPattern() {
		// Must apply the same tests in the same order as getValue so the pattern matches the
		// formatted text.
		ConfigurationValue value = ((SortedSet<ConfigurationValue>) values).first();
		Date date = value.getDate_value();
		
		if (date == null) {
			// if no value, return an empty pattern
			return "";
		} else if (date.getTime() < ElementData.ONEDAY_MILLIS) {
			// time is < a day
			return TransferTimeOnly;
		} else if (value.getString_value() == null) {
			//date only
			return TransferDateOnly;
		} else {
			//anything else is a full date and time
			return TransferDateTime;
		}
	}
	
	/**
	 * @return true if provided date has no time set
	 */
	public boolean isDateOnly() {
		return ((SortedSet<ConfigurationValue>) values).first().getString_value() == null;
	}
	
	/**
	 * set this property's time
	 * @param newValue the new time value
	 */
	public void setDate_value(Date newValue) {
		synchronized (values) {
			ConfigurationValue value = ((SortedSet<ConfigurationValue>) values).first();
			value.setDate_value(newValue);
		
			if (newValue == null) {
				value.setString_value(null);
			} else if ((newValue.getTime() + TimeZone.getDefault().getOffset(newValue.getTime()))%ElementData.ONEDAY_MILLIS == 0) {
				//whenever we hit a full day, we are in date-only mode
				value.setString_value(null);
			} else {
				//otherwise we assume date+time
				value.setString_value(hasTime);
			}
		}
	}
	
	/**
	 * alias for setDate_value 
	 * @param newValue
	 * @see #setDate_value(Date)
	 */
	public void setDate_value(Timestamp newValue) {
		synchronized (values) {
			ConfigurationValue value = ((SortedSet<ConfigurationValue>) values).first();
			value.setDate_value(newValue);
		
			if (newValue == null) {
				value.setString_value(null);
			} else if ((newValue.getTime() + TimeZone.getDefault().getOffset(newValue.getTime()))%ElementData.ONEDAY_MILLIS == 0) {
				value.setString_value(null);
			} else {
				value.setString_value(hasTime);
			}
		}
	}
	

	/**
	 * force the date-only state of the underlying value
	 * @param dateOnly if true, then date-only formatting will be used 
	 */
	public void setDateOnly(boolean dateOnly) {
		synchronized(values) {
			ConfigurationValue value = ((SortedSet<ConfigurationValue>) values).first();
			if (dateOnly) {
				value.setString_value(null);
			} else {
				value.setString_value(hasTime);
			}
		}
	}
}
