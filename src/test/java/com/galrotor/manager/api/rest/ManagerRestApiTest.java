package com.galrotor.manager.api.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationTestSupport;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.json.JSONObject;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.junit.BeforeClass;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.galrotor.manager.utils.PasswordManager;

/**
 * The REST API behind the licence filter: each request passes APISecurityFilter and reaches the
 * Jersey servlet of the handlers, both made and set up as WEB-INF/web.xml declares them for
 * /api/manager/*; a client signs in at /authentication/login and sends its token in m_tokenId.
 */
public class ManagerRestApiTest extends ManagerContextTestBase {

    private static MockServletContext context;
    private static Filter filter;
    private static Servlet servlet;

    @BeforeClass
    public static void startRestApi() throws Exception {
        Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/webapp/WEB-INF/web.xml"));
        context = new MockServletContext();
        context.setContextPath("/unica");
        MockFilterConfig filterConfig = new MockFilterConfig(context, "APISecurityFilter");
        Element filterXml = declared(webXml, "filter", "APISecurityFilter");
        initParameters(filterXml).forEach(filterConfig::addInitParameter);
        filter = (Filter) Class.forName(text(filterXml, "filter-class")).newInstance();
        filter.init(filterConfig);
        MockServletConfig servletConfig = new MockServletConfig(context, "RestApi");
        Element servletXml = declared(webXml, "servlet", "RestApi");
        initParameters(servletXml).forEach(servletConfig::addInitParameter);
        servlet = (Servlet) Class.forName(text(servletXml, "servlet-class")).newInstance();
        servlet.init(servletConfig);
    }

