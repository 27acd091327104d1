/*
 * Integration tests of the manager REST endpoints, sent over HTTP through WebAppServer.Client to
 * the running web application. The helpers build each request: call prefixes /api/manager and
 * sends a form body plus header pairs; signIn posts the login and takes the token from the JSON
 * answer. asAdmin signs in as asm_admin afresh on every call and puts the token, user name and
 * auth mode ahead of the caller's headers. Where a test switches a setting or starts a local
 * HttpServer on a free port to answer key or introspection requests, a finally block switches it
 * back or stops the server.
 */
package com.galrotor.manager.api.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationTestSupport;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.tools.WebAppServer.Client;
import com.galrotor.manager.tools.WebAppServer.Response;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;

import org.apache.commons.json.JSONObject;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.hibernate.SessionFactory;
import org.junit.Test;

import com.galrotor.manager.utils.PasswordManager;

/**
 * The REST API behind the licence filter, in the web application as Jetty runs it: each request
 * passes APISecurityFilter and reaches the Jersey servlet of the handlers that WEB-INF/web.xml
 * declares for /api/manager/*; a client signs in at /authentication/login and sends its token in
 * m_tokenId.
 */
public class ManagerRestApiTest extends ManagerContextTestBase {

    /** Sends a request; headers come as name, value pairs; a form body is sent as form data. */
    private static Response call(String method, String path, String form, String... headers) throws Exception {
        // Every path is placed under /api/manager, and the content type is always form-urlencoded,
        // even when form is null and the request carries only headers.
        return new Client().send(method, "/api/manager" + path, "application/x-www-form-urlencoded", form, headers);
    }

    /**
     * Signs in with the password "password". A non-200 answer fails the test with the response
     * body as the message; on success the token is read from the m_tokenId field of the JSON body.
     */
    private static String signIn(String user) throws Exception {
        Response response = call("POST", "/authentication/login", null,
                "m_user_name", user, "m_user_password", "password");
        assertEquals(response.body, 200, response.status);
        return new JSONObject(response.body).getString("m_tokenId");
    }

    /** A call of the signed-in user asm_admin, with the headers the handlers read. */
    private static Response asAdmin(String method, String path, String form, String... headers)
            throws Exception {
        // Six slots hold the three fixed header pairs, followed by the caller's pairs; with one
        // extra pair such as dsName and its value, the array holds 8 strings.
        String[] all = new String[headers.length + 6];
        // signIn runs here, so each asAdmin call logs in on its own and sends a fresh token, with
        // the same auth mode that the refused-token check below uses.
        System.arraycopy(new String[] {"m_tokenId", signIn("asm_admin"), "m_user_name", "asm_admin",
                "api_auth_mode", "manager"}, 0, all, 0, 6);
        System.arraycopy(headers, 0, all, 6, headers.length);
        return call(method, path, form, all);
    }

    @Test
    public void signInGivesATokenAndAWrongPasswordOrTokenIsRefused() throws Exception {
        // demo signs in with the same password, "password", that signIn always sends.
        assertNotNull(signIn("demo"));
        Response wrong = call("POST", "/authentication/login", null,
                "m_user_name", "demo", "m_user_password", "wrong");
        assertEquals(401, wrong.status);
        // The token is unknown, so the request is refused with 401 even though the user name and
        // auth mode are valid.
        Response badToken = call("GET", "/applications", null,
                "m_tokenId", "no-such-token", "m_user_name", "asm_admin", "api_auth_mode", "manager");
        assertEquals(401, badToken.status);
    }

    @Test
    public void applicationsAreListed() throws Exception {
        Response response = asAdmin("GET", "/applications", null);
        assertEquals(200, response.status);
        // The response body is also the assertion message, so a failure shows what the server
        // returned.
        assertTrue(response.body, response.body.contains("Manager"));
    }

    @Test
    public void userIsListedAddedUpdatedAndDeleted() throws Exception {
        String login = unique("rest");
        // The user's values travel as one JSON document inside the form field m_user_data,
        // URL-encoded so that its quotes and braces survive form encoding.
        String data = "m_user_data=" + URLEncoder.encode("{\"userId\":\"" + login
                + "\",\"password\":\"Secret#12\",\"firstName\":\"Rest\",\"userRole\":\"USER\"}", "UTF-8");
        Response response = asAdmin("POST", "/user/add", data);
        // The handlers answer 201 for add, 202 for update and 200 for delete.
        assertEquals(response.body, 201, response.status);
        response = asAdmin("GET", "/user/partitions/partition1/users", null);
        assertTrue(response.body, response.body.contains(login));

        // The same document is sent again with the first name changed; the result is checked
        // directly through UserManager rather than through the API.
        response = asAdmin("PUT", "/user/update", data.replace("Rest", "Renamed"));
        assertEquals(response.body, 202, response.status);
        assertEquals("Renamed", UserManager.getInstance().getUserByName(login).getFirstName());

        // The delete reuses the add document; the userId in it names the user to delete.
        response = asAdmin("DELETE", "/user/delete", data);
        assertEquals(response.body, 200, response.status);
        assertNull(UserManager.getInstance().getUserByName(login));
    }

