/*
 * Entry point for the manager migration stage. Its static TASK_LIST runs ConfigWriterTask and then
 * DBUpgradeTask. runDriverSections first requires the file named by the system property
 * UPGRADE_TOOL_CON_FILE_PATH to be readable, and aborts otherwise. It then runs the tasks in
 * order, stopping early only when a task reports "Failed" and its isErrorWhenFailed returns true.
 * main builds the stage with MIGRATE_MANAGER_STAGE and the "Manager" bundle and calls runDriver.
 */
package com.galrotor.migration;

import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.BaseStage;
import com.galrotor.migration.common.Command;
import com.galrotor.migration.common.MigrationConstants;
import com.galrotor.migration.common.TaskStatus;
import com.galrotor.migration.utils.DisplayMessage;
import com.galrotor.migration.utils.FileUtility;

import java.util.ArrayList;

public class MigrateManager extends BaseStage {
    // list of tasks to be executed
    private static ArrayList<Command> TASK_LIST;

    // List of all server tasks to be executed
    static {
        TASK_LIST = new ArrayList<Command>();
        // Write configuration file
        TASK_LIST.add(new ConfigWriterTask());
        // Database table upgrade
        TASK_LIST.add(new DBUpgradeTask());
    }

    public MigrateManager(int stageNum) {
        super(stageNum, "Manager");
    }

    public MigrateManager(int stageNum, String resourceBundleName){
        super(stageNum, resourceBundleName);
    }

    protected void runDriverSections(String[] args) throws AbortException {

        DisplayMessage.printInfo(stageBundle.getString("ACMigUpgradeToolRunningMsg"));

        if ( !FileUtility.isFileReadable( System.getProperty( "UPGRADE_TOOL_CON_FILE_PATH" ) ) ) {
            DisplayMessage.printInfo( stageBundle.getString( "ACMigConfigFileReadErrorNoArg" ) );
            throw new AbortException();
        }

        // Execute tasks in list
        for (Command task : TASK_LIST) {
            TaskStatus status = task.execute();
            // A failed task whose isErrorWhenFailed is false does not stop the loop; the
            // completion message below prints after a break too.
            if( "Failed".equals( status._status ) && task.isErrorWhenFailed() ) 
            {
                break;
            }
        }

        DisplayMessage.printInfo(stageBundle.getString("ACMigUpgradeToolRunComplete"));

    }

    public static void main(String args[]) throws Exception {
        MigrateManager migrateManager = new MigrateManager(MigrationConstants.MIGRATE_MANAGER_STAGE);
        migrateManager.runDriver(args);
    }
}
