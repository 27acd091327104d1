package com.galrotor.migration.utils;

import com.galrotor.manager.utils.FileUtil;

import java.io.File;

/**
 * Checks whether a path exists and is readable. A null argument gives false, never an exception.
 */
public class FileUtility {

	  /**
	   * Check if the given folder exists and has read privileges.
	   * 
	   * @param dirPath
	   * @return
	   */
	  public static boolean isDirectoryReadable(String dirPath) {
	    if (dirPath == null) { return false; }
	    // String paths pass through FileUtil.sanitizeFileName before the check.
	    return isDirectoryReadable(new File(FileUtil.sanitizeFileName(dirPath)));
	  }
	  
	  /**
	   * Check if the given folder exists and has read privileges.
	   * 
	   * @param folder
	   * @return
	   */
	  public static boolean isDirectoryReadable(File folder) {
	    boolean isDirReadable = false;
	    // isDirectory() is false for a path that does not exist, so this also covers existence.
	    if (folder != null && folder.isDirectory() && folder.canRead()) {
	      isDirReadable = true;
	    }
	    return isDirReadable;
	  }

	  /**
	   * Check if the given file exists and has read privileges.
	   * 
	   * @param filePath
	   * @return
	   */
	  public static boolean isFileReadable(String filePath) {
	    if (filePath == null) { return false; }
	    return isFileReadable(new File(FileUtil.sanitizeFileName(filePath)));
	  }
	  
	  /**
	   * Check if the given file exists and has read privileges.
	   * 
	   * @param file
	   * @return
	   */
	  public static boolean isFileReadable(File file) {
	    boolean isFileReadable = false;
	    if (file != null && file.isFile() && file.canRead()) {
	      isFileReadable = true;
	    }
	    return isFileReadable;
	  }
}
