/*
 * Wraps one configuration element, found by ID within a named suite, as a form that can render it
 * as read-only HTML or as an editable HTML form. Every accessor except the plain getters and
 * getMaster first calls retrieve, which lazily looks up the suite's ConfigMaster and reloads the
 * element whenever the master's timestamp is newer than the last load. Shared state is the cached
 * master, element and snapshot time. The user ID, 0 when no user is given, is passed to every
 * lookup and rendering call.
 */
package com.pridaria.auth.forms;

import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.local.ConfigMaster;
import com.galrotor.management.configuration.local.HTMLDisplay;
import com.galrotor.management.configuration.local.HTMLForm;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.UserManager;
import com.galrotor.management.security.datamodel.User;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class FormConfigProperties extends Form {
   private static final long	serialVersionUID  = 7L;
   private static Logger      logger = Logger.getLogger(FormConfigProperties.class.getName());
   
   public  static final String FORM_NAME                 = "propertyForm";
   public  static final String SUITE_DEFAULT             = "Affinium";
   public  static final String SUITE_ATTRIBUTE           = "configSuite";
   public  static final String SESSION_NAME              = "ConfigPropertiesManager";

   private ConfigurationElement   element             = null;
   private Integer                elementId           = null;
   private ConfigMaster           master              = null;
   /**
    * Time of the last element load. It starts at 0 so the first retrieve always loads, and it is
    * changed in place with setTime rather than replaced.
    */
   private Date                   snapshot     = new Date(0L);
   private String                 suiteName           = "DEFAULT_SUITE";
   private Long                   userId              = new Long(0L);
   private String                 userName              = null;
   private HTMLDisplay            htmlDisp     = new HTMLDisplay();
   private HTMLForm               htmlForm            = new HTMLForm();

   public FormConfigProperties(HttpServletRequest request, Integer elementId) {
      super(request);
      logger.trace("Entering FormConfigProperties(request, " + elementId + ")...");
      this.elementId = elementId;
      this.suiteName = SUITE_DEFAULT;
   }
   
   public FormConfigProperties(HttpServletRequest request, String suiteName, Integer elementId) {
      super(request);
      logger.trace("Entering FormConfigProperties(request, " + suiteName + ", " + elementId + ")...");
      this.elementId = elementId;
      this.suiteName = suiteName; 
   }
   
   /**
    * Looks up the user up front only to cache its name. A failed database lookup surfaces here as
    * DbAccessException rather than later during rendering.
    */
   public FormConfigProperties(HttpServletRequest request, Long userId, Integer elementId) throws DbAccessException {
      super(request);
      logger.trace("Entering FormConfigProperties(request, " + userId + ", " + elementId + ")...");
      User user = UserManager.getManager().getUser(userId);
      this.elementId = elementId;
      this.suiteName = SUITE_DEFAULT;
      this.userId = userId;
      this.userName = user.getName();
   }
   
   public FormConfigProperties(HttpServletRequest request, String suiteName, Long userId, Integer elementId) throws DbAccessException {
      super(request);
      logger.trace("Entering FormConfigProperties(request, " + suiteName + ", " + userId + ", " + elementId + ")...");
      User user = UserManager.getManager().getUser(userId);
      this.elementId = elementId;
      this.suiteName = suiteName; 
      this.userId = userId;
      this.userName = user.getName();
   }
   
   /**
    * Brings the cached master and element up to date. On any handled failure both are cleared, so
    * getters see a null element and the next call retries from scratch.
    */
   protected void retrieve() {
      logger.trace("Entering retrieve()...");
      try {
         // Resetting the snapshot to 0 when either cache is empty forces the timestamp check below
         // to reload. Without it, a new master whose timestamp is older than the last snapshot
         // would leave the element unloaded.
         if( element == null || master == null ) {
            if( master == null ) {
               master = ConfigMaster.getInstance(suiteName);
               snapshot.setTime(0);
               if( master == null )
                  throw DatamodelException.nameNotFound(suiteName); 
            } else if( element == null ) {
               snapshot.setTime(0);
            }
         }
         // reload the element when the configuration changed after the last snapshot
         if( snapshot.getTime() < master.getTimeStamp().getTime() ) {
           // Example: snapshot is 0 and the master's timestamp is 5000, so the element loads and
           // the snapshot becomes the current time. Later calls skip the reload until the master's
           // timestamp passes that time.
           snapshot.setTime( System.currentTimeMillis());
           element = master.getElementByID(elementId, ConfigMaster.DEFAULT_ENV_ID, userId);
         }
         if( element == null )
            throw ConfigurationElementException.notFound("ID", userId.toString()); 
      } catch( AMSCheckedException ace ) {
         logger.error(ace.getMessage());
         master = null;
         element = null;
      } catch( ConfigurationElementException cee ) {
         logger.error(cee.getMessage());
         master = null;
         element = null;
      }
   }
   
   /**
    * Refreshes the cache but always returns an empty string.
    */
   public String getDescription() {
      this.retrieve();
      return "";
   }

   public String getDisplayName() {
      this.retrieve();
      return (element == null ? "" : element.getLocalizedDisplayName());
   }

   public ConfigurationElement getElement() {
      this.retrieve();
      return element;
   }
   
   /**
    * Does not call retrieve, so this returns null until some other accessor has loaded the master,
    * and again after a failed load.
    */
   public ConfigMaster getMaster() {
      return master;
   }
   
   /**
    * Returns an empty string both when the element is missing and when the master cannot build its
    * path.
    */
   public String getPath() {
      this.retrieve();
      if( element == null )
         return "";
      try {
         return master.getPathName( element );
      } catch( ConfigurationElementException oops ) {
         return "";
      }
   }

   /**
    * Returns false when the element is missing, after writing the NotFound message, and when it is
    * none of Suite, Application or Category. Otherwise it returns whatever displayBody reports.
    */
   public boolean getHTMLDisplay(Writer out, String indent) throws IOException {
      this.retrieve();
      if( element == null )
         out.write( this.createMsg("NotFound", elementId.toString()) );
      else if( element instanceof Suite ) {
        return htmlDisp.displayBody((Suite) element, out, indent, userId.longValue()); 
      } else if( element instanceof Application ) {
        return htmlDisp.displayBody((Application) element, out, indent, userId.longValue()); 
      } else if( element instanceof Category ) {
        return htmlDisp.displayBody((Category) element, out, indent, userId.longValue()); 
      }
      return false;
   }
   
   public void getHTMLFormHeader(Writer out, String url, String indent) throws IOException {
      this.retrieve();
      if( element == null )
         out.write( this.createMsg("NotFound", elementId.toString()) );
      else 
         htmlForm.formHeader(element, out, url, FORM_NAME, indent);
   }
   
   /**
    * An element of any other type produces no output at all, not even the NotFound message.
    */
   public void getHTMLFormBody(Writer out, String indent) throws IOException {
      this.retrieve();
      if( element == null )
         out.write( this.createMsg("NotFound", elementId.toString()) );
      else if( element instanceof Suite ) { 
        htmlForm.formBody((Suite) element, out, indent, userId.longValue());
      } else if( element instanceof Application ) {
        htmlForm.formBody((Application) element, out, indent, userId.longValue());
      } else if( element instanceof Category ) {
        htmlForm.formBody((Category) element, out, indent, userId.longValue());
      }
   }
   
   public Long getUserId() {
      return userId;
   }
       
   public String getUserName() {
      return userName;
   }
       
   public Integer getElementId() {
      return elementId;
   }
       
   /**
    * Snapshot is left unchanged. A later retrieve replaces this element with a fresh lookup of the
    * same ID if the master is re-fetched or its timestamp is newer than the snapshot.
    */
   public void setElement(ConfigurationElement element) {
      this.elementId = element.getId(); 
      this.element = element;
   }
}
