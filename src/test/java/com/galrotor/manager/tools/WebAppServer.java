package com.galrotor.manager.tools;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.filter.DelegatingFilterProxy;

import com.galrotor.manager.security.filter.SuiteDelegatingFilterProxyImpl;

/**
 * The web application as Jetty runs it, reached over HTTP: src/main/webapp with WEB-INF/web.xml
 * (listeners, filters, servlets, JSPs) and WEB-INF/jetty-env.xml (the data source, on the database
 * of the tests' platform home tools/bin/jdbc.properties), at http://127.0.0.1:PORT/unica, started
 * once for the JVM. The requests begin behind the licence filter: in its place in the chain runs
 * what it does once the platform's licence is checked, its unprotected paths straight on, the
 * others through the sign-in chain it hands on to (springSecurityFilterChain). Its classes are the
 * tests' own: the managers that a test reaches through getInstance() after the start may be the
 * web application's.
 */
public final class WebAppServer
{
    private static final String LICENCE_FILTER = "springSecurityFilterChain";
    private static final String CONTEXT = "/unica";

    private static final Properties jdbc = new Properties();
    private static String url;

    private WebAppServer()
    {
    }

    /** The web application's address (http://127.0.0.1:PORT/unica); starts it at the first call. */
    public static synchronized String url() throws Exception
    {
        if (url == null) {
            try (InputStream in = new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties")) {
                jdbc.load(in);
            }
            // a pool for the tests that reach the web application's managers from several threads
            String database = jdbc.getProperty("uasm.data_source");
            System.setProperty("uasm.data_source", database + (database.contains("?") ? "&" : "?") + "maxPoolSize=24");
            System.setProperty("uasm.data_source_login", jdbc.getProperty("uasm.data_source_login"));
            System.setProperty("uasm.data_source_password", jdbc.getProperty("uasm.data_source_password"));
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            Configuration.ClassList configurations = Configuration.ClassList.setServerDefault(server);
            configurations.addAfter(FragmentConfiguration.class.getName(), EnvConfiguration.class.getName(),
                    PlusConfiguration.class.getName());
            final WebAppContext webapp = new WebAppContext("src/main/webapp", CONTEXT);
            // the classes of the tests: one of each, so the tests reach the managers the pages use
            webapp.setClassLoader(WebAppServer.class.getClassLoader());
            webapp.setThrowUnavailableOnStartupException(true);
            webapp.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
            webapp.addEventListener(new ServletContextListener() {
                @Override
                public void contextInitialized(ServletContextEvent event)
                {
                    webapp.getServletHandler().getFilter(LICENCE_FILTER).setFilter(new PastLicenceCheck());
                }

                @Override
                public void contextDestroyed(ServletContextEvent event)
                {
                }
            });
            server.setHandler(webapp);
            server.setStopAtShutdown(true);
            server.start();
            url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + CONTEXT;
        }
        return url;
    }

    /** Sets the user's PASSWORD_RESET mark from one value to another; answers whether it had the first. */
    private static boolean passwordReset(String login, int from, int to) throws Exception
    {
        try (Connection c = DriverManager.getConnection(jdbc.getProperty("uasm.data_source"),
                jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password"));
             PreparedStatement ps = c.prepareStatement("UPDATE USM_USER SET PASSWORD_RESET = ? WHERE NAME = ? AND PASSWORD_RESET = ?")) {
            ps.setInt(1, to);
            ps.setString(2, login);
            ps.setInt(3, from);
            return ps.executeUpdate() == 1;
        }
    }

    /** The licence filter's list of unprotected paths. */
    private static final class Routing extends SuiteDelegatingFilterProxyImpl
    {
        Routing(ServletContext context) throws ServletException
        {
            setServletContext(context);
            initUnprotectedUrls();
        }

        boolean protects(ServletRequest request)
        {
            return isProtectedUrl(((HttpServletRequest) request).getServletPath());
        }
    }

    /** What the licence filter does with a request once the licence is checked. */
    private static final class PastLicenceCheck extends DelegatingFilterProxy
    {
        private Routing routing;

        PastLicenceCheck()
        {
            super(LICENCE_FILTER);
        }

        @Override
        protected void initFilterBean() throws ServletException
        {
            super.initFilterBean();
            routing = new Routing(getServletContext());
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws ServletException, IOException
        {
            if (routing.protects(request)) {
                super.doFilter(request, response, chain);
            } else {
                chain.doFilter(request, response);
            }
        }
    }

    /** A status, its Location header and the body of an answer. */
    public static final class Response
    {
        public final int status;
        public final String location;
        public final String body;

        Response(int status, String location, String body)
        {
            this.status = status;
            this.location = location;
            this.body = body;
        }

        @Override
        public String toString()
        {
            return status + " " + (location == null ? "" : location + " ") + body;
        }
    }

    /** A browser of one session: keeps its cookie, follows no redirect. */
    public static final class Client
    {
        private String cookie;

        /** Sends a request; headers come as name, value pairs. */
        public Response send(String method, String path, String contentType, String body, String... headers)
                throws Exception
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setInstanceFollowRedirects(false);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            for (int i = 0; i < headers.length; i += 2) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            if (body != null) {
                connection.setRequestProperty("Content-Type", contentType);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                cookie = setCookie.split(";")[0];
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0;) {
                        content.write(buffer, 0, n);
                    }
                }
            }
            return new Response(status, connection.getHeaderField("Location"), content.toString("UTF-8"));
        }

