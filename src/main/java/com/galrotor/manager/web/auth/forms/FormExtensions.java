package com.galrotor.manager.web.auth.forms;

import javax.servlet.http.HttpServletRequest;

/**
 * This class keeps track of Extension Management information that is passed between pages
 */
public class FormExtensions extends Form {

    /**
     * Unlike its siblings this class uses a generated serialVersionUID.
     */
    private static final long serialVersionUID = 1159542623785790552L;

    /**
     * Session name for this Form
     */
    final public static String SESSION_NAME = "Extensions";

    /**
     * Extension name for this Form
     */
    final public static String REPORT_EXTENSION = "Report";

    /**
     * Default Constructor
     *
     * @param request the HttpServletRequest
     */
    public FormExtensions(HttpServletRequest request) {
        super(request);
    }
}
