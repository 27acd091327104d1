/*
 * Supplies the configuration master for local use: whatever interface or URL is requested, it
 * returns the instance registered under "Affinium".
 */
package com.galrotor.management.configuration.local;

import com.galrotor.management.common.util.IImplFactory;

import java.net.URL;

public class ConfigMasterImplFactory implements IImplFactory {

    /* (non-Javadoc)
     * @see com.galrotor.management.common.util.IImplFactory#getImplInstance(java.lang.Class, java.net.URL)
     */
	@Override
	public Object getImplInstance(Class intf, URL url) {
		return ConfigMaster.getInstance("Affinium");
	}

}
