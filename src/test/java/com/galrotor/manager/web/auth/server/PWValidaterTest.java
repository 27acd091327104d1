/*
 * Checks PWValidater against the seeded password settings: check(action, login, password) returns
 * normally for an accepted password and throws AuthorizationException with an error code for a
 * refused one, and checkExpiration throws for a password due for reset. assertRefused turns the
 * expected exception into an assertion on its code and fails if no exception comes.
 */
package com.galrotor.manager.web.auth.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galrotor.manager.tools.ManagerContextTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The password rules, with the Platform's password settings as the seeded configuration gives
 * them (Affinium|Manager|password: 4 to 32 characters, blank allowed, not the login name, no
 * expiry; only the special characters *!@#$&).
 */
public class PWValidaterTest extends ManagerContextTestBase {

    private static PWValidater validater;

    @BeforeClass
    public static void setUp() {
        validater = PWValidater.getInstance();
    }

    private static void assertRefused(int code, String login, String password) throws Exception {
        try {
            validater.check("changePassword", login, password);
            fail("accepted " + password);
        } catch (AuthorizationException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void passwordRules() throws Exception {
        // Passes with '#', one of the allowed special characters, and with 9 characters inside the
        // 4 to 32 range.
        validater.check("changePassword", "someone", "Secret#12");
        // A blank password is allowed, while null is refused just below.
        validater.check("changePassword", "someone", "");
        assertRefused(-1020, "someone", null);
        // SomeOne differs from the login someone only in case, so the login comparison ignores
        // case.
        assertRefused(-1013, "someone", "SomeOne");
        // Three characters, one below the minimum of 4.
        assertRefused(-1006, "someone", "abc");
        // 'a' plus 33 digits gives 34 characters, above the maximum of 32.
        assertRefused(-1029, "someone", "a123456789012345678901234567890123");
        // Eight characters, but % is outside the allowed set *!@#$&.
        assertRefused(-1034, "someone", "abc%1234");
    }

    @Test
    public void passwordToResetIsRefused() throws Exception {
        // 86400000 ms is one day; with expiry off, a date a day back and 0 pass.
        validater.checkExpiration("login", new java.sql.Date(System.currentTimeMillis() - 86400000L), 0);
        try {
            // The date lies a day ahead, yet passing 1 makes the call throw -1028, so the flag
            // causes the refusal, not the date.
            validater.checkExpiration("login", new java.sql.Date(System.currentTimeMillis() + 86400000L), 1);
            fail("password to reset accepted");
        } catch (AuthorizationException e) {
            assertEquals(-1028, e.getErrorCode());
        }
    }
}
