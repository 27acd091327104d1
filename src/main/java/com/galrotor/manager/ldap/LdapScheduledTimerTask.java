/*
 * Scheduled task that takes a daily run time as "HH:mm" through setDate and computes, each time
 * getDelay is called, the milliseconds from the current moment until that time next occurs.
 */
package com.galrotor.manager.ldap;

import java.text.ParseException;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;

public class LdapScheduledTimerTask extends ScheduledExecutorTask {
	
	private static Logger logger = Logger.getLogger(LdapScheduledTimerTask.class.getName());
	
	/**
	 * hour and minute both stay 0, meaning midnight, until setDate is called.
	 */
	private int hour; 
	private int minute;
	
	public void setDate(String date) throws ParseException {
		if(logger.isTraceEnabled()) logger.trace("Entering LdapScheduledTimerTask.setDate(" + date + ")...");
		if (date==null || (date.length() < 1)) {
			throw new IllegalArgumentException("Invalid date [" + date + "]");
		}
		
		// Input without a colon makes hhmm[1] throw ArrayIndexOutOfBoundsException, and
		// non-numeric parts throw NumberFormatException.
		String[] hhmm = date.split(":");
		String hh = hhmm[0];
		hour = new Integer(hh);

		String mm = hhmm[1];
		minute = new Integer(mm);
	}
	
	//Will return next time's delay for the periodical timer
	public long getDelay() {
		if(logger.isTraceEnabled()) logger.trace("Entering LdapScheduledTimerTask.getDelay()...");
		
		Calendar now = Calendar.getInstance();    
	    Calendar then = Calendar.getInstance();    
	    then.set(Calendar.HOUR_OF_DAY, 0);
	    // Adding to a zeroed field instead of setting it lets out-of-range values roll over: hour
	    // 25 gives 01:00 on the next day. Milliseconds are not cleared.
	    then.add(Calendar.HOUR_OF_DAY, hour);
	    then.set(Calendar.MINUTE, 0);
	    then.add(Calendar.MINUTE, minute);
	    then.set(Calendar.SECOND, 0);
	       
	    // For example, at 14:30 with a run time of 02:00, today's 02:00 is already past, so the
	    // target moves to tomorrow and the delay is about 11.5 hours.
	    if (then.getTimeInMillis() < now.getTimeInMillis()){ 
	    	then.add(Calendar.DAY_OF_YEAR, 1);
	    }
	    long delay = then.getTimeInMillis() - now.getTimeInMillis();  
	    
	    if(logger.isDebugEnabled()) {
	    	logger.debug("delay: " + delay);
	    	logger.debug("now:  " + now.getTime());
	    	logger.debug("then: " + then.getTime());
	    }

	    return delay;
	}
}
