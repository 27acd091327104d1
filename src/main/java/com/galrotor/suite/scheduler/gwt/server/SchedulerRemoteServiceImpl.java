/*
 * GWT RPC servlet that answers three client calls with no shared state: it returns a fixed
 * two-name list, echoes a non-empty submission with the server time and container info, and checks
 * a job name and Quartz cron expression without storing anything.
 */
package com.galrotor.suite.scheduler.gwt.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.galrotor.suite.scheduler.gwt.client.SchedulerRemoteService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;

public class SchedulerRemoteServiceImpl extends RemoteServiceServlet 
		implements SchedulerRemoteService 
{
	public List getAllNames() 
	{
		List names = new ArrayList();

		names.add("Unica");
		names.add("Technologies");

		return names;
	}

	public String displayResponse(String req){
		// An empty request is rejected here, while a null request throws NullPointerException from
		// length().
		if(req.length() < 1) {
			throw new IllegalArgumentException(
		          "Blank submissions from the client are invalid.");
		}

		StringBuffer buf = new StringBuffer("Your submission: ");

		Date   date   = new Date();
		String server = getServletContext().getServerInfo();

		// Echo the submission back with the server time and server info
		buf.append(req);
		buf.append("\n");
		buf.append("Server response: ");
		buf.append(date.toString());
		buf.append("\n");
		buf.append(server);

		return buf.toString();
	}

	// API Methods
	public Boolean createSchedule(String jobName, String groupId, String cronExpression) throws Exception {
		boolean status = true;
		// Only the exact empty string fails; null or whitespace-only names pass.
		if("".equals(jobName)) {
			throw new Exception("Job Name is Required.");
		}

		// Validate the cron string by parsing it
		try {
			// The parsed object is discarded; building it only raises ParseException for bad
			// syntax.
			new CronExpression(cronExpression);
		} catch(ParseException e) {
			throw new Exception("Invalid Cron Expression " + cronExpression);
		}

		// Nothing changes status, so every call reaching here returns true.
		return status;
	}

}
