package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class serves as a vehicle for information that must be
 * communicated between the Configuration JSPs. Only keeping a reference
 * to the FormDataFiltering object triggers the ability to read it.
 */
public class FormDataFiltering extends Form {
    // for serialisable
    private static final long serialVersionUID = 1;

    /**
     * Static logger; it is not used in this class.
     */
    private static Logger logger = Logger.getLogger(FormDataFiltering.class.getName());

    public static final String SESSION_NAME = "DataFiltering";

    /**
     * 0 marks that no user was given, matching the convention in the configuration forms.
     */
    private Long userId = new Long(0);
    private String userName = null;

    public FormDataFiltering(HttpServletRequest request) {
        super(request);
    }

    public FormDataFiltering(HttpServletRequest request, Long userId) throws DbAccessException {
        super(request);
        // Any DbAccessException propagates; a null user would fail on getName.
        User user = UserManager.getInstance().getUser(userId);
        this.userId = userId;
        this.userName = user.getName();
    }

    public Long getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }
}
