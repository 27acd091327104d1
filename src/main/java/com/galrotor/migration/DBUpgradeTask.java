/*
 * Runs the database part of the manager upgrade. execute loads ConfigReader and then calls
 * upgradeDatabase, which needs that reader to be set. upgradeDatabase copies the upgrade SQL
 * script, from the section marked with the source version onward, into a temporary file, and
 * records that file in ConfigReader. It then builds the argument list for the migration script by
 * database type and runs it through StreamGobbler.executeCommand. The result of that run gives the
 * task its "Success" or "Failed" status. A missing section or an unknown database type aborts
 * instead.
 */
package com.galrotor.migration;

import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.AbstractCommand;
import com.galrotor.migration.common.ErrorContainer;
import com.galrotor.migration.common.MigrationConstants;
import com.galrotor.migration.common.Prompter;
import com.galrotor.migration.common.StreamGobbler;
import com.galrotor.migration.common.TaskStatus;
import com.galrotor.migration.common.WrapperBundle;
import com.galrotor.migration.utils.DisplayMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ResourceBundle;

public class DBUpgradeTask extends AbstractCommand {
	
	private Prompter prompter = null;

    private ErrorContainer errorCan = null;
    
    private ConfigReader configReader = null;
    
    /**
     * Prompts use the "Common" and "Manager" bundles; the error container is the shared one
     * returned by ErrorContainer.
     */
    public DBUpgradeTask() {
    	prompter = new Prompter(new WrapperBundle("Common", "Manager"));
    	errorCan = ErrorContainer.getErrorContainer();
    }

	public TaskStatus execute() throws AbortException {
		configReader = ConfigReader.getInstance();
		boolean status = false;
        String stat = "Success";

        TaskStatus taskStatus = new TaskStatus();
        taskStatus._stageID = MigrationConstants.MIGRATE_MANAGER_STAGE;
        taskStatus._taskID = getID();

        DisplayMessage.printInfo(ResourceBundle.getBundle("Manager").getString("ACMigDBUpgradeTask"));

        status = upgradeDatabase();

        if (status == false) {
            stat = "Failed";
        }
        taskStatus._status = stat;

        return taskStatus;
	}

	public int getID() {
		return MigrationConstants.RUN_SQL_SCRIPT_TASK;
	}
	
	/**
	 * Aborts when the trimmed script or the command arguments cannot be made; any other failure is
	 * left to StreamGobbler's result.
	 */
	public boolean upgradeDatabase() throws AbortException {

        boolean status = true;
        String[] cmdArgs = null;

		// A null result means no version marker matched or the script could not be read or copied.
		String scriptFile = trimSQLFile(configReader.getPropertyAsString(MigXmlConstants.DB_UPGRADE_SCRIPT_PATH));
		if(scriptFile == null) {
			throw new AbortException("Unable to find target version upgrade SQL");
		}
        configReader.setTrimmedScript(scriptFile);
        // If the argument build aborts, the exception is passed on and the run stops.
        cmdArgs = getCommandArgs(scriptFile);
        // The command's boolean result is returned as is and becomes the task status.
        status = StreamGobbler.executeCommand(cmdArgs);

        return status;
    }
	