    /** An update that names only the first name keeps the user's other values. */
    @Test
    public void userUpdateKeepsWhatItDoesNotName() throws Exception {
        String login = addUser("keep");
        User before = UserManager.getInstance().getUserByName(login);
        // The JSON names only userId and firstName, leaving every other value out.
        Response response = asAdmin("PUT", "/user/update", "m_user_data="
                + URLEncoder.encode("{\"userId\":\"" + login + "\",\"firstName\":\"Kept\"}", "UTF-8"));
        assertEquals(response.body, 202, response.status);
        User after = UserManager.getInstance().getUserByName(login);
        assertEquals("Kept", after.getFirstName());
        // The password reset flag, the creator and the expiry are compared before and after; the
        // expiry is compared in milliseconds, so a shift of even one millisecond fails.
        assertEquals(before.getPasswordReset(), after.getPasswordReset());
        assertEquals(before.getCreateBy(), after.getCreateBy());
        assertEquals(before.getPasswordExpirationDate().getTime(), after.getPasswordExpirationDate().getTime());
    }

    /** A user added without a role is stored, with the role of a normal user. */
    @Test
    public void userAddedWithoutARoleIsStored() throws Exception {
        String login = unique("rest");
        // The document has no userRole and no first name.
        Response response = asAdmin("POST", "/user/add", "m_user_data=" + URLEncoder.encode("{\"userId\":\""
                + login + "\",\"password\":\"Secret#12\"}", "UTF-8"));
        assertEquals(response.body, 201, response.status);
        assertNotNull(UserManager.getInstance().getUserByName(login));
        // The user is removed directly through UserManager, outside the API.
        UserManager.getInstance().deleteUser(login);
    }

    @Test
    public void dataSourceLoginIsRead() throws Exception {
        String source = unique("ds");
        // The data source password is stored encrypted by PasswordManager, while the handler is
        // expected to return it in plain form as "dbsecret".
        BaseSecurityManager.getInstance().addDbAccess("asm_admin", source, "dbuser",
                PasswordManager.getInstance().encrypt("dbsecret"));
        // The data source name travels as the dsName header.
        Response response = asAdmin("GET", "/datasource", null, "dsName", source);
        assertEquals(response.body, 200, response.status);
        JSONObject login = new JSONObject(response.body);
        assertEquals("dbuser", login.getString("db_login"));
        assertEquals("dbsecret", login.getString("db_password"));
    }

