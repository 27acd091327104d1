/*
 * Gives a new user an SPSS data source entry with a login and an encrypted password. It then
 * checks that the SPSS user name found for the user's ID is the login.
 */
package com.galrotor.spss.client.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.utils.PasswordManager;
import com.galrotor.spss.client.util.SPSSClientUtils;

public class SPSSClientAPIImplTest extends ManagerContextTestBase
{
    /** The SPSS user of a user is the login of his SPSS data source, not its password. */
    @Test
    public void spssUserOfAUserIsTheLoginOfHisSpssDataSource() throws Exception
    {
        String login = addUser("spss");
        // The encrypted password is stored beside the login, so a lookup that read the wrong field
        // would not return spss_login.
        BaseSecurityManager.getInstance().addDbAccess(login, SPSSClientUtils.SPSS_CRED_DS, "spss_login",
                PasswordManager.getInstance().encrypt("Spss#pw12"));
        long userId = UserManager.getInstance().getUserByName(login).getId();
        assertEquals("spss_login", SPSSClientAPIImpl.getInstance().getSPSSUserForUser(userId));
    }
}
