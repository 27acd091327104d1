package com.galrotor.afc.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * This class contains utility methods used to manipulate files.
 */
public class FileUtil {
	/**
	 * This method finds all files with the filenameFilterExtension extension. 
	 * 
	 * The search is performed at the top of the specified dir.
	 *
	 * @param dir the directory to search from.
	 * @param filenameFilterExtension a filter on the filename (ex: xml), case is ignored.
	 * @return a list of files under the directory specified. 
	 */
	public static File[] getFiles(final String dir, final String filenameFilterExtension) {
		File directory = new File(dir);		
		// listFiles returns null when dir is not a directory or cannot be read, so callers must
		// check for null.
		return directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {		
				if(!f.isDirectory()) {
					// A null extension accepts every plain file; subdirectories are always
					// rejected.
					if(filenameFilterExtension == null) {
						return true;
					}
					
					String filename = f.getName();
					String ext = getFileExtension(filename);
					// A file with no period gives "" as its extension, so it matches only an empty
					// filter.
					return ext.equalsIgnoreCase(filenameFilterExtension); 
				} else {					
					return false;
				}
			}			
		}); 
	}

	/**
	 * This method returns the extension of a file. 
	 * 
	 * @param filename the filename that will be used to return the extension from.
	 * @return the extension of the filename without any "." in the extension.
	 */
	public static String getFileExtension(String filename) {
		int lastPeriodIndex = filename.lastIndexOf('.');
		// Only the last period counts, so "a.tar.gz" gives "gz" and "a." gives "".
		return (lastPeriodIndex == -1) ? "" : filename.substring(lastPeriodIndex + 1);
	}
}