    /** A user's token does not read the data source login of another user named in the request. */
    @Test
    public void dataSourceLoginOfAnotherUserIsRefused() throws Exception {
        String source = unique("ds");
        BaseSecurityManager.getInstance().addDbAccess("asm_admin", source, "dbuser",
                PasswordManager.getInstance().encrypt("dbsecret"));
        // The token belongs to demo while m_user_name claims asm_admin; the server must tie the
        // token to its own user and answer 401.
        Response response = call("GET", "/datasource", null, "m_tokenId", signIn("demo"),
                "m_user_name", "asm_admin", "api_auth_mode", "manager", "dsName", source);
        assertEquals(response.body, 401, response.status);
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
        // importAt skips parts that already exist and creates missing parent categories along the
        // path.
        for (String[] part : parts) {
            ConfigurationTestSupport.importAt(part[0], part[1], part[2]);
        }
        try {
            // The partition header selects partition1, whose dataSources category holds the DSN
            // imported above.
            Response response = asAdmin("GET", "/datasource/config", null, "partition", "partition1");
            assertEquals(response.body, 200, response.status);
            assertTrue(response.body, response.body.contains("campaignDS"));
            // The listener port from unicaACListener must appear in the answer along with the DSN.
            assertTrue(response.body, response.body.contains("4664"));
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
        Response response = asAdmin("GET", "/configuration/get", null,
                "configPath", "Affinium|Manager|miscellaneous|charsetEncoding");
        assertEquals(response.body, 200, response.status);
        // The whole body is compared, so the answer must be a JSON object holding just this value,
        // keyed by the last path segment.
        assertEquals("{\"charsetEncoding\":\"UTF-8\"}", response.body);
    }

    /** A configuration write: JSON in the form field m_configuration_data; malformed JSON is refused. */
    @Test
    public void configurationIsUpdatedFromTheFormsJson() throws Exception {
        String category = "Affinium|suite|security|loginModes|OpenIdConnectLogin";
        IConfigurationManager config = ConfigurationManager.getInstance();
        // The current client ID is saved so that the finally block can restore it whatever the
        // assertions do.
        String before = ((Property) config.getElementByPath(category + "|openidClientID")).getValue();
        try {
            // The JSON key clientID is expected to land in the property openidClientID of the
            // OpenIdConnectLogin category.
            Response response = asAdmin("POST", "/configuration/update",
                    "m_configuration_data=" + URLEncoder.encode("{\"clientID\":\"kiwi-app\"}", "UTF-8"));
            assertEquals(response.body, 201, response.status);
            assertEquals("kiwi-app", ((Property) config.getElementByPath(category + "|openidClientID")).getValue());
            // %7B decodes to an opening brace, so the field holds "{kiwi", which is not valid
            // JSON, and the handler answers 500.
            assertEquals(500, asAdmin("POST", "/configuration/update", "m_configuration_data=%7Bkiwi").status);
        } finally {
            config.changeStringProperty(category, "openidClientID", before);
        }
    }

    /** An API whose name only begins with that of an unprotected wildcard entry still needs a token. */
    @Test
    public void apiBesideAnUnprotectedWildcardNeedsAToken() throws Exception {
        String entry = "Affinium|suite|security|apiSecurity|manager|appAuthDetails";
        IConfigurationManager config = ConfigurationManager.getInstance();
        String before = ((Property) config.getElementByPath(entry + "|apiUri")).getValue();
        config.changeStringProperty(entry, "apiUri", "/config/*");
        try {
            // No m_tokenId header is sent, so the request could only succeed on an unprotected
            // path.
            assertEquals(401, call("GET", "/configuration/get", null,
                    "configPath", "Affinium|Manager|miscellaneous|charsetEncoding").status);
        } finally {
            config.changeStringProperty(entry, "apiUri", before);
        }
    }

    /** The form sign-in with a password that form encoding changes; a wrong one is refused. */
    @Test
    public void formSignInTakesAPasswordWithAtAmpersandAndHash() throws Exception {
        String login = addUser("form");
        // @, & and # have meaning in URLs and forms, so this password tests that the form body is
        // decoded field by field.
        UserManager.getInstance().resetPassword(login, "Kea@ridge&2026#");
        // permissionId and the user name come first in the body, and the password is appended
        // last.
        String form = "permissionId=101&m_user_name=" + login + "&m_user_password=";
        Response response = call("POST", "/authentication/v1/login", form + URLEncoder.encode("Kea@ridge&2026#", "UTF-8"));
        assertEquals(response.body, 200, response.status);
        // Only the encoded form of "Kea@ridge", a prefix of the password, is sent, so the login
        // fails with 401.
        assertEquals(401, call("POST", "/authentication/v1/login", form + "Kea%40ridge").status);
    }

    /** A user locked out after failed tries gets no application details, even with the right password. */
    @Test
    public void lockedOutUserGetsNoApplicationDetails() throws Exception {
        String login = addUser("locked");
        // The user is disabled through UserManager before the request; the right password must
        // then still get 403.
        UserManager.getInstance().disableUser(login, 3);
        Response response = call("POST", "/authentication/appauthdetails", null,
                "m_user_name", login, "m_user_password", "Secret#12");
        assertEquals(response.body, 403, response.status);
    }

    /** The application client details go to a platform administrator only, not to an ordinary user. */
    @Test
    public void applicationDetailsNeedAPlatformAdministrator() throws Exception {
        Response response = call("POST", "/authentication/appauthdetails", null,
                "m_user_name", "demo", "m_user_password", "password");
        // demo's correct password still gets 403, because demo is not a platform administrator.
        assertEquals(response.body, 403, response.status);
        response = call("POST", "/authentication/appauthdetails", null,
                "m_user_name", "platform_admin", "m_user_password", "password");
        assertEquals(response.body, 200, response.status);
        // The administrator's answer carries the client secret.
        assertTrue(response.body, response.body.contains("CLIENT_SECRET"));
    }

    @Test
    public void policiesAndRolesPermissionsAreListed() throws Exception {
        Response response = asAdmin("GET", "/policy/partitions/partition1/policies", null);
        assertEquals(response.body, 200, response.status);
        // The target application is named by the sso_destapp header, and the answer must list the
        // named permission.
        response = asAdmin("GET", "/policy/roles-permissions", null, "sso_destapp", "Manager");
        assertEquals(response.body, 200, response.status);
        assertTrue(response.body, response.body.contains("Administer Users page"));
    }

    @Test
    public void licenceAnswersFromTheEmptyLicenceData() throws Exception {
        Response response = asAdmin("GET", "/license/getlicense", null);
        // Only the status is checked here.
        assertEquals(response.body, 200, response.status);
    }

    /**
     * Builds a signed token with subject asm_admin and an expiry five minutes ahead, signed RS256
     * under the key id "rest:key", in compact form with "JWT|" in front, as the Authorization
     * header carries it here.
     */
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
        // The path names a CheckboxProperty; check() sets the selection of each of its values and
        // saves each one through the API edit call.
        ConfigurationTestSupport.check("Affinium|suite|security|JWTAuthentication|JWTAuthenticationEnabled", enabled);
    }

