/*
 * Loads a classpath XML template of preassembled dashboards and turns each child of the root into
 * a DashboardDTO with its PortletDTO list, keeping a dashboard only if at least one product id in
 * its semicolon-separated products text is installed. A product counts as installed when
 * VersionRegistrar reports a non-empty version for the ApplicationEnum matching its id.
 * filterDashboard is meant to run on a parsed dashboard afterwards and drops system portlets whose
 * backing system portlet is missing, disabled or belongs to an uninstalled application. Display
 * names and descriptions are resolved through I18nUtility against the preassembled dashboard
 * resource bundle.
 */
package com.galrotor.platform.dashboard.template;

import com.galrotor.dashboard.DashboardManager;
import com.galrotor.dashboard.DashboardManagerImpl;
import com.galrotor.dashboard.datamodel.DashboardPortlet;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.support.VersionRegistrar;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.platform.dashboard.dto.DashboardDTO;
import com.galrotor.platform.dashboard.dto.PortletDTO;
import com.galrotor.platform.dashboard.util.DashboardConstants;
import com.galrotor.platform.dashboard.util.DashboardViewHelper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The class reads the dashboard template file and builds the dashboards with their portlets.
 *
 */
public class DashboardTemplateParser {
   private static Logger logger = Logger.getLogger(DashboardTemplateParser.class);
   
