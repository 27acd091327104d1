/*
 * A form bean with no state beyond Form's. It exposes a session name and a Report extension
 * constant for callers.
 */
package com.pridaria.auth.forms;

import javax.servlet.http.HttpServletRequest;

public class FormExtensions extends Form {
   private static final long	serialVersionUID     = 1159542623785790552L;
   public  static final String SESSION_NAME        = "Extensions";

   public  static final String REPORT_EXTENSION    = "Report";

   public FormExtensions(HttpServletRequest request) {
      super(request);
   }
}
