package com.galrotor.management.server.datafiltering.servlet;

import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.server.datafiltering.DataFilteringApi;
import com.galrotor.management.server.servlet.MethodInvoker;

import org.apache.log4j.Logger;

/**
 * Servlet for data filtering API invocations.
 * Invocations are delegated to a single {@link DataFilteringApi}
 * instance held by the servlet.
 * @see {@link MethodInvoker} 
 * 
 */
public class DataFilteringApiServlet extends MethodInvoker {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(DataFilteringApiServlet.class.getName());

	/**
	 * One instance is shared by all requests this servlet handles, so the implementor must
	 * tolerate concurrent calls.
	 */
	DataFilteringApi dataFilteringApi = new DataFilteringApi();
	
	public DataFilteringApiServlet() throws AMSIOException {		
	}

	@Override
	protected Object getMethodImplementor() {
		// MethodInvoker dispatches calls to the object returned here.
		return dataFilteringApi;
	}
}
