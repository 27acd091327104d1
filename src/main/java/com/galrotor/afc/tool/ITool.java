package com.galrotor.afc.tool;

/**
 * This interface is the minimum requirement to be seen as a Tool.
 *
 */
public interface ITool {
	/**
	 * This method returns the tool name.
	 * 
	 * @return the tool name
	 */
	public String getName();
	
	/**
	 * This method returns the localized tool name.
	 * 
	 * @return the localized tool name
	 */
	public String getLocalizedName();
	
	/**
	 * This method returns the localized tool description.
	 * 
	 * @return the localized tool description.
	 */
	public String getLocalizedDescription();

	/**
	 * This method does the main processing for this tool.
	 *
	 * @return the status of the processing.
	 */
	public ProcessingStatus process();
}
