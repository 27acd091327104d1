package com.galrotor.migration.common;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Level;

/**
 * This class containt analogs of normal File I/O function, but which use
 * system or system specific level commands to perform action.
 * <p>
 */


public class MigrationFileUtils {

    /**
     * Used for logging various debugs, info, exceptions, etc to the log file.
     */
    public static MigLogger logger = (MigLogger) MigLogger
            .getLogger(MigrationFileUtils.class);

    /**
     * PermUtilRunner object which use permutil to get permission from source
     * and applies to target Directory. This is only useful in Unix envirnoment.
     */
    protected static PermUtilRunner permUtilRunner;

    /**
     * No-op method.
     */
    public void test() {
    }

    /**
     * Copy the files accepted by the filter from the given source directory to
     * the target directory, replacing existing target files. Sub-directories
     * are copied only when recurse is true.
     * 
     * @param sourceDir
     *            - The source (to be copied) directory.
     * @param targetDir
     *            - The target (copy to) directory.
     * @param filter
     *            - The FilenameFilter that determines the list of files to be
     *            copied.
     * @param osType
     *            - Operating system type.
     * @param recurse
     *            - If true, recurse into sub-directories.
     * @return The number of files and directories that failed to copy.
     */
    public static int copyFilesAndDirs(File sourceDir, File targetDir,
            FilenameFilter filter, String osType, boolean recurse) {
        // Holds the result for the current entry only; it is reset to true after each entry is
        // counted, so one failure never carries over to the next file.
        boolean stat = true;
        int errorCount = 0;
        String path = "";

        File sourceFile = null;
        File targetFile = null;
        File sourceSubdir = null;
        File targetSubdir = null;

        // Get a list of the files...
        File[] filesAndDirs = null;
        try {
            // listFiles returns null when sourceDir is not a directory or cannot be read; both
            // cases, and a SecurityException, end in a single counted error.
            filesAndDirs = sourceDir.listFiles(filter);
        } catch (SecurityException se) {
            // Treat an unreadable directory like a listing error.
            filesAndDirs = null;
        }
        if (filesAndDirs == null) {
            logger.l7dlog(Level.ERROR, "log.fileListError",
                    new Object[] { sourceDir.toString() }, null);
            return 1; // The file list could not be read.
        }

        for (int i = 0; i < filesAndDirs.length; i++) {
            try {
                // A null entry is only logged; the isDirectory call that follows then throws a
                // NullPointerException, which the general catch counts as a failed entry.
                if (filesAndDirs[i] == null) {
                    logger.debug("filesAndDirs[" + i + "]==null!");
                }

                if (filesAndDirs[i].isDirectory()) {
                    // If recurse is false we skip sub-directories...
                    if (recurse) {
                        sourceSubdir = filesAndDirs[i];
                        targetSubdir = new File(targetDir, sourceSubdir
                                .getName());
                        // An existing target of the same name that is a plain file cannot receive
                        // the sub-directory, so the entry counts as one error and is not descended
                        // into.
                        if (targetSubdir.exists()) {
                            if (!targetSubdir.isDirectory()) {
                                stat = false;
                            }
                        } else {
                            // Create the target sub-directory directly.
                            stat = targetSubdir.mkdirs();
                            if (!stat) {
                                logger.warn("Failed to create directory...");
                            }
                        }
                        // The recursive call returns its own error count, so a sub-directory whose
                        // contents fail adds those failures but is not counted again itself.
                        if (stat) { // Only recurse if targetSubdir exists...
                            // Recurse into the sub-directory...
                            errorCount += copyFilesAndDirs(sourceSubdir,
                                    targetSubdir, filter, osType, recurse);
                        }
                    }

                } else {
                    sourceFile = filesAndDirs[i];
                    targetFile = new File(targetDir, sourceFile.getName());

                    // Remove the target, if it exists...
                    if (targetFile.exists()) {
                        // The existing target is deleted first so the copy replaces it; if the
                        // delete fails, stat stays false and the copy is skipped.
                        stat = targetFile.delete();

                        path = targetFile.getAbsolutePath();

                        // Log whether the existing target could be removed;
                        // the copy is skipped if it could not.
                        if (stat) {
                            logger.l7dlog(Level.INFO, "log.overwritingFileOk",
                                    new Object[] { path }, null);
                        } else {
                            logger.l7dlog(Level.WARN,
                                            "log.overwritingFileFailed",
                                            new Object[] { path }, null);
                        }
                    }

                    // copyFile is given the target directory rather than the target file, so the
                    // external command places the file under its own name inside that directory.
                    if (stat) {
                        // Copy the file into the target directory.
                        stat = copyFile(sourceFile, targetDir, osType);
                    }
                }
            } catch (SecurityException se) {
                // sourceFile and targetFile keep the values from the last plain file processed,
                // and are still null if no plain file has been reached yet, in which case these
                // log calls throw out of the method.
                logger.l7dlog(Level.ERROR, "log.fileSecurityError", se);
                logger.l7dlog(Level.ERROR, "log.sourceFile",
                        new Object[] { sourceFile.toString() }, null);
                logger.l7dlog(Level.ERROR, "log.targetFile",
                        new Object[] { targetFile.toString() }, null);
                stat = false;

            } catch (Exception e) {
                logger.l7dlog(Level.ERROR, "log.generalException", e);
                logger.l7dlog(Level.ERROR, "log.sourceFile",
                        new Object[] { sourceFile.toString() }, null);
                logger.l7dlog(Level.ERROR, "log.targetFile",
                        new Object[] { targetFile.toString() }, null);
                stat = false;
            }
            // Every failed entry, directory or file, adds exactly one to the count; for example,
            // two unreadable files and one bad sub-directory return 3.
            if (stat == false) {
                errorCount++;
                stat = true;
            }
        }
        return errorCount;
    }

