package com.galrotor.afc.tool.install;

import com.galrotor.afc.tool.IProgress;
import com.galrotor.afc.tool.ITool;
import com.galrotor.afc.utils.Version;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * This interface defines a standard framework for tools that updates an system from source version to another
 * destination version.
 * 
 * <p>The update process can be monitored through the progress user interface using the IProgress interface.
 * 
 * <p>The general usage pattern is as follows:
 * 
 * <ol>
 * <li>create object that implements IUpgradeInstallationTool</li>
 * <li>create object that implements IProgress</li>
 * <li>call setProgessCallback(IProgress)</li>
 * <li>call setLoggerCallback(Logger)</li>
 * <li>call setSourcePath(File)</li>
 * <li>call setDestinationPath(File)</li>
 * <li>call process()</li>
 * </ol>
 * 
 * <p>It is the responsibility of the implementor to supply information to the progress user interface.
 */
public interface IUpgradeInstallationTool extends ITool {
	// ***
	// *** Public methods
	// *** ///////////////////////////////////////////////////////////////////

	/**
	 * This method returns the product enumeration name.
	 * 
	 * @return the product enumeration name.
	 */
	public String getProductName();
	
	/**
	 * This method returns the supported source versions as a list of versions.
	 * 
	 * @return Returns the supported source versions as a list of versions.
	 */
	public Version[] getSupportedSourceVersions();

	/**
	 * This method returns the supported destination versions as a list of versions.
	 * 
	 * @return Returns the supported destination versions as a list of versions.
	 */
	public Version[] getSupportedDestinationVersions();

	/**
	 * This method returns an array list of affected files from the source installation location.
	 * 
	 * @return returns an array list of affected files from the source installation location.
	 */
	public File[] getAffectedFiles();
	
	/**
	 * This method sets the logger callback.
	 * 
	 * @param log the logger callback
	 */
	public void setLoggerCallback(Logger log);
	
	/**
	 * This method sets the progress user interface callback.
	 * 
	 * @param progress the progress user interface
	 */
	public void setProgessCallback(IProgress progress);
	
	/**
	 * This method sets the source (old installation) installation path location.
	 * 
	 * @param sourceInstallPath the source (old installation) installation path location
	 */	
	public void setSourcePath(File sourceInstallPath);

	/**
	 * This method sets the source (old installation) installation version.
	 * 
	 * @param sourceInstallVersion the source (old installation) installation version location
	 */	
	public void setSourceVersion(Version sourceInstallVersion);

	/**
	 * This method sets the destination (new installation) installation path location.
	 * 
	 * @param destinationInstallPath the destination (new installation) installation path location
	 */	
	public void setDestinationPath(File destinationInstallPath);

	/**
	 * This method sets the destination (new installation) installation version.
	 * 
	 * @param destinationInstallVersion the destination (new installation) installation version location
	 */	
	public void setDestinationVersion(Version destinationInstallVersion);
}
