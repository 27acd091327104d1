/*
 * Swaps the UserManager singleton's DAO for a proxy whose every method throws a DbAccessException,
 * then runs a user id lookup. The test passes only if the lookup ends in a RuntimeException
 * instead of returning any id. The original DAO is put back whatever the outcome, because the
 * singleton is shared with other tests.
 */
package com.galrotor.management.common;

import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.dao.UserDao;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class UserIdLookupTest extends ManagerContextTestBase
{
    /** A lookup that the database fails is no user id 0. */
    @Test
    public void databaseFailureIsNoUserId()
    {
        UserManager users = UserManager.getInstance();
        // Read from the private field and kept so the finally block can restore it.
        UserDao dao = (UserDao) ReflectionTestUtils.getField(users, "userDao");
        users.setUserDao((UserDao) Proxy.newProxyInstance(UserDao.class.getClassLoader(),
                new Class[] { UserDao.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                    {
                        throw DbAccessException.sql(method.getName(), new SQLException("unreachable"));
                    }
                }));
        try {
            // Reaching the next line with any id, 0 included, fails the test.
            long id = new UserIdLookup().getUserId("demo");
            fail("a failed lookup gave the user id " + id);
        } catch (RuntimeException expected) {
        } finally {
            users.setUserDao(dao);
        }
    }
}
