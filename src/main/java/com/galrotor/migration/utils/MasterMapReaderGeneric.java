package com.galrotor.migration.utils;

import com.galrotor.manager.utils.FileUtil;
import com.galrotor.migration.common.MigLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Level;

/**
 * A master map file reader.
 *
 * <p>
 * A module to read a master map file and return the data in a hash table.
 * The returned data from readMasterMap() is a Hashtable and the populated
 * element is a MasterMapDataGeneric object.
 * <p>
 * The first token of each line is used as the key in the Hashtable.
 * <p>
 */
public class MasterMapReaderGeneric {

	static MigLogger logger = (MigLogger) MigLogger.getLogger(MasterMapReaderGeneric.class);

	String masterMapFile;

	public static boolean standaloneMode = false;

	/**
	 * In standalone mode s is printed as is; otherwise it is passed to l7dlog as a message key.
	 */
	public static void debugPrint(String s) {
		if (standaloneMode)
			System.out.println(s);
		else
			logger.l7dlog(Level.DEBUG, s, null);
	}

	public static void debugLog(int cat, String s) {
		if (standaloneMode)
			System.out.println(""+cat+": "+s);
		else
			logger.debug("" + cat + ": " + s);
	}

	/**
	 * Constructor of master map reader object.
	 *
	 * @param filename
	 *            The full path name to the master map file.
	 */
	public MasterMapReaderGeneric(String filename) {
		if (filename == null) {
			return;
		}
		masterMapFile = filename;
	}

	/**
	 * returns whether or not the reader was successfully initialized.
	 *
	 * @return true if init() was sucessful.
	 */
	public boolean init() {
		if (masterMapFile == null) {
			return false;
		}
		return true;
	}

	/**
	 * Read in the master map file. Return its content as an ArrayList of String.
	 * The file could either be the actual path (when being run through direct
	 * command line during test and development) or it could be within a jar file
	 * when being run from the production CLI utility. It will return the file
	 * content as a String list.
	 *
	 * @param readFromJar
	 * @return Arraylist of String, each corresponds to a line.
	 */
	ArrayList<String> readMasterMapFile(boolean readFromJar) {
		boolean stat = true;
		ArrayList<String> mmLines = null;
		InputStreamReader inputStreamReader = null;

		logger.debug("Reading master map file: " + masterMapFile);

		mmLines = new ArrayList<String>();
		try {
			if (readFromJar) {
				// getResourceAsStream returns null for a missing resource, which makes the reader
				// constructor throw and the read fail.
				InputStream ins = getClass().getResourceAsStream(masterMapFile);
				inputStreamReader = new InputStreamReader(ins);
			} else {
				File mmfile = null;
				mmfile = new File(FileUtil.sanitizeFileName(masterMapFile));
				FileInputStream fis = new FileInputStream(mmfile);
				inputStreamReader = new InputStreamReader(fis);
			}

			BufferedReader mmBrd = new BufferedReader(inputStreamReader);

			String oneLine = null;
			while ((oneLine = mmBrd.readLine()) != null) {
				// Lines are trimmed first, so comment markers after leading blanks are still
				// recognised.
				oneLine = oneLine.trim();

				// Ignore if a line is just a space.
				// Ignore lines starting with ';' or ':' or '//' (for batch file)
				if (oneLine.length() >= 1) {
					if (!oneLine.startsWith(";")
							&& !oneLine.startsWith(":")
							&& !oneLine.startsWith("//")) {
						mmLines.add(oneLine);
					}
				}
			}

		} catch (Exception e) {
			logger.fatal(e, e);
			stat = false;
		} finally {
			try {
			    // If opening the stream failed, the reader is still null; the resulting exception
			    // is logged here and the method goes on.
			    inputStreamReader.close();
			} catch (Exception e1) {
				logger.error(e1, e1);
			}
		}

		int numLines = mmLines.size();
		if (stat) {
			logger.debug("Successfully read " + numLines
				+ " lines.");
		} else {
			logger.debug("Failed to read entire file. "
				+ numLines + " were read before failure.");
			// A partial read is discarded so callers never work from an incomplete map.
			mmLines = null;
		}

		return mmLines;
	}

	/**
	 * Parse one line of master map into a MasterMapDataGeneric object.
	 *
	 * @return A MasterMapDataGeneric object from parsing the line. null if the line
	 *                could not be parsed.
	 */
	MasterMapDataGeneric mmparser(String mmLine) {

		if (mmLine == null || mmLine.length() < 1) {
			return null;
		}

		String seperator = "\t";
		// StringTokenizer merges adjacent tabs, so empty fields vanish and later fields shift
		// left.
		StringTokenizer mmSt = new StringTokenizer(mmLine, seperator);

		MasterMapDataGeneric mmdg = new MasterMapDataGeneric();
		int i = 0;

		while (mmSt.hasMoreTokens()) {
			String s = mmSt.nextToken();
			mmdg.tokens.add(s);
			i++;
		}
		// A line needs at least a key and one more field; a line without a tab is dropped.
		if (i < 2) {
			logger.debug("Not enough tokens on line.");
			return null;
		}
		return mmdg;
	}

	/**
	 * Read in the master map data into a hash table
	 * to be used as reference during the migration process.
	 * @return
	 */
	public Hashtable<String, Object> readMasterMap() {
		boolean readFromJar = false;
		return readMasterMap(readFromJar);
	}

	/**
	 * Read in the master map data into a hash table
	 * to be used as reference during the migration process.
	 * @param readFromJar
	 *            used when running as a utility through CLI.
	 * @return
	 */
	public Hashtable<String, Object> readMasterMap(boolean readFromJar) {
		Hashtable<String, Object> mmHt = null;
		ArrayList<String> mmLines = readMasterMapFile(readFromJar);

		if (mmLines == null) {
			logger.debug("Failed to read master map.");
			return null;
		}

		mmHt = new Hashtable<String, Object>();
		int mmlineLength = mmLines.size();

		String mmLine = null;
		for (int i = 0; i < mmlineLength; i++) {
			mmLine = mmLines.get(i);

			MasterMapDataGeneric mmdg = mmparser(mmLine);
			if (mmdg == null) {
				debugPrint("Error on line " + (i + 1) + ", skipping the line.");
				debugPrint("\t" + mmLine);
				continue;
			}

			String keyString = (String)mmdg.tokens.get(0);
			// A later line with the same first token replaces the earlier one, so only the last
			// entry per key survives.
			mmHt.put(keyString, mmdg);
		}

		return mmHt;
	}

	public static void main(String[] args)
	{
		standaloneMode = true;
		if (args.length < 1) {
			debugPrint("Usage: MasterMapReaderGeneric <master map filename>");
			System.exit(-1);
		}

		MasterMapReaderGeneric mmg = new MasterMapReaderGeneric(args[0]);

		if (!mmg.init()) {
			debugPrint("MasterMapReaderGeneric failed to initialize");
			System.exit(-2);
		}

		Hashtable<String, Object> mmHt = mmg.readMasterMap();
		if (mmHt == null) {
			debugPrint("MasterMapReaderGeneric failed to initialize");
			System.exit(-3);
		}

		// Print every parsed line.
		Collection<Object> coll = mmHt.values();
		// The copy holds because readMasterMap only puts MasterMapDataGeneric values in the table.
		MasterMapDataGeneric[] valArray = coll.toArray(new MasterMapDataGeneric[0]);
		debugPrint("" + valArray.length + " lines found");
		for (int i = 0; i < valArray.length; i++) {
			debugPrint(valArray[i].toString());
		}
	}
}
