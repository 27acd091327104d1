/*
 * Read-only view over a management InstalledApplication: the getters pass calls on, getCategory
 * builds a new Category wrapper on each call, and DefaultComparator sorts these views by display
 * name.
 */
package com.galrotor.config;

import java.io.File;
import java.util.Comparator;

public class InstalledApplication {

	private com.galrotor.management.config.InstalledApplication newInstalledApplication;
	
	public InstalledApplication(com.galrotor.management.config.InstalledApplication newInstalledApplication) {
		this.newInstalledApplication = newInstalledApplication;
	}

	public String getApplicationName() { 
		return this.newInstalledApplication.getApplicationName();
	} 
	
	public String getDisplayName() { 
		return this.newInstalledApplication.getDisplayName();
	}
	
	public String getServerURL() { 
		return this.newInstalledApplication.getServerURL();
	}
	
	public File getApplicationHome() { 
		return this.newInstalledApplication.getApplicationHome();
	}
	
	public Category getCategory() { 
		return new Category(this.newInstalledApplication.getCategory());
	}
	 
	public static class DefaultComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			InstalledApplication app1 = (InstalledApplication) o1;
			InstalledApplication app2 = (InstalledApplication) o2;			                   
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". Arguments that
			// are not InstalledApplication objects fail the cast with ClassCastException.
			return app1.getDisplayName().compareTo(app2.getDisplayName());
		}    	
	}


}
