/*
 * Turns an HTTP GET or POST into an event for the shared EventManager and reports the outcome as a
 * small JSON body. process reads event_type and partition_id, builds an event through
 * createEventObject, dispatches it synchronously, and serializes only the first listener's Result.
 * An unrecognized event type causes no dispatch, and parse or write failures are only logged,
 * leaving the response body empty.
 */
package com.galrotor.manager.common.event.web;

import com.galrotor.manager.common.event.Event;
import com.galrotor.manager.common.event.EventManager;
import com.galrotor.manager.common.event.Result;
import com.galrotor.manager.common.event.security.RolesPermissionEvent;
import com.galrotor.manager.exceptions.DbAccessException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * <code>EventListener</code> is a publicly accessible <code>Servlet</code>
 * which will accept HTTP requests and translate those requests to the actual
 * calls to the <code>EventManager</code> to dispatch appropriate events.
 */
public class EventListener extends HttpServlet {
	
	/* Request parameters */
	public static final String EVENT_TYPE_PARAM = "event_type";
	public static final String PARTITION_ID_PARAM = "partition_id";
	public static final String TIME_RANGE_START_PARAM = "start_time";
	public static final String TIME_RANGE_END_PARAM = "end_time";
	
	/**
	 * The only event_type value that createEventObject maps to an event; any other value,
	 * including a missing parameter, yields null and no dispatch.
	 */
	public static final String AUTH_UPDATE_EVENT_TYPE = "AuthUpdate";
	
	public static final String UPDATES_LISTENER_URL_ATTRIB = "updateListenerUrl"; 
	
	public static final String UPDATE_LISTENER_APP_RELATIVE_URL = "servlet/MgrUpdateListener"; 

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
		
		process(req, resp);
		
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{

		process(req, resp);
		
	}
	
	/**
	 * Dispatches the event described by the request parameters and writes
	 * the outcome of the first listener as a JSON response.
	 */
	public void process(HttpServletRequest req, HttpServletResponse resp){

		LOG.trace("EventListener process begin...");
		
		String eventType = req.getParameter(EVENT_TYPE_PARAM);
		String partitionIdStr = req.getParameter(PARTITION_ID_PARAM);
		
		LOG.info("Event received - type : [" + eventType + "]" + ", partition id : [" + partitionIdStr + "]");
		
		PrintWriter out = null;
		try {
			// A missing or non-numeric partition_id throws NumberFormatException here, before the
			// writer is obtained, so the client receives an empty body.
			long partitionId = Long.parseLong(partitionIdStr);

			Event ev = createEventObject(eventType, partitionId);
			List<Result> results = null;
			if(ev != null){
				EventManager evMgr = EventManager.getInstance();
				results = evMgr.dispatchEvent(ev);
			}
			
			// These defaults describe the no-listener case: an unknown type or an event class with
			// no registered listener answers handled false, success true and an empty message.
			boolean handled = false;
			boolean success = true;
			String msg = "";
			if(results != null && results.size() > 0){
				// When several listeners are registered for the event class, only the first in
				// registration order reaches the client; the other results are dropped.
				Result res = results.get(0);
				handled = true;
				success = res.isSuccess();
				msg = res.getMessage();
			}
			
			out = resp.getWriter();
			
			// Every value is written as a quoted string, for example {"handled":"true",
			// "success":"false", "message":"denied"}; the message is HTML-escaped rather than
			// JSON-escaped.
			String response = new StringBuilder("{").append("\"handled\":").append("\"").append(handled).append("\"").append(", \"success\":")
							  .append("\"").append(success).append("\"").append(", \"message\":").append("\"").append(StringEscapeUtils.escapeHtml(msg))
							  .append("\"").append("}")
							  .toString();
			
			LOG.info("Sending response : [ " + response + " ]");
			
			out.write(response);
			out.flush();
			
			LOG.info("EventListener response sent...");
		}catch(NumberFormatException nfe){
			LOG.error("Unable to parse numeric parameters from : [" + req.getRequestURL() + "]", nfe);
		}catch(DbAccessException dbae){
			LOG.error("Unable to continue data processing for the event : [" + req.getRequestURL() + "]", dbae);
		}catch(IOException ioe){
			LOG.error("Unable to write response for : [" + req.getRequestURL() + "]", ioe);
		}finally{
			// The writer is closed even when writing failed; out is still null if parsing failed
			// earlier, so nothing is closed then.
			if(out != null)
				out.close();
			
			LOG.trace("EventListener process end...");
		}

		
	}
	
	/**
	 * 
	 * @param eventType
	 * @param partitionId
	 * @return
	 * @throws DbAccessException
	 */
	private Event createEventObject(String eventType, long partitionId) throws DbAccessException{
		Event result = null;
		
		if(AUTH_UPDATE_EVENT_TYPE.equals(eventType)){
			result = new RolesPermissionEvent(partitionId);
		}

		return result;
	}
	
	private static final Logger LOG  = Logger.getLogger(EventListener.class);
}
