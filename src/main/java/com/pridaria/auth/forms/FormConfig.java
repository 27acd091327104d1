/*
 * Produces and caches the HTML for a suite's configuration tree. On the first getHTMLTree call the
 * suite's ConfigMaster is loaded lazily. The tree is rebuilt whenever the master's timestamp is
 * later than the stored snapshot. Any failure replaces the tree with a localized error text
 * instead of propagating. Constructors that take a userId resolve the user's name through
 * UserManager, and a non-zero userId turns on preferences when the tree is generated.
 */
package com.pridaria.auth.forms;

import com.galrotor.management.configuration.local.ConfigMaster;
import com.galrotor.management.configuration.local.HTMLTree;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.UserManager;
import com.galrotor.management.security.datamodel.User;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class FormConfig extends Form {
   private static final long	serialVersionUID   = 7L;
   private static Logger      logger       = Logger.getLogger(FormConfig.class.getName());

   public  static final String FORM_NAME        = "configTreeForm";
   public  static final String SUITE_DEFAULT    = "Affinium";
   public  static final String	SUITE_ATTRIBUTE		= "configSuite";
   public  static final String SESSION_NAME     = "ConfigManager";

   private String	      htmlTree	         = "";
   private String         suiteName          = SUITE_DEFAULT;
   /**
    * The snapshot starts at epoch zero, so the first comparison against any later master timestamp
    * triggers a build.
    */
   private Date           snapshot    = new Date(0L);
   private ConfigMaster   master             = null;
   /**
    * A userId of 0 means no user. In that case newHTMLTree asks for the tree without preferences.
    */
   private Long           userId             = new Long(0L);
   private String         userName             = null;

   public FormConfig(HttpServletRequest request) {
      super(request);
   }
   
   public FormConfig(HttpServletRequest request, String suiteName) {
      super(request);
      this.suiteName = suiteName; 
   }
   
   public FormConfig(HttpServletRequest request, Long userId) throws DbAccessException {
      super(request);
      // The user lookup runs before any field is set, so a DbAccessException aborts construction
      // entirely.
      User user = UserManager.getManager().getUser(userId);
      this.suiteName = SUITE_DEFAULT;
      this.userId = userId;
      this.userName = user.getName();
   }
   
   public FormConfig(HttpServletRequest request, String suiteName, Long userId) throws DbAccessException {
      super(request);
      User user = UserManager.getManager().getUser(userId);
      this.suiteName = suiteName; 
      this.userId = userId;
      this.userName = user.getName();
   }
   
   public void newHTMLTree() {
      // For example, userId 0 gives preferences false, and userId 17 gives true.
      boolean preferences = (userId.longValue() == 0 ? false : true);
      htmlTree = HTMLTree.getHTML(master, preferences);
   }
   
   public String getHTMLTree() {
      try {
         // The master is loaded once per form. The snapshot is reset to zero so that the freshly
         // loaded master forces a rebuild below.
         if( master == null ) {
            master = ConfigMaster.getInstance(suiteName);
            snapshot.setTime(0);
            if( master == null )
               throw DatamodelException.nameNotFound(suiteName); 
         }
         // Regeneration happens only when the master's timestamp is strictly newer than the
         // snapshot.
         if( snapshot.getTime() < master.getTimeStamp().getTime() )
            newHTMLTree();      
      } catch( Exception oops ) {
         // The message arguments are null because the "ams-noHTMLTree" text is looked up without
         // parameters.
         String[] mess = null;
         logger.error(oops);
         // After logging, the cached tree becomes the error text, so the method returns a string
         // rather than throwing to the page.
         htmlTree = AMSCheckedException.getMessage("ams-noHTMLTree", mess);
      }
      return htmlTree;
   }
   
   public String getSuiteName() {
      return suiteName;
   }
   
   public Long getUserId() {
      return userId;
   }

   public String getUserName() {
      return userName;
   }

}