   /**
    * Parses the template file 
    *
    */
   public static List<DashboardDTO> parseDashboardTemplateConfiguration(){
      String fileName = null;
      // Raw list that is returned as List<DashboardDTO>; dashboards are appended one by one, so an
      // exception part way through still returns the ones finished before it.
      List dtoList = new ArrayList();
      ConfigurationManager.getInstance();
      fileName = "/com/galrotor/platform/dashboard/template/Dashboard_Templates.xml";
      String confFile = fileName;
      logger.info("Configuration Path:" + confFile);
      DashboardDTO dashboardDto=null;
      if (logger.isDebugEnabled()) {
         logger.debug("Loading template file using path {" + confFile + "}");
     }
     SAXBuilder builder = new SAXBuilder();   
   
      try {
         // The leading slash makes the path absolute from the classpath root rather than relative
         // to this class's package.
         InputStream in = DashboardTemplateParser.class.getResourceAsStream(confFile);
         
         logger.info("inputstream:"+in);
         Document doc = builder.build(in);
         logger.info("doc:"+doc);
         Element root = doc.getRootElement();
         // Every child of the root element is handled as one dashboard definition, whatever its
         // tag name.
         List children = root.getChildren();         
         logger.info("Number of dashboards:"+children.size());
         Iterator iterator = children.iterator();
         while (iterator.hasNext()) {
            dashboardDto = new DashboardDTO();
            Element element = (Element) iterator.next();
            String dispName=I18nUtility.createMsg(element.getChildText("displayName"), "resourcebundles.com.unica.dashboard.preassembleddashboard");
            dashboardDto.setDisplayName(dispName);
            String name=element.getChildText("name");
            dashboardDto.setName(name);                        
            String desc=I18nUtility.createMsg(element.getChildText("description"), "resourcebundles.com.unica.dashboard.preassembleddashboard");               
            dashboardDto.setDescription(desc);               
            String layout=element.getChildText("layout");
            dashboardDto.setPortletLayoutDetails(layout);                        
            String userLayout=element.getChildText("allowUserLayout");
            // parseInt throws on a missing or non-numeric allowUserLayout, and the catch below
            // then ends parsing of every later dashboard too.
            dashboardDto.setUserLayout(Integer.parseInt(userLayout));
            
            String products = element.getChildText("products");
            
            logger.info("name:"+element.getChildText("displayName"));
            logger.info("Child text:"+products);
            // A dashboard with no products element is skipped, because isAnyProductInstalled
            // returns false for null; for "3;7" it is kept if either product 3 or 7 has a
            // registered version.
            boolean isAnyProductInstalled = isAnyProductInstalled(products);
            if(!isAnyProductInstalled)
               continue;
            if(products!= null)
            {
               // Names for every listed id are stored, not only for the installed ones.
               List<String> productList = getInstalledProductnames(products);
               dashboardDto.setProductNames(productList); 
            }
            
            List portlets = element.getChildren("portlets");
            
            Iterator portletsitr= portlets.iterator();
            Element portletEle;
            while(portletsitr.hasNext()){ 
                portletEle=(Element)portletsitr.next();
                List portlet = portletEle.getChildren("portlet");                  
                List<PortletDTO> portletsList = new ArrayList<PortletDTO>();
                // The empty list is attached before it is filled, so portlets added to it below
                // become part of the dashboard through that shared reference.
                dashboardDto.setPortletList(portletsList);
                Iterator portletItr= portlet.iterator();
                while(portletItr.hasNext()){
                   Element port=(Element)portletItr.next();
                   PortletDTO portletDto=new PortletDTO();
                   
                   String type = null;
                   Attribute attribute = port.getAttribute("type");
                   // A portlet element without a type attribute throws here, which aborts the rest
                   // of the file.
                   type = attribute.getValue();
                   // Type values are compared ignoring case, so "System" and "SYSTEM" both match.
                   if(type!=null && type.equalsIgnoreCase("system")){
                      
                      String systemPortletRef = port.getChildText("name");
                      
                    
                      // The portlet name doubles as the reference used later by filterDashboard to
                      // look up the real system portlet.
                      portletDto.setSystemPortletRef(systemPortletRef);
                      // system portlet
                      portletDto.setPortletType(DashboardConstants.PORTLET_TYPE_SYSTME_CONFIGURED);
                      name = port.getChildText("name");
                      String desc1=I18nUtility.createMsg(port.getChildText("description"), "resourcebundles.com.unica.dashboard.preassembleddashboard");   
                      portletDto.setDescription(desc1);
                      portletDto.setName(name);                     
                      String displayName=I18nUtility.createMsg(port.getChildText("displayName"), "resourcebundles.com.unica.dashboard.preassembleddashboard");
                      portletDto.setDisplayName(displayName);
                   }
                   else if(type!=null && type.equalsIgnoreCase("coremetrics")){
                      // coremetrics portlet
                      portletDto.setPortletType(DashboardConstants.PORTLET_TYPE_CORREMETRICS);         
                      name = port.getChildText("name");
                      String dispName1=I18nUtility.createMsg(port.getChildText("displayName"), "resourcebundles.com.unica.dashboard.preassembleddashboard");
                      portletDto.setDisplayName(dispName1);
                      String desc1=I18nUtility.createMsg(port.getChildText("description"), "resourcebundles.com.unica.dashboard.preassembleddashboard");
                      String url=port.getChildText("url");
                      String encodedUrl = URLEncoder.encode(url, "UTF-8");
                      portletDto.setSourceUrl(encodedUrl);
                      portletDto.setDescription(desc1);      
                      portletDto.setName(name);
                   }
                   else if(type!=null && type.equalsIgnoreCase("url")){
                      name = port.getChildText("name");
                      String desc1=I18nUtility.createMsg(port.getChildText("description"), "resourcebundles.com.unica.dashboard.preassembleddashboard");
                      String url=port.getChildText("url");
                      // Hidden parameters are stored exactly as written, without the encoding
                      // applied to the URL.
                      String hiddenVariables=port.getChildText("hiddenParameters");
                      String encodedUrl = URLEncoder.encode(url, "UTF-8");
                      portletDto.setSourceUrl(encodedUrl);
                      String dispName1=I18nUtility.createMsg(port.getChildText("displayName"), "resourcebundles.com.unica.dashboard.preassembleddashboard");
                      portletDto.setDisplayName(dispName1);
                      portletDto.setDescription(desc1);    
                      portletDto.setName(name);
                      portletDto.setHiddenVariables(hiddenVariables);      
                      // url portlet
                      portletDto.setPortletType(DashboardConstants.PORTLET_TYPE_IFRAME);
                   }                  
                   // A portlet whose type matches none of the three cases is still added, carrying
                   // only the defaults of a new PortletDTO.
                   portletsList.add(portletDto); 
                }
            }   
            dtoList.add(dashboardDto);
            }
         }catch(Exception e){
            logger.error("Unable to parse the xml file "+e.getMessage(), e);
          } 
            return dtoList;
      }

   /**
    * Maps each semicolon-separated id to its application display name without checking
    * installation; an id with spaces or letters makes Integer.valueOf throw.
    */
   private static List<String> getInstalledProductnames(String productsIds) {
      List<String> nameList = new ArrayList<String>();
      
      String[] array = productsIds.split(";");
      for(int i=0;i<array.length;i++)
      {   
          ApplicationEnum appEnum = ApplicationEnum.getById(Integer.valueOf(array[i]));
          String displayName = appEnum.getDisplayName();
          nameList.add(displayName);
      }
      
      return nameList;
   }

