/*
 * Parses an INI-style text file into flat KeyValue entries keyed <source>.dbconfig.<property>.
 * Lines before the first [section] header are name,type pairs that define the known sources. After
 * that, each section whose name is listed adds a type entry and its name=value lines, while
 * unlisted sections are ignored. findDataSource then reports whether any parsed key belongs to a
 * given source.
 */
package com.galrotor.migration.utils;

import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The class LISReader provides methods to read Stage3 migration data
 * from a config file stored locally and format it into a normalized collection
 * for the real migration work.
 *
 */
public class LISReader implements IReader
{
    static MigLogger logger = (MigLogger)MigLogger.getLogger(LISReader.class);
    private MigConfig migrationConfig = null;

    public boolean init()
    {
        return true;
    }

    public boolean init(MigConfig migConfig)
    {
        boolean initSuccess = this.init();
        this.migrationConfig = migConfig;
        return initSuccess;
    }

    public boolean Read(String sFileName, IMigData migData) throws AbortException
    {
        String sConfigfileType = "dbconfig.";
        try {
            // Starts at ',' for the type list and switches to '=' at the first header for good, so
            // later lines without '=' are skipped even if they hold a comma.
            char delimChar = ',';
            String currentDS = "";
            Hashtable<String, String> dbTypeMap = new Hashtable<String, String>();

            FileInputStream inputStream = new FileInputStream(sFileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));

            String line = "";
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (line.length() == 0) {
                    continue;
                }
                if (line.startsWith(";")) {
                    continue;
                }
                char c = line.charAt(0);

                if (c == '[') {
                    // first section header ends the data source type list
                    if (delimChar == ',') {
                        delimChar = '=';
                    }
                    int delimIdx = line.indexOf(']');
                    // Needs at least one character between the brackets; [] or a header lacking
                    // ']' leaves currentDS unchanged, so the lines after it stay with the previous
                    // section.
                    if (delimIdx > 1) {
                        currentDS = line.substring(1, delimIdx).trim();
                        currentDS.toLowerCase();
                        // Example: ds1,T1 before any header, then [ds1] and url=u1, give
                        // ds1.dbconfig.type=T1 and ds1.dbconfig.url=u1.
                        if (dbTypeMap.containsKey(currentDS)) {
                            KeyValue keyValue = null;
                            String skey = currentDS + "." + sConfigfileType + "type";
                            String svalue = dbTypeMap.get(currentDS);
                            keyValue = new KeyValue(skey, svalue);
                            migData.AppendObject(keyValue);
                            continue;
                        } else {
                            logger.debug("In else condtion...do nothing...");
                        }
                    }
                } else {
                    int delimIdx = line.indexOf(delimChar);
                    if (delimIdx != -1) { // Skip if no delimiter found
                        String key = line.substring(0, delimIdx).trim();
                        // Splits at the first delimiter only, so a value may itself contain '=' or
                        // ','.
                        String value = line.substring(delimIdx + 1).trim();

                        if (delimChar == ',') {
                            // A repeated source name replaces the type stored earlier.
                            dbTypeMap.put(key, value);
                        } else if ((delimChar == '=') && (dbTypeMap.containsKey(currentDS))) {
                            KeyValue keyValue = null;
                            String skey = currentDS + "." + sConfigfileType + key;
                            String svalue = value;
                            keyValue = new KeyValue(skey, svalue);

                            migData.AppendObject(keyValue);
                        } else {
                            logger.debug("In else condtion...do nothing...");
                        }
                    }
                }
            }

            reader.close();
            return true;
        } catch (FileNotFoundException fileNotFoundExp) {
            logger.error("LisReader: " + fileNotFoundExp.getMessage());
            return false;
        } catch (IOException ioExpection) {
            logger.error("LisReader: " + ioExpection.getMessage());
            return false;
        }
    }

    /**
     * Strips the last two dot segments from each key, so ds1.dbconfig.url is compared as ds1,
     * ignoring case. Returns false at once for the first key with fewer than two dots, without
     * checking later ones, and false for empty data.
     */
    public boolean findDataSource(String dataSrcName, IMigData migData)
    {
        int entries = migData.Count();
        for (int i = 0; i < entries; i++) {
            KeyValue keyValue = (KeyValue)migData.GetObject(i);
            String varSpec = keyValue.getKey();
            int idx = varSpec.lastIndexOf('.');
            if (idx == -1) {
                return false;
            }
            String catName = varSpec.substring(0, idx);

            idx = catName.lastIndexOf('.');
            if (idx == -1) {
                return false;
            }
            catName = catName.substring(0, idx);

            if (catName.equalsIgnoreCase(dataSrcName)) {
                return true;
            }
        }
        return false;
    }
}

// eof LISReader.java
