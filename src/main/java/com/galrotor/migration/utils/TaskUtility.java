/*
 * Reports that a task run should stop only when the status is exactly "Failed", case-sensitive,
 * and the command treats failure as an error.
 */
package com.galrotor.migration.utils;

import com.galrotor.migration.common.Command;
import com.galrotor.migration.common.TaskStatus;

public class TaskUtility {
	public static boolean isExit(TaskStatus taskStatus, Command task) {
		String status = taskStatus._status;
		
		if ("Failed".equals(status) && task.isErrorWhenFailed())
			return true;
			
		return false;
	}
}
