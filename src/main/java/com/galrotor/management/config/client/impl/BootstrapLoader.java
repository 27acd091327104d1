/*
 * Reads the local configuration stored under a home directory and wraps it as a
 * LocalConfiguration, which getLocalConfiguration returns once the constructor has finished. A
 * file reader and a file writer for that directory feed a ConfigurationManager. The manager is
 * closed before the constructor returns, whether loading succeeded or threw.
 */
package com.galrotor.management.config.client.impl;

import com.galrotor.management.config.ConfigurationManager;
import com.galrotor.management.config.persistence.ConfigurationFileReader;
import com.galrotor.management.config.persistence.ConfigurationFileWriter;
import com.galrotor.management.config.persistence.ConfigurationReader;
import com.galrotor.management.config.persistence.ConfigurationWriter;

import java.io.File;

public class BootstrapLoader {

	private LocalConfiguration localConfiguration;

	public BootstrapLoader(final File homeDir) {

		ConfigurationManager mgr = null;
		try {
			ConfigurationReader configurationReader;
			ConfigurationWriter configurationWriter;
			configurationReader = new ConfigurationFileReader(homeDir, true);
			configurationWriter = new ConfigurationFileWriter(homeDir, true);
			mgr = new ConfigurationManager(configurationReader, configurationWriter);
			// The configuration named by the empty string is the one wrapped. If the read throws,
			// the field stays unset and the exception leaves the constructor.
			localConfiguration = new LocalConfiguration(mgr.getConfiguration(""));

		} finally {
			// The null check covers a failure that happens before the manager exists, for example
			// when the reader or writer constructor throws.
			if(mgr != null) {
				mgr.close();
			}
		}


	}

	public LocalConfiguration getLocalConfiguration() {
		return localConfiguration;
	}
}
