/*
 * A form bean that adds no state to Form's message and cancel URL; it only defines its
 * SESSION_NAME.
 */
package com.pridaria.auth.forms;

import javax.servlet.http.HttpServletRequest;

public class FormDBAccess extends Form
{

   private static final long   serialVersionUID    = 7L;


   public  static final String SESSION_NAME        = "DBAccess";


   public FormDBAccess(HttpServletRequest request) {
      super(request);
   }

}