    /** With JWT sign-in switched on, a token that the key server's key verifies needs no m_tokenId. */
    @Test
    public void jwtSignedByTheKeyServersKeyReachesAHandler() throws Exception {
        // A new 2048-bit RSA pair is made for each run, and only its public half is published.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // The public key is served as the Base64 text of its encoded form.
        byte[] publicKey = Base64.getEncoder().encode(keys.getPublic().getEncoded());
        // Port 0 lets the system pick a free port; the real port is read back to build JWTURL.
        HttpServer keyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The key file name pairs with the key id "rest:key" that jwt() puts in the token header.
        keyServer.createContext("/keys/rest.key", exchange -> {
            exchange.sendResponseHeaders(200, publicKey.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(publicKey);
            }
        });
        keyServer.start();
        // JWTURL points at the /keys base of the local server.
        ConfigurationManager.getInstance().changeStringProperty("Affinium|suite|security|JWTAuthentication",
                "JWTURL", "http://127.0.0.1:" + keyServer.getAddress().getPort() + "/keys");
        enableJwt(true);
        try {
            // No m_tokenId header is sent, so the JWT alone must let the request through.
            Response response = call("GET", "/applications", null, "Authorization", jwt(keys.getPrivate()));
            assertEquals(response.body, 200, response.status);
            PrivateKey otherKey = generator.generateKeyPair().getPrivate();
            // A token signed by a key the server does not publish fails verification and gets 401.
            assertEquals(401, call("GET", "/applications", null, "Authorization", jwt(otherKey)).status);
        } finally {
            // JWT sign-in is switched off and the key server stopped, even when an assertion
            // fails.
            enableJwt(false);
            keyServer.stop(0);
        }
    }

    /** In blueid mode the user named in m_user_name must be the subject of the access token. */
    @Test
    public void blueidTokenActsOnlyForItsSubject() throws Exception {
        // The introspection answer is fixed, so any token is reported active with subject demo.
        byte[] answer = "{\"active\":true,\"sub\":\"demo\"}".getBytes("UTF-8");
        HttpServer provider = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        provider.createContext("/introspect", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        provider.start();
        String category = "Affinium|suite|security|loginModes|OpenIdConnectLogin";
        // The URL property is created empty if the seed lacks it, so that changeStringProperty
        // below has a property to change.
        ConfigurationTestSupport.importAt(category, "blueidIntrospectionEndpointURL",
                "<property name=\"blueidIntrospectionEndpointURL\" type=\"string\"><value></value></property>");
        ConfigurationManager.getInstance().changeStringProperty(category, "blueidIntrospectionEndpointURL",
                "http://127.0.0.1:" + provider.getAddress().getPort() + "/introspect");
        try {
            // The token's subject, demo, matches m_user_name, so the answer is 200.
            assertEquals(200, call("GET", "/applications", null, "api_auth_mode", "blueid",
                    "m_blueid_token", "access-token", "m_user_name", "demo").status);
            // The same token with m_user_name asm_admin differs from the subject demo, so the
            // answer is 401.
            assertEquals(401, call("GET", "/applications", null, "api_auth_mode", "blueid",
                    "m_blueid_token", "access-token", "m_user_name", "asm_admin").status);
        } finally {
            // The URL is emptied again and the provider stopped, whatever the outcome.
            ConfigurationManager.getInstance().changeStringProperty(category, "blueidIntrospectionEndpointURL", "");
            provider.stop(0);
        }
    }
}
