package com.galrotor.afc.tool;

/**
 * This class encapsulates the status of a single process step.
 */
public class ProcessingStepStatus {
	// ***
	// *** Private properties
	// *** ///////////////////////////////////////////////////////////////////
	
	/** The localized step name. */
	private String _localizedName = null;
	
	/**
	 * This method returns the localized step name.
	 * 
	 * @return the localized step name
	 */
	public String getLocalizedName() {
		return _localizedName;
	}
	
	/** The localized step description. */
	private String _localizedDescription = null;
	
	/**
	 * This method returns the localized step description.
	 * 
	 * @return the localized step description
	 */
	public String getLocalizedDescription() {
		return _localizedDescription;
	}
	
	/** The status enumeration. */
	private ProcessingStatusEnum _statusEnum = ProcessingStatusEnum.UNKNOWN;
	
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

	// ***
	// *** Constructor methods
	// *** ///////////////////////////////////////////////////////////////////
	
	/**
	 * This constructor takes in the status data.
	 * 
	 * @param localizedName the localized name
	 * @param localizedDescription the localized description
	 * @param statusEnum the status enumeration
	 * @param localizedMessage the localized message
	 */
	public ProcessingStepStatus(
			String localizedName,
			String localizedDescription,
			ProcessingStatusEnum statusEnum,
			String localizedMessage) {
		if (localizedName == null || localizedName.length() == 0) {
			throw new IllegalArgumentException("localizedName parameter must be specified!");
		} else if (localizedDescription == null || localizedDescription.length() == 0) {
			throw new IllegalArgumentException("localizedDescription parameter must be specified!");
		} else if (statusEnum == null) {
			throw new IllegalArgumentException("statusEnum parameter must be specified!");
		} else if (localizedMessage == null || localizedMessage.length() == 0) {
			throw new IllegalArgumentException("localizedMessage parameter must be specified!");
		}

		_localizedName = localizedName;
		_localizedDescription = localizedDescription;
		_statusEnum = statusEnum;
		_localizedMessage = localizedMessage;
	}
	
	/**
	 * This method formats the step status.
	 * 
	 * This method is for reporting and debugging purposes only.
	 * 
	 * @return a printable form of the step status.
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer(1024);
		
		// A step built through the constructor has a non-empty name, description and message, so
		// none of these append "null".
		stringBuffer.append(getLocalizedName());
		stringBuffer.append(": ");
		stringBuffer.append(getLocalizedDescription());
		
		ProcessingStatusEnum statusEnum = getStatusEnum();
		stringBuffer.append(" (");
		stringBuffer.append(getStatusEnum());
		stringBuffer.append(")");
		
		// The message is appended only for non-SUCCESS statuses, so UNKNOWN, WARNING and FAILURE
		// all show it.
		if(statusEnum != ProcessingStatusEnum.SUCCESS) {
			stringBuffer.append(" ");
			stringBuffer.append(getLocalizedMessage());
		}
		
		return stringBuffer.toString();
	}
}