	private String[] getCommandArgs(String trimmedSQLScript) throws AbortException {

        ConfigReader configReader;
        
        try {
            configReader = ConfigReader.getInstance();
        }
        catch (AbortException ae)
        {
            return null;
        }
        
        // Compared without case below; a null type throws when the first comparison is made.
        String sysDBType = configReader.getPropertyAsString(MigXmlConstants.SYS_DB_TYPE);

        String[] commandArgs;
        
        // retrieve the commands args: sa password, server, catalog, user and password
        int index = 0;

        // "sa" password: if does not exist, will prompt user
        String password = configReader.getPropertyAsString(MigXmlConstants.PASSWORD);
        // An empty stored password is treated like a missing one, and the user is prompted.
        if((password == null) || (password.equalsIgnoreCase("")))
        {
            prompter.userMsg("");
            password = prompter.promptForString("passwordPrompt", null, null);
          if (password == null || password.equals("")) { // encode an empty password
            String quote = "\"";
            password = quote;
            password += quote;  }

            // The prompter's aborted flag is handed to the error container after the password has
            // been set.
            errorCan.checkAbortStatus(prompter.getPromptAborted());
        }

        // Argument order per database type: sqlserver takes script, server, catalog, user,
        // password, SQL file; db2 takes script, catalog, user, password, SQL file; oracle takes
        // script, server, user, password, SQL file.
        // mariadb takes the same arguments as sqlserver.
        if(sysDBType.equalsIgnoreCase("sqlserver") || sysDBType.equalsIgnoreCase("mariadb"))
        {
            int commandArgsNum = 5;
            // Six slots for sqlserver and mariadb: script, server, catalog, user, password and the
            // trimmed SQL file.
            commandArgs = new String[commandArgsNum + 1];
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.MIGRATION_SCRIPT_PATH);
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.SERVER);
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.CATALOG);
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.USERNAME);
            commandArgs[index++] = password;
            commandArgs[index++] = trimmedSQLScript;
        } else if(sysDBType.equalsIgnoreCase("db2"))
        {
            int commandArgsNum = 4;
            // Five slots: the server is left out for db2.
            commandArgs = new String[commandArgsNum + 1];
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.MIGRATION_SCRIPT_PATH);
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.CATALOG);
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.USERNAME);
            commandArgs[index++] = password;
            commandArgs[index++] = trimmedSQLScript;
        } else if(sysDBType.equalsIgnoreCase("oracle"))
        {
            int commandArgsNum = 4;
            // Five slots: the catalog is left out for oracle.
            commandArgs = new String[commandArgsNum + 1];
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.MIGRATION_SCRIPT_PATH);
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.SERVER);
            commandArgs[index++] = configReader.getPropertyAsString(MigXmlConstants.USERNAME);
            commandArgs[index++] = password;
            commandArgs[index++] = trimmedSQLScript;
        } else
        {
            // Any other database type throws, and upgradeDatabase passes this on.
            throw new AbortException();
        }
 
        return commandArgs;
	}
	
	/**
	 * Copies the lines that follow the first marker line containing the source version, and keeps
	 * copying through every later section. For markers "--8.0--", "--8.5--" with "A" and "B" after
	 * them, source "8.5" copies only B, and source "8.0" copies A and B. Marker lines are lines
	 * that both start and end with "--". Returns the temp file path, or null if no marker matched
	 * or an IOException occurred.
	 */
	private String trimSQLFile(String scriptName){
		//Trim script temporarily to run specific DB upgrade portion
		boolean skip = true;
		String retFileName = null;
		String startVersion = configReader.getPropertyAsString(MigXmlConstants.SOURCE_VERSION);
		
		try  
		{ 
			File tempFile = File.createTempFile("upgrade", ".sql");
			BufferedReader in = new BufferedReader(new FileReader(scriptName)); 
			BufferedWriter out = new BufferedWriter(new FileWriter(tempFile));       
			String str;      
			while ((str = in.readLine()) != null) {         
				// Once a matching marker is seen, skip stays false for the rest of the file.
				if(str.startsWith("--") && str.endsWith("--") && str.contains(startVersion)){
					skip = false;
				}
				else if(str.startsWith("--") && str.endsWith("--")){
					// version marker lines are never copied
				}
				else {
					if(!skip) {
						out.write(str+"\n");
					}
				}
			}		        
			in.close(); 
			out.close(); 
			
			// The temp file exists even when nothing matched, but its path is returned only after
			// a match.
			if(!skip) {
				retFileName = tempFile.getPath();
			}
		}
		catch (IOException e)
		{ 
		}
		return retFileName;
	}
}
