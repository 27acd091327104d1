/*
 * Checked exception carrying a message about a rejected name.
 */
package com.galrotor.manager.web.auth.util;

public class NameFormatException extends Exception {
    private static final long serialVersionUID = 7L;

    public NameFormatException(String msg) {
        super(msg);
    }
}
