package com.galrotor.manager.tools;

import java.util.HashMap;

import javax.servlet.ServletContext;

import org.junit.BeforeClass;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.web.context.support.GenericWebApplicationContext;

import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.web.auth.server.ReqAddUser;

/**
 * Base of the tests that run the managers against the platform database: loads the Spring
 * contexts of the command-line tools once (manager-service.xml, manager-persistence.xml,
 * manager-persistence-StandAlone.xml), after which the managers are reached through their
 * getInstance() methods as the program reaches them.
 */
public abstract class ManagerContextTestBase
{
    @BeforeClass
    public static void loadContext()
    {
        AbstractCliTools.loadContext();
    }

    /**
     * A new active user of partition 1 made with the request API's AddUser (password Secret#12,
     * to be changed at the first sign-in); answers his login.
     */
    protected static String addUser(String prefix) throws Exception
    {
        String login = unique(prefix);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_login", login);
        parameters.put("password", "Secret#12");
        parameters.put("user_status", "1");
        parameters.put("create_by", "2");
        parameters.put("system_defined", "0");
        parameters.put("partition_id", "1");
        new ReqAddUser().process(parameters);
        return login;
    }

    /** A name no other test run uses. */
    protected static String unique(String prefix)
    {
        return prefix + "_" + Long.toString(System.nanoTime(), 36);
    }

    /**
     * The sign-in behind the licence filter: WEB-INF/manager-security.xml in a web context, given
     * the managers of the contexts under the names it uses.
     */
    protected static GenericWebApplicationContext securityContext(ServletContext servletContext)
    {
        StaticApplicationContext services = new StaticApplicationContext();
        services.getBeanFactory().registerSingleton("UserManager", UserManager.getInstance());
        services.getBeanFactory().registerSingleton("PasswordEncoder", UserManager.getInstance().getPasswordEncoder());
        services.refresh();
        GenericWebApplicationContext security = new GenericWebApplicationContext(servletContext);
        security.setParent(services);
        new XmlBeanDefinitionReader(security).loadBeanDefinitions(
                new FileSystemResource("src/main/webapp/WEB-INF/manager-security.xml"));
        security.refresh();
        return security;
    }
}
