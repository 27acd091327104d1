/*
 * Stand-in for com.spss.security.schema.jaxb.ChangePassword, a schema type of the SPSS security
 * web-service client (not served by any package registry): a request to change the password of the
 * signed-in user.
 */
package com.spss.security.schema.jaxb;

public class ChangePassword {

    private String oldPassword;
    private String newPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