   /**
    * Returns false for null input; otherwise true once any id is installed.
    */
   private static boolean isAnyProductInstalled(String productsIds)throws Exception{
      boolean isAnyProductInstalled = false;
      
      if(productsIds!=null)
      {
         String[] array = productsIds.split(";");
         for(int i=0;i<array.length;i++)
         {
            // The short-circuit OR stops calling isProductInstalled after the first installed id,
            // so for "3;x" with product 3 installed the bad id is never parsed, while with 3
            // missing it throws to the caller.
            isAnyProductInstalled = isAnyProductInstalled || isProductInstalled(array[i]); 
         }   
      }
      
      
      return isAnyProductInstalled;
   }
   /**
    * Checks whether the product is installed on platform
    * @param productid - product id number
    * @return isInstalled
    * @throws Exception
    */
   public static boolean isProductInstalled(String productid) throws Exception
   {      
      boolean isInstalled = false;
      
      // productid must be a decimal integer string; Integer.valueOf throws NumberFormatException
      // otherwise.
      ApplicationEnum appEnum = ApplicationEnum.getById(Integer.valueOf(productid));
      VersionRegistrar registrar = VersionRegistrar.getInstance();
      String version = registrar.getApplicationVersion(appEnum.getAppName());
           
      // Both a null and an empty version string mean the application is not registered as
      // installed.
      if(version!=null && version.length() > 0)
      {
         isInstalled = true;
      }
      
      return isInstalled;            
   }
   
   /**
    * This function filters the portlet display in preassebdled dashboard. Based on the condition whether portlet is enabled on the platform or the related products are installed on platform 
    * 
    */
   
 public static void filterDashboard(DashboardDTO dashboard)
   {
      // Expects the dashboard to carry a non-null portlet list; the original list is left
      // untouched and replaced at the end.
      List<PortletDTO> portlets = dashboard.getPortletList();
      List<PortletDTO> newPortlets = new ArrayList<PortletDTO>();
      for(PortletDTO portletDto : portlets )
      {
         int portletType = portletDto.getPortletType();
         logger.info("portletType:"+portletType+" portletName:"+portletDto.getDisplayName());
         
         // system portlet
         if(DashboardConstants.PORTLET_TYPE_SYSTME_CONFIGURED == portletType)
         {
            // The manager is fetched per system portlet; the lookup is scoped to the current
            // user's partition.
            DashboardManager dashboardMgr = DashboardManagerImpl.getInstance();
            logger.info("test:"+portletDto.getSystemPortletRef());
            // A portlet with no matching system portlet is not displayed.
            List<DashboardPortlet> sysPortlets = dashboardMgr.findBysystemPortletRef(portletDto.getSystemPortletRef(),DashboardViewHelper.getUserPartitionId());
            if(sysPortlets.isEmpty())
            {
               continue;
            }
            // Only the first match is consulted when several system portlets share the same
            // reference.
            DashboardPortlet sysPortlet = sysPortlets.get(0);
            
            Application app = sysPortlet.getApplication();
            
            try 
            {
               // Both conditions must hold: the owning application installed and the system
               // portlet enabled.
               if(isProductInstalled(String.valueOf(app.getAppId())) && sysPortlet.isEnabled())
                  {
                  //display system portlet
                  newPortlets.add(portletDto);
               } 
            } 
            catch (Exception e) 
            {
               // A failed installation check drops the portlet instead of failing the whole
               // filter.
               logger.error("Exception occurred while DashboardTemplateParser.isProductInstalled" +e.getMessage());
            }
         }         
         else if(DashboardConstants.PORTLET_TYPE_CORREMETRICS == portletType )
         {
            //display coremetrics portlet
            newPortlets.add(portletDto);
         }
         else if(DashboardConstants.PORTLET_TYPE_IFRAME == portletType)
         {
            //display url portlet
            newPortlets.add(portletDto);
         }         
      }
      
      // Logs the display name of each portlet that survived filtering.
      for(PortletDTO dto: newPortlets) {
         logger.info("final Message::::" + dto.getDisplayName());

      }
      
      // Portlets of any type other than the three handled above are dropped here, since they were
      // never copied to the new list.
      dashboard.setPortletList(newPortlets);
      
   }
   
}
