package com.galrotor.manager.web.auth.forms;

import javax.servlet.http.HttpServletRequest;

/**
 * This class serves as a vehicle for information that must be
 * communicated between the pages, only keeping a reference to the
 * Form object triggers the ability to read/write all data within it
 */
public class FormDBAccess extends Form
{
    /**
     * Same value as the other forms in this package.
     */
    private   static final long    serialVersionUID           = 7L;

    /**
     * Session name for this Form
     */
    final public static String SESSION_NAME = "DBAccess";

    /**
     * Default Constructor
     *
     * @param request the HttpServletRequest
     */
    public FormDBAccess(HttpServletRequest request) {
        super(request);
    }
}
