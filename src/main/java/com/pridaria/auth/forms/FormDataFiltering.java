/*
 * Holds the identity of the user that data filtering applies to. The userId constructor resolves
 * the user's name through UserManager. The request-only constructor leaves userId at 0 and
 * userName null.
 */
package com.pridaria.auth.forms;

import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.UserManager;
import com.galrotor.management.security.datamodel.User;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class FormDataFiltering extends Form {
   private static final long	serialVersionUID  = 1L;
   private static Logger      logger = Logger.getLogger(FormDataFiltering.class.getName());
   
   public  static final String SESSION_NAME              = "DataFiltering";

   /**
    * A userId of 0 with a null userName is the state when no user was given.
    */
   private Long                   userId              = new Long(0L);
   private String                 userName              = null;

   public FormDataFiltering(HttpServletRequest request) {
      super(request);
   }
   
   public FormDataFiltering(HttpServletRequest request, Long userId) throws DbAccessException {
      super(request);
      // The user lookup runs first, so a DbAccessException leaves userId and userName unassigned
      // because the object is never built.
      User user = UserManager.getManager().getUser(userId);
      this.userId = userId;
      this.userName = user.getName();
   }
   
   public Long getUserId() {
      return userId;
   }
       
   public String getUserName() {
      return userName;
   }
       
}
