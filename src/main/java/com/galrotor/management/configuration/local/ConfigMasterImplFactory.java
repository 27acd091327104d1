package com.galrotor.management.configuration.local;

import com.galrotor.management.ManagementApp;
import com.galrotor.management.common.util.IImplFactory;

import java.net.URL;

public class ConfigMasterImplFactory implements IImplFactory {

    /* (non-Javadoc)
     * @see com.galrotor.management.common.util.IImplFactory#getImplInstance(java.lang.Class, java.net.URL)
     */
	@Override
	public Object getImplInstance(Class intf, URL url) {
		// The interface and URL are ignored; every request returns the same named master,
		// which is loaded from the platform home's conf/uasm.conf when this process has none yet.
		ConfigMaster master = ConfigMaster.getInstance("Affinium");
		if (master == null) {
			try {
				master = (ConfigMaster) ConfigMasterLoader.loadConfigMaster(ManagementApp.getInstance().getApplicationHome());
			} catch (Exception e) {
				throw new IllegalStateException("Cannot load the configuration master: " + e.getMessage(), e);
			}
		}
		return master;
	}

}
