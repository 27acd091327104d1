/*
 * Runnable that reads Link connection settings from configuration and hands each configured Link
 * URL, with its credential user and datasource, to LinkSyncService.access$200. Campaign is handled
 * first, once for each child category of its partitions category, using paths that include the
 * partition name. Journey follows with one fixed set of paths. Each application is processed only
 * when it is registered. Any exception is logged and printed but not rethrown, so the run returns
 * normally and any remaining work is skipped.
 */
package com.galrotor.manager.tools.count;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ICategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class LinkSyncServiceClosure
  implements Runnable
{
  /**
   * Owning service; every configuration read, log call and Link usage call below goes through it.
   */
  final LinkSyncService linkSyncService;
  
  LinkSyncServiceClosure(LinkSyncService linkSyncService)
  {
    this.linkSyncService = linkSyncService;
  }
  
  public void run()
  {
    LinkSyncService.access$000().debug("Started processing link license consumptions");
    try
    {
      String campLinkBaseUrl = "";
      String credHolder = "";
      String credDatasource = "";
      
      if (ConfigurationManager.getInstance().isApplicationRegistered("Campaign"))
      {
        // Each child of the partitions category is one Campaign partition, and its name is spliced
        // into the per-partition configuration paths below.
        Collection<Category> partitionCat = this.linkSyncService.getApplicationCategory("Affinium|Campaign|partitions", Integer.MAX_VALUE).getChildCategories();
        
        List<Integer> partitionIds = new ArrayList(partitionCat.size());
        for (ICategory cat : partitionCat)
        {
          LinkSyncService.access$000().info("Processing Link licenses for Partition : " + cat.getName());
          // For a partition named partition1 the path read is
          // Affinium|Campaign|partitions|partition1|Link|LinkConnectionURL.
          campLinkBaseUrl = LinkSyncService.access$100(this.linkSyncService, "Affinium|Campaign|partitions|" + cat.getName() + "|" + "Link" + "|" + "LinkConnectionURL");
          
          // StringUtils.isEmpty is true for null and for an empty string, so partitions without a
          // Link URL are skipped and their credentials are never read.
          if (!StringUtils.isEmpty(campLinkBaseUrl))
          {
            LinkSyncService.access$000().info("Link URL configured in Campaign is : " + campLinkBaseUrl);
            
            credHolder = LinkSyncService.access$100(this.linkSyncService, "Affinium|Campaign|partitions|" + cat.getName() + "|" + "Link" + "|" + "AsmUserForLinkCredentials");
            
            credDatasource = LinkSyncService.access$100(this.linkSyncService, "Affinium|Campaign|partitions|" + cat.getName() + "|" + "Link" + "|" + "DatasourceWithLinkCredentials");
            
            LinkSyncService.access$200(this.linkSyncService, campLinkBaseUrl, credHolder, credDatasource);
          }
        }
      }
      // Checked independently of Campaign, so both applications can contribute calls in one run;
      // the shared credHolder and credDatasource variables are simply overwritten.
      if (ConfigurationManager.getInstance().isApplicationRegistered("Journey"))
      {
        String journeyLinkURL = LinkSyncService.access$100(this.linkSyncService, "Affinium|Journey|Link_Configurations|Link_URL");
        if (!StringUtils.isEmpty(journeyLinkURL)) {
          LinkSyncService.access$000().info("Link URL configured in Journey is : " + journeyLinkURL);
          
          credHolder = LinkSyncService.access$100(this.linkSyncService, "Affinium|Journey|Link_Configurations|Link_Data_Source_User");
          
          credDatasource = LinkSyncService.access$100(this.linkSyncService, "Affinium|Journey|Link_Configurations|Link_Data_Source_Name");
          
          LinkSyncService.access$200(this.linkSyncService, journeyLinkURL, credHolder, credDatasource);
        }
      }
    }
    catch (Exception e)
    {
      // A failure in any partition ends the whole run here; later partitions and Journey are not
      // processed in that run.
      LinkSyncService.access$000().error("LINK_CONNECTOR : Error fetching HCL_LINK connection usage.");
      e.printStackTrace();
    }
  }
}