        public Response get(String path) throws Exception
        {
            return send("GET", path, null, null);
        }

        /** Posts form data, as a browser sends a form. */
        public Response post(String path, Map<String, String> form) throws Exception
        {
            return send("POST", path, "application/x-www-form-urlencoded", encode(form));
        }

        /**
         * Sends the form of the page that holds marker (such as id="loginForm") to its action, as a
         * browser sends it, with fields set as name, value pairs.
         */
        public Response submit(Response page, String marker, String... fields) throws Exception
        {
            String element = element(page.body, "form", marker);
            Map<String, String> form = form(element);
            for (int i = 0; i < fields.length; i += 2) {
                form.put(fields[i], fields[i + 1]);
            }
            String path = unescape(attribute(element, "action")).substring(CONTEXT.length());
            if ("post".equalsIgnoreCase(attribute(element, "method"))) {
                return post(path, form);
            }
            return get(path + (path.contains("?") ? "&" : "?") + encode(form));
        }

        /** Follows the link of the page whose text holds text. */
        public Response follow(Response page, String text) throws Exception
        {
            return get(unescape(attribute(element(page.body, "a", text), "href")).substring(CONTEXT.length()));
        }

        /**
         * Signs in through the sign-in form with the password "password", as one past his first
         * sign-in (the password change the seeded users are marked for waits meanwhile); answers
         * the main page.
         */
        public Response signIn(String login) throws Exception
        {
            Response signInPage = get("/jsp/frameworklogin.jsp");
            boolean marked = passwordReset(login, 1, 0);
            Response signedIn;
            try {
                signedIn = submit(signInPage, "id=\"loginForm\"", "j_username", login, "j_password", "password");
            } finally {
                if (marked) {
                    passwordReset(login, 0, 1);
                }
            }
            if (signedIn.location == null || !signedIn.location.endsWith("/jsp/index.jsp")) {
                throw new IllegalStateException("sign-in of " + login + " refused: " + signedIn);
            }
            return get("/jsp/index.jsp");
        }
    }

    /** name=value&..., each URL-encoded. */
    private static String encode(Map<String, String> form) throws Exception
    {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static final Pattern INPUT = Pattern.compile("<input\\b[^>]*>");
    private static final Pattern SELECT = Pattern.compile("<select\\b[^>]*? name=\"([^\"]*)\"(.*?)</select>", Pattern.DOTALL);
    private static final Pattern OPTION = Pattern.compile("<option value=\"([^\"]*)\"( selected)?");

    /** The first element of that tag on the page whose markup holds marker. */
    private static String element(String page, String tag, String marker)
    {
        for (Matcher element = Pattern.compile("<" + tag + "\\b.*?</" + tag + ">", Pattern.DOTALL).matcher(page); element.find();) {
            if (element.group().contains(marker)) {
                return element.group();
            }
        }
        throw new IllegalStateException("no " + tag + " with " + marker + " in " + page);
    }

    private static String attribute(String element, String name)
    {
        Matcher value = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(element);
        return value.find() ? value.group(1) : "";
    }

    /** The fields a form sends as they are filled: its named inputs (boxes when checked) and chosen options. */
    private static Map<String, String> form(String form)
    {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Matcher input = INPUT.matcher(form); input.find();) {
            String name = attribute(input.group(), "name");
            String type = attribute(input.group(), "type");
            boolean box = "checkbox".equals(type) || "radio".equals(type);
            if (!name.isEmpty() && (!box || input.group().contains(" checked"))) {
                fields.put(unescape(name), unescape(attribute(input.group(), "value")));
            }
        }
        for (Matcher select = SELECT.matcher(form); select.find();) {
            String chosen = null;
            for (Matcher option = OPTION.matcher(select.group(2)); option.find();) {
                if (chosen == null || option.group(2) != null) {
                    chosen = unescape(option.group(1));
                }
            }
            fields.put(unescape(select.group(1)), chosen);
        }
        return fields;
    }

    private static String unescape(String html)
    {
        return html.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
