package com.galrotor.afc.tool;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class encapsulates the processing status.
 */
public class ProcessingStatus {
	// ***
	// *** Private properties
	// *** ///////////////////////////////////////////////////////////////////
	
	/** The status enumeration. */
	private ProcessingStatusEnum _statusEnum = null;
	
	/**
	 * This method returns the status enumeration.
	 * 
	 * @return the status enumeration
	 */
	public ProcessingStatusEnum getStatusEnum() {
		return _statusEnum;
	}

	/** The localized message. */
	private String _localizedMessage = null;
	
	/**
	 * This method returns the localized message.
	 * 
	 * @return the localized message
	 */
	public String getLocalizedMessage() {
		return _localizedMessage;
	}
	
	/** The list of processing step status. */
	private List _stepStatusList = null;
	
	/**
	 * This method returns the list of processing step status.
	 * 
	 * @return the step status list
	 */
	public List getStepStatusList() {
		// The view is read-only but not a copy, so later changes made through the list passed to
		// the constructor still show through it.
		return Collections.unmodifiableList(_stepStatusList);
	}

	// ***
	// *** Constructor methods
	// *** ///////////////////////////////////////////////////////////////////
	
	/**
	 * This constructor takes in a single step status.
	 * 
	 * @param stepStatus the single step status
	 */
	public ProcessingStatus(ProcessingStepStatus stepStatus) {
		// The overall status and message are taken from the single step, and the list wraps it in
		// a fixed-size list of one element.
		this(stepStatus.getStatusEnum(), stepStatus.getLocalizedMessage(), Arrays.asList(new ProcessingStepStatus[] {stepStatus}));
	}
	
	/**
	 * This constructor takes in the status data.
	 * 
	 * @param statusEnum the status enumeration
	 * @param localizedMessage the localized message
	 * @param stepStatusList the list of processing step status
	 */
	public ProcessingStatus(ProcessingStatusEnum statusEnum, String localizedMessage, List stepStatusList) {
		if(statusEnum == null) {
			throw new IllegalArgumentException("statusEnum parameter must be defined!");
		}
		if(localizedMessage == null) {
			throw new IllegalArgumentException("localizedMessage parameter must be defined!");
		}
		if(stepStatusList == null) {
			throw new IllegalArgumentException("stepStatusList parameter must be defined!");
		}
		
		// Every element is checked up front so that a mixed list fails here rather than later when
		// callers cast the elements. An empty list passes.
		for(Iterator iterator = stepStatusList.iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			if(!(obj instanceof ProcessingStepStatus)) {
				throw new IllegalArgumentException("stepStatusList can only contain objects derived from " + ProcessingStepStatus.class.getName() + "!");
			}
		}
		
		_statusEnum = statusEnum;
		_localizedMessage = localizedMessage;
		// The list is kept by reference, not copied.
		_stepStatusList = stepStatusList;
	}
}
