/*
 * Carries a task's stage ID, task ID and status, and renders them as an XML-like text fragment.
 */
package com.galrotor.migration.common;

import java.util.Date;

public class TaskStatus {

	public int _stageID = 0;
	public int _taskID = 0;
	public String _status = null;
	public int _isRepeatRun = 0;
	Date _lastRunDateTime = null;

	public TaskStatus(int stageID, int taskID, String status) {
		_stageID = stageID;
		_taskID = taskID;
		_status = status;
	}

	public TaskStatus() {
	}
		
	/**
	 * Zero IDs and a null status count as unset and are written as empty elements. For example,
	 * stage 0, task 5 and status null give <StageID />, <TaskID>5</TaskID> and <Status />.
	 */
	public String toString() {

		StringBuffer strBuf = new StringBuffer();

		strBuf.append("\n");
		strBuf.append("<TaskStaus>");
		strBuf.append("\n");

		strBuf.append("\t");
		if (_stageID != 0) 
			strBuf.append("<StageID>").append(_stageID).append("</StageID>");
		else	
			strBuf.append("<StageID />");

		strBuf.append("\n");
		strBuf.append("\t");
		if (_taskID != 0) 
			strBuf.append("<TaskID>").append(_taskID).append("</TaskID>");
		else	
			strBuf.append("<TaskID />");

		strBuf.append("\n");
		strBuf.append("\t");
		if (_status != null) 
			strBuf.append("<Status>").append(_status).append("</Status>");
		else	
			strBuf.append("<Status />");

		strBuf.append("\n");
		strBuf.append("</TaskStaus>");

		return strBuf.toString();

	}

}
