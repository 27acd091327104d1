/*
 * Copies the Campaign navigation server URL from the configuration into the listener's config.xml.
 * main configures Log4J and loads the context, then calls modifyCampaignNavigationURL. That method
 * reads the StringProperty at Affinium|Campaign|navigation|serverURL and replaces the placeholder
 * text CampaignURL in the file with that value. It then writes the file back as UTF-8.
 */
package com.galrotor.manager.tools.docker;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.tools.AbstractCliTools;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ModifyCampaignURLInConfigFileMain {

	public static void main(String[] args) {
		// The status is 0 only when the file was written.
		boolean done = false;
		try {
			AbstractCliTools.configureLog4J();
			AbstractCliTools.loadContext();
			done = new ModifyCampaignURLInConfigFileMain().modifyCampaignNavigationURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(done ? 0 : 1);
	}
	private boolean modifyCampaignNavigationURL() {
		try{
			IConfigurationManager configurationManager = ConfigurationManager.getInstance();
			String campaignNavigation_path = "Affinium|Campaign|navigation|serverURL";
			ConfigurationElement element = configurationManager.getElementByPath(campaignNavigation_path);
			System.out.println("ModifyCampaignURLInConfigFileMain.modifyCampaignNavigationURL()"+element);
			// When the entry is missing or not a StringProperty, the file is left untouched and the
			// run fails.
			if(element instanceof StringProperty){
				StringProperty  property = (StringProperty)element;
				String value = property.getString_value();
				System.out.println("ModifyCampaignURLInConfigFileMain.modifyCampaignNavigationURL()"+value);
				// The path is fixed. A missing or unreadable file throws an IOException, which is
				// printed and returns false.
				Path path = Paths.get("/docker/source/unica/listener/conf/config.xml");
				Charset charset = StandardCharsets.UTF_8;
				String content = new String(Files.readAllBytes(path), charset);
				// Every occurrence of the placeholder is replaced, so after one successful run the
				// file holds the URL and a second run finds nothing left to replace.
				content = content.replaceAll("CampaignURL", value);
				// The whole content is written back over the same file, encoded as UTF-8.
				Files.write(path, content.getBytes(charset));
				System.out.println("ModifyCampaignURLInConfigFileMain.modifyCampaignNavigationURL() CampaignURL url replace complete");
				return true;
			}
			System.err.println("No database entry for the path ["+campaignNavigation_path+"]!");

		} catch (ConfigurationElementException | AMSCheckedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
