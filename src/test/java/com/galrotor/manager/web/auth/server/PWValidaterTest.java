package com.galrotor.manager.web.auth.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galrotor.manager.tools.AbstractCliTools;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The password rules, with the Platform's password settings as the configuration gives them
 * (the seed sets none, so the defaults: 4 to 32 characters, not blank, not the login name, only
 * the special characters *!@#$&). The messages are in the locale of the request, as the sign-in
 * filters set it (the seeded configuration has no default locale).
 */
public class PWValidaterTest {

    private static PWValidater validater;

    @BeforeClass
    public static void setUp() {
        AbstractCliTools.loadContext();
        validater = PWValidater.getInstance();
    }

    @Before
    public void requestLocale() {
        I18nUtility.setLocale(Locale.US);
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
        validater.check("changePassword", "someone", "Secret#12");
        assertRefused(-1020, "someone", null);
        assertRefused(-1018, "someone", "");
        assertRefused(-1013, "someone", "SomeOne");
        assertRefused(-1006, "someone", "abc");
        assertRefused(-1029, "someone", "a123456789012345678901234567890123");
        assertRefused(-1034, "someone", "abc%1234");
    }

    @Test
    public void expiredOrResetPasswordIsRefused() throws Exception {
        validater.checkExpiration("login", new java.sql.Date(System.currentTimeMillis() + 86400000L), 0);
        try {
            validater.checkExpiration("login", new java.sql.Date(System.currentTimeMillis() - 1000L), 0);
            fail("expired password accepted");
        } catch (AuthorizationException e) {
            assertEquals(-1005, e.getErrorCode());
        }
        try {
            validater.checkExpiration("login", new java.sql.Date(System.currentTimeMillis() + 86400000L), 1);
            fail("password to reset accepted");
        } catch (AuthorizationException e) {
            assertEquals(-1028, e.getErrorCode());
        }
    }
}
