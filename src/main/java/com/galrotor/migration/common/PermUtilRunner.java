package com.galrotor.migration.common;

import com.galrotor.manager.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;

/**
 * This class attempts to get the permission of the source directory and apply them
 * to the destination directory.
 */

public class PermUtilRunner
{
    /**
     * Create an instance of MigLogger for this class
     */
    static MigLogger logger = (MigLogger)MigLogger.getLogger(PermUtilRunner.class);

    /** permutil binary */
    private static String permUtilBinary = "permutil";
	/**
	 * Saved-permissions file name; each run places it in its own private temporary directory.
	 */
	private static String PERMUTIL_PERMFILE = "savedpermissions";
    /** target home initialized by constructor */
    protected File targetHomeDir;
    /** permUtilFile, initialized in init() */
    protected File permUtilFile;
    /** permutil cmd property */
    protected String[] permUtilExecArgs;
    /** index of permutil action property */
    int getSetParamIdx;
    /** index of permutil file argument */
    int opFileParamIdx;
    /**
     * Constructor.
     * @param targetHome the target home directory.
     */
    public PermUtilRunner(File targetHome)
    {
        targetHomeDir = targetHome;
    }
    
    /**
     * Looks for the permutil utility in the bin directory.
     * @return true if the utility was found, false otherwise.
     */
    public boolean init()
    {
        File targetBinDir = null;
        String binDirSysProp = "BINDIR";
        String binDir = System.getProperty(binDirSysProp);
        if(binDir == null) {
            targetBinDir = new File(targetHomeDir, "bin");            
        }
        else {
            // BINDIR, when set, replaces targetHome/bin completely as the place to look for the
            // tool.
            targetBinDir = new File(FileUtil.sanitizeFileName(binDir));
        }
        permUtilFile = new File(targetBinDir, permUtilBinary);
        if(!permUtilFile.exists()) {
            logger.l7dlog(Level.DEBUG, "log.noPermUtilExec", null);
            logger.l7dlog(Level.ERROR, "log.triedToFindItHere",
                    new Object[] { permUtilFile.toString() }, null);
            permUtilFile = null;
            return false;
        }

        // permUtilExecArgs contains command, action, permfile, file
        permUtilExecArgs = new String[4];
        int permUtilExecArgsIdx = 0;
        permUtilExecArgs[permUtilExecArgsIdx++] = permUtilFile.toString();
        // The post-increment stores 1 here; slot 2 is left for the permfile that runPermUtil sets
        // on each run, which leaves opFileParamIdx at 3.
        getSetParamIdx = permUtilExecArgsIdx++;
        permUtilExecArgsIdx++;
        opFileParamIdx = permUtilExecArgsIdx;
        return true;
    }
    
    /**
     * Runs the permutil utility in this class
     */
    public boolean runPermUtil(File sourceFile, File targetFile)
    {
        boolean stat = true;
        File permDir = null;
        File permFile = null;
        if(permUtilFile == null) {
            logger.l7dlog(Level.ERROR, "log.noRunInitFailed", null);
            stat = false;
        }
        else if (sourceFile == null || targetFile == null) {
            stat = false;
        }
        try {
            if(stat) {
                permDir = Files.createTempDirectory("permutil").toFile();
                permFile = new File(permDir, PERMUTIL_PERMFILE);
                permUtilExecArgs[getSetParamIdx + 1] = permFile.toString();
                // The "-g" step saves the source's permissions into the saved file, and the "-s"
                // step applies them to the target. The set step runs only if the get step
                // succeeded.
                permUtilExecArgs[getSetParamIdx] = "-g";
                permUtilExecArgs[opFileParamIdx] = sourceFile.toString();
                stat = StreamGobbler.executeCommand(permUtilExecArgs);
            }
            if(stat) {
                permUtilExecArgs[getSetParamIdx] = "-s";
                permUtilExecArgs[opFileParamIdx] = targetFile.toString();
                stat = StreamGobbler.executeCommand(permUtilExecArgs);
            }
        }
        catch (Exception e) {
            logger.error(e, e);
            stat = false;
        }
        finally {
            try {
                // The saved file is removed on every path, even after a failure, so the next call
                // never reads permissions left from an earlier source.
                if (permFile != null) {
                    permFile.delete();
                }
                if (permDir != null) {
                    permDir.delete();
                }
            }
            catch (Exception e) {}
        }
        return stat;
    }
    
}
