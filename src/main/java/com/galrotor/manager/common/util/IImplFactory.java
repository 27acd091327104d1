package com.galrotor.manager.common.util;

import java.net.URL;

/**
 * The interface that factory classes used by the <code>ImplFactory</code>
 * should implement.
 * <p>Notes: This interface is for use only by the ImplFactory.  It should not be exposed
 * as an API.
 *
 */
public interface IImplFactory
{
	/**
	 * Get an instance of some implementation class for some known interface.
	 * @param intf the known interface.
	 * @param url the URL passed on to the factory.
	 * @return an instance of a class that implements the known interface, intf.
	 */
	public Object getImplInstance(Class<?> intf, URL url);
}