    /**
     * Copy the Directory from the source to the target if the target does not
     * exists.
     * 
     * @param sourceDir
     *            The File object representing the source (to be copied)
     *            directory.
     * @param targetDir
     *            The File object representing the target (to be copied) to
     *            directory.
     * @param osType
     *            The type of the operating system running the copy.
     * @return boolean representing the status of the copy, true if successful.
     */

    public static boolean copyDirectory(File sourceDir, File targetDir,
            String osType) {
        boolean stat = true;

        try {
            if (!targetDir.exists()) {
                // Only the exact string "UNIX" selects the Unix path; any other value, in any
                // letter case, is treated as Windows.
                if (osType.equals("UNIX")) {
                    stat = copyDirectoryForUnix(sourceDir, targetDir);
                } else {
                    stat = copyDirectoryForWindows(targetDir);
                }
            } else {
                // An existing directory counts as success and is left untouched, so permissions
                // are applied only to directories this method creates.
                if (targetDir.isDirectory()) {
                    // Already a directory; nothing to do.
                } else {
                    stat = false;
                    logger.l7dlog(Level.ERROR, "log.targetDirIsFile",
                            new Object[] { targetDir.toString() }, null);
                }
            }
        } catch (SecurityException se) {
            logger.l7dlog(Level.ERROR, "log.dirSecurityError", se);
            logger.l7dlog(Level.ERROR, "log.targetFile",
                    new Object[] { targetDir.toString() }, null);
            stat = false;
        }

        return stat;
    }

    /**
     * Create the target directory for windows.
     * 
     * @param targetDir
     * @return boolean - true if the directory was created, false otherwise.
     */
    public static boolean copyDirectoryForWindows(File targetDir) {
        boolean stat = true;

        try {
            // mkdirs returns false if the directory already exists, so callers check existence
            // first; otherwise an existing directory would be reported as a failure.
            stat = targetDir.mkdirs();
        } catch (SecurityException se) {
            logger.l7dlog(Level.ERROR, "log.dirSecurityError", se);
            logger.l7dlog(Level.ERROR, "log.targetFile",
                    new Object[] { targetDir.toString() }, null);
            stat = false;
        }
        return stat;
    }

    /**
     * This is called to initialize permission util runner to apply permission
     * to the newly created directory.
     */
    public static void initPermUtilRunner(File targetHome) {
        // The runner is created at most once; later calls with a different home are ignored until
        // permUtilRunner is null again.
        if (permUtilRunner == null) {
            permUtilRunner = new PermUtilRunner(targetHome);
            if (!permUtilRunner.init()) {
                // problem initializing permutil
                permUtilRunner = null;
                logger
                        .debug("Failed to initialize permutil runner: all unix directories will have root ownership.");
            }
        }
    }

    /**
     * Create and copy the target directory for unix.
     * 
     * @param targetDir
     *            The File object representing the target (to be copied) to
     *            directory.
     * @return boolean - true if the directory was created and its permissions
     *         applied, false otherwise.
     */
    public static boolean copyDirectoryForUnix(File sourceDir, File targetDir) {
        boolean stat = true;

        stat = copyDirectoryForWindows(targetDir);
        // With no runner, directory creation alone counts as success.
        if (stat && permUtilRunner != null) {
            stat = permUtilRunner.runPermUtil(sourceDir, targetDir);
        }
        return stat;
    }

    /**
     * Delete the given file.
     * 
     * @param file
     *            The File object representing the file to be deleted.
     * @return boolean representing the status of the file-delete, true if
     *         successful.
     */

    public static boolean deleteFile(File file) {
        boolean stat = true;

        // Remove the target, if it exists...
        try {
            if (file.exists()) {
                stat = file.delete();
            }
        } catch (Exception e) {
            stat = false;
        }

        return stat;
    }

    /**
     * Copy the file from the source File to the target Directory.
     * 
     * @param sourceFile
     *            The File object representing the srouce file.
     * @param targetFile
     *            The File object representing the target (to be copied) to
     *            directory.
     * @param osType
     *            The type of the operating system running the copy.
     * @return boolean representing the status of the copy, true if successful.
     */

