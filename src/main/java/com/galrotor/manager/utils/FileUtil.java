package com.galrotor.manager.utils;

import java.io.File;
import java.io.FileFilter;

import org.apache.commons.io.FilenameUtils;

public class FileUtil {

	
	/**
	 * Get all the files of a particular extension in a directory.
	 * 
	 * @param dir
	 *            The directory to search in.
	 * @param extension
	 *            filter with this extension (use null to return all files).
	 * @return A list of files in the directory with the given extension.
	 */
	public static File[] getFiles(String dir, final String extension) {
		File directory = new File(dir);

		return directory.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return false;
				}

				if (extension == null) {
					return true;
				}

				if (getFileExtension(pathname.getName()).equalsIgnoreCase(
						extension)) {
					return true;
				} else {
					return false;
				}
			}
		}

		);
	}

	/**
	 * Returns the file extension from a filename.
	 * 
	 * @param filename
	 *            The filename to get the extension from.
	 * @return The extension from the given filename.
	 */
	public static String getFileExtension(String filename) {
		int lastPeriodIndex = filename.lastIndexOf('.');

		if (lastPeriodIndex == -1) {
			return "";
		} else {
			return filename.substring((lastPeriodIndex + 1));
		}
	}

	/**
	 * Creates a canonical version of the given file name.
	 * 
	 * @param file
	 *            The file name to normalize.
	 * @return The normalized file name.
	 */
	public static String sanitizeFileName(String file) {
		return FilenameUtils.normalize(file);
	}

}
