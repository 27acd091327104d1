package com.galrotor.migration.common;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.client.ConfigurationClient;

/**
 * Writes of the configuration access of the migration tools, on a client that keeps one category
 * for each root and records what it is asked to save under the application.
 */
public class AMSConfigAccessTest {

    @Test
    public void suiteSettingIsNotSavedUnderTheApplication() {
        Category suite = new Category("security");
        suite.setStringProperty("timeout", "30");
        Category application = new Category("server");
        application.setStringProperty("timeout", "30");
        List<String> saved = new ArrayList<String>();
        AMSConfigAccess access = new AMSConfigAccess();
        access.configClient = (ConfigurationClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ConfigurationClient.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getSuiteCategory": return suite;
                    case "getApplicationCategory": return application;
                    case "saveApplicationCategory": saved.add((String) args[1]); return null;
                    default: return null;
                    }
                });

        access.writeConfig("/suite/security.timeout", "60");
        access.writeConfig("server.timeout", "60");

        assertEquals("[server]", saved.toString());
    }
}
