package com.pridaria.auth.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class ReqAddUserTest extends ManagerContextTestBase
{
    /**
     * A user added with an empty password expiration gets the configured validity, as the
     * request API's AddUser gives it, and changes his password at the first sign-in.
     */
    @Test
    public void userAddedWithoutExpirationHasAPasswordToChangeThatIsNotExpired() throws Exception
    {
        String login = unique("add");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", login);
        parameters.put("password", "Secret#12");
        parameters.put("pw_expiration", "");
        parameters.put("user_status", "1");
        parameters.put("create_by", "2");
        parameters.put("system_defined", "0");
        new ReqAddUser().process(parameters);
        User user = UserManager.getInstance().getUserByName(login);
        // this tier gives the user no partition, which the request API's ListAllUsers cannot list
        UserManager.getInstance().deleteUser(user.getId());
        assertTrue(Math.abs(user.getPasswordExpirationDate().getTime() - PWValidater.getExpirationDate().getTime()) < 60000L);
        assertEquals(Integer.valueOf(1), user.getPasswordReset());
    }
}