    private static Element declared(Document webXml, String tag, String name) {
        NodeList elements = webXml.getElementsByTagName(tag);
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            if (name.equals(text(element, tag + "-name"))) {
                return element;
            }
        }
        throw new IllegalStateException(tag + " " + name + " is not in web.xml");
    }

    private static String text(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    private static Map<String, String> initParameters(Element element) {
        Map<String, String> parameters = new HashMap<String, String>();
        NodeList params = element.getElementsByTagName("init-param");
        for (int i = 0; i < params.getLength(); i++) {
            parameters.put(text((Element) params.item(i), "param-name"), text((Element) params.item(i), "param-value"));
        }
        return parameters;
    }

    /** Sends a request; headers come as name, value pairs; a form body is sent as form data. */
    private static MockHttpServletResponse call(String method, String path, String form, String... headers)
            throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(context, method, "/unica/api/manager" + path);
        request.setContextPath("/unica");
        request.setServletPath("/api/manager");
        request.setPathInfo(path);
        for (int i = 0; i < headers.length; i += 2) {
            request.addHeader(headers[i], headers[i + 1]);
        }
        if (form != null) {
            request.setContentType("application/x-www-form-urlencoded");
            request.setContent(form.getBytes("UTF-8"));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        new MockFilterChain(servlet, filter).doFilter(request, response);
        return response;
    }

    private static String signIn(String user) throws Exception {
        MockHttpServletResponse response = call("POST", "/authentication/login", null,
                "m_user_name", user, "m_user_password", "password");
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        return new JSONObject(response.getContentAsString()).getString("m_tokenId");
    }

    /** A call of the signed-in user asm_admin, with the headers the handlers read. */
    private static MockHttpServletResponse asAdmin(String method, String path, String form, String... headers)
            throws Exception {
        String[] all = new String[headers.length + 6];
        System.arraycopy(new String[] {"m_tokenId", signIn("asm_admin"), "m_user_name", "asm_admin",
                "api_auth_mode", "manager"}, 0, all, 0, 6);
        System.arraycopy(headers, 0, all, 6, headers.length);
        return call(method, path, form, all);
    }

    @Test
    public void signInGivesATokenAndAWrongPasswordOrTokenIsRefused() throws Exception {
        assertNotNull(signIn("demo"));
        MockHttpServletResponse wrong = call("POST", "/authentication/login", null,
                "m_user_name", "demo", "m_user_password", "wrong");
        assertEquals(401, wrong.getStatus());
        MockHttpServletResponse badToken = call("GET", "/applications", null,
                "m_tokenId", "no-such-token", "m_user_name", "asm_admin", "api_auth_mode", "manager");
        assertEquals(401, badToken.getStatus());
    }

    @Test
    public void applicationsAreListed() throws Exception {
        MockHttpServletResponse response = asAdmin("GET", "/applications", null);
        assertEquals(200, response.getStatus());
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("Manager"));
    }

    @Test
    public void userIsListedAddedUpdatedAndDeleted() throws Exception {
        String login = unique("rest");
        // the handlers take their parameters @Encoded: the JSON goes into the form as it is
        String data = "m_user_data={\"userId\":\"" + login
                + "\",\"password\":\"Secret#12\",\"firstName\":\"Rest\",\"userRole\":\"USER\"}";
        MockHttpServletResponse response = asAdmin("POST", "/user/add", data);
        assertEquals(response.getContentAsString(), 201, response.getStatus());
        response = asAdmin("GET", "/user/partitions/partition1/users", null);
        assertTrue(response.getContentAsString(), response.getContentAsString().contains(login));

        response = asAdmin("PUT", "/user/update", data.replace("Rest", "Renamed"));
        assertEquals(response.getContentAsString(), 202, response.getStatus());
        assertEquals("Renamed", UserManager.getInstance().getUserByName(login).getFirstName());

        response = asAdmin("DELETE", "/user/delete", data);
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        assertNull(UserManager.getInstance().getUserByName(login));
    }

    @Test
    public void dataSourceLoginIsRead() throws Exception {
        String source = unique("ds");
        BaseSecurityManager.getInstance().addDbAccess("asm_admin", source, "dbuser",
                PasswordManager.getInstance().encrypt("dbsecret"));
        MockHttpServletResponse response = asAdmin("GET", "/datasource", null, "dsName", source);
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        JSONObject login = new JSONObject(response.getContentAsString());
        assertEquals("dbuser", login.getString("db_login"));
        assertEquals("dbsecret", login.getString("db_password"));
    }

    /** The data sources and listener of a Campaign of the suite, as its configuration registers them. */
    @Test
    public void campaignDataSourcesAreListed() throws Exception {
        // the parts of the Campaign application (whose watson settings the seed holds) it registers,
        // in the order of the tree, deleted from the last
        String[][] parts = { { "Affinium|Campaign|partitions|partition1", "dataSources", "<category name=\"dataSources\">"
                + "<category name=\"UA_SYSTEM_TABLES\"><property name=\"DSN\" type=\"string\"><value>campaignDS"
                + "</value></property></category></category>" },
                { "Affinium|Campaign", "navigation", "<category name=\"navigation\"><property name=\"serverURL\""
                + " type=\"string\"><value>http://localhost:8021/Campaign</value></property></category>" },
                { "Affinium|Campaign", "unicaACListener", "<category name=\"unicaACListener\"><property name=\"serverHost\""
                + " type=\"string\"><value>localhost</value></property><property name=\"serverPort\" type=\"integer\">"
                + "<value>4664</value></property></category>" },
                { "Affinium|Campaign", "logging", "<category name=\"logging\"><property name=\"log4jConfig\" type=\"string\">"
                + "<value>conf/campaign_log4j.xml</value></property></category>" } };
        for (String[] part : parts) {
            ConfigurationTestSupport.importAt(part[0], part[1], part[2]);
        }
        try {
            MockHttpServletResponse response = asAdmin("GET", "/datasource/config", null, "partition", "partition1");
            assertEquals(response.getContentAsString(), 200, response.getStatus());
            assertTrue(response.getContentAsString(), response.getContentAsString().contains("campaignDS"));
            assertTrue(response.getContentAsString(), response.getContentAsString().contains("4664"));
        } finally {
            IConfigurationManager config = ConfigurationManager.getInstance();
            for (int i = parts.length - 1; i >= 0; i--) {
                config.deleteElement(config.getElementByPath(parts[i][0] + "|" + parts[i][1]));
            }
            // the cached tree still holds what the deletes (by SQL) removed
            ((ConfigurationManager) config).getApplicationContext().getBean("sessionFactory", SessionFactory.class)
                    .getCache().evictAllRegions();
        }
    }

    @Test
    public void configurationValueIsRead() throws Exception {
        MockHttpServletResponse response = asAdmin("GET", "/configuration/get", null,
                "configPath", "Affinium|Manager|miscellaneous|charsetEncoding");
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        assertEquals("{\"charsetEncoding\":\"UTF-8\"}", response.getContentAsString());
    }

    @Test
    public void policiesAndRolesPermissionsAreListed() throws Exception {
        MockHttpServletResponse response = asAdmin("GET", "/policy/partitions/partition1/policies", null);
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        response = asAdmin("GET", "/policy/roles-permissions", null, "sso_destapp", "Manager");
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("Administer Users page"));
    }

    @Test
    public void licenceAnswersFromTheEmptyLicenceData() throws Exception {
        MockHttpServletResponse response = asAdmin("GET", "/license/getlicense", null);
        assertEquals(response.getContentAsString(), 200, response.getStatus());
    }

    private static String jwt(PrivateKey key) throws Exception {
        JwtClaims claims = new JwtClaims();
        claims.setSubject("asm_admin");
        claims.setExpirationTimeMinutesInTheFuture(5);
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(key);
        jws.setKeyIdHeaderValue("rest:key");
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        return "JWT|" + jws.getCompactSerialization();
    }

    private static void enableJwt(boolean enabled) throws Exception {
        ConfigurationTestSupport.check("Affinium|suite|security|JWTAuthentication|JWTAuthenticationEnabled", enabled);
    }

    /** With JWT sign-in switched on, a token that the key server's key verifies needs no m_tokenId. */
    @Test
    public void jwtSignedByTheKeyServersKeyReachesAHandler() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        byte[] publicKey = Base64.getEncoder().encode(keys.getPublic().getEncoded());
        HttpServer keyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        keyServer.createContext("/keys/rest.key", exchange -> {
            exchange.sendResponseHeaders(200, publicKey.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(publicKey);
            }
        });
        keyServer.start();
        ConfigurationManager.getInstance().changeStringProperty("Affinium|suite|security|JWTAuthentication",
                "JWTURL", "http://127.0.0.1:" + keyServer.getAddress().getPort() + "/keys");
        enableJwt(true);
        try {
            MockHttpServletResponse response = call("GET", "/applications", null, "Authorization", jwt(keys.getPrivate()));
            assertEquals(response.getContentAsString(), 200, response.getStatus());
            PrivateKey otherKey = generator.generateKeyPair().getPrivate();
            assertEquals(401, call("GET", "/applications", null, "Authorization", jwt(otherKey)).getStatus());
        } finally {
            enableJwt(false);
            keyServer.stop(0);
        }
    }
}