    public static boolean copyFile(File sourceFile, File targetFile,
            String osType) {
        boolean stat = true;
        File targetParentDir;
        File sourceParentDir;

        // Do not copy directory...
        if (sourceFile.isDirectory()) {
            // A directory source is reported as copied, so callers never see directories as
            // failures here.
            return true;
        }

        // Make sure the parent directory of targetFile exists...
        File modTargetFile = new File(targetFile, "/");

        if (sourceFile != null && modTargetFile != null) { // Create the parent
            // directories
            // if they do not exists.

            // Check if the parent directory for target exists, if not create it
            // also.
            targetParentDir = modTargetFile.getParentFile();

            sourceParentDir = sourceFile.getParentFile();

            // Creates the target's parent if needed, and on Unix carries over the source parent's
            // permissions; any failure stops the copy before a command runs.
            stat = copyDirectory(sourceParentDir, targetParentDir, osType);

            if (!stat) {
                return stat;
            }

            if (osType.equals("UNIX")) {
                stat = copyFileForUnix(sourceFile, targetFile);
            } else {
                stat = copyFileForWindows(sourceFile, targetFile);
            }
        } else {
            stat = false;
        }

        return stat;
    }

    /**
     * Copy the given file on windows.
     * 
     * @param sourceFile
     *            The File object representing the srouce file.
     * @param targetFile
     *            The File object representing the targetFile to be copied.
     * @return boolean representing the status of the copy, true if successful.
     */
    public static boolean copyFileForWindows(File sourceFile, File targetFile) {
        String[] command;
        String sourceFilePath;
        String targetFilePath;
        String modSourceFilePath;
        String modTargetFilePath;

        sourceFilePath = sourceFile.toString();
        targetFilePath = targetFile.toString();

        // Both paths are normalised to '/' so lastIndexOf finds the final separator whatever
        // separator the File used. A path with no separator gives index -1, and substring then
        // throws.
        sourceFilePath = sourceFilePath.replace('\\', '/');
        targetFilePath = targetFilePath.replace('\\', '/');

        int index = sourceFilePath.lastIndexOf("/");

        // Go upto last / as file.
        String dirPath = sourceFilePath.substring(0, index);
        String file = sourceFilePath.substring(index + 1, sourceFilePath
                .length());

        // Append \ to file and join both dir path and file...
        modSourceFilePath = dirPath + "\\" + file;

        index = targetFilePath.lastIndexOf("/");

        // If "/" is the last char, then remove it.
        if (index + 1 == targetFilePath.length()) {
            // remove last / char.
            modTargetFilePath = targetFilePath.substring(0, index);
        } else {
            modTargetFilePath = targetFilePath;
        }

        boolean stat;
        // The array elements carry literal quotes; they only separate correctly if the command is
        // passed on as one command line rather than as separate arguments.
        command = new String[7];
        command[0] = "XCOPY";
        command[1] = "/O";
        command[2] = "/C";
        command[3] = "/Y";
        command[4] = "/Q";
        command[5] = "\"" + modSourceFilePath + "\"";
        command[6] = "\"" + modTargetFilePath + "\"";

        // cmdBuff rebuilds the same command only for the failure log, and it adds one extra space
        // before the target.
        StringBuffer cmdBuff = new StringBuffer(13);
        cmdBuff.append("XCOPY");
        cmdBuff.append(" /O");
        cmdBuff.append(" /C");
        cmdBuff.append(" /Y");
        cmdBuff.append(" /Q");
        cmdBuff.append(" \"");
        cmdBuff.append(modSourceFilePath);
        cmdBuff.append("\"");
        cmdBuff.append(" ");
        cmdBuff.append(" \"");
        cmdBuff.append(modTargetFilePath);
        cmdBuff.append("\"");

        stat = StreamGobbler.executeCommand(command);
        if (!stat) {
            logger
                    .error("copyFileForWindows - Command failed:\n"
                            + cmdBuff.toString());
        }
        return stat;
    }

    /**
     * Copy the given file on Unix.
     * 
     * @param sourceFile
     *            The File object representing the srouce file.
     * @param targetFile
     *            The File object representing the targetFile to be copied.
     * @return boolean representing the status of the copy, true if successful.
     */
    public static boolean copyFileForUnix(File sourceFile, File targetFile) {
        String[] command;
        command = new String[4];
        command[0] = "cp";
        // -p keeps the source's mode and timestamps; the target may be a directory, in which case
        // cp keeps the source file name.
        command[1] = "-p";
        command[2] = sourceFile.toString();
        command[3] = targetFile.toString();

        boolean stat = StreamGobbler.executeCommand(command);
        if (!stat) {
            StringBuffer msg = new StringBuffer(105);
            msg.append("copyFileForUnix - Command failed:\n");
            for (int i = 0; i < command.length; i++)
                msg.append(command[i]).append(' ');
            logger.error(msg.toString());
        }
        return stat;
    }

}
