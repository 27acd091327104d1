/*
 * Checks JWT sign-in end to end: a local HTTP server hands out the public key of an RSA pair made
 * for the run, and its URL is written into the configuration under JWT_PATH. token() signs RS256
 * tokens with subject asm_admin and a chosen key id and expiry, and principal() puts them in an
 * Authorization header for JWTAuthenticationManager.validatePrincipal. A verified token yields its
 * subject; a token signed with a foreign key, an expired token, a token with an unknown key id, or
 * a header without the JWT| prefix all yield null.
 */
package com.galrotor.manager.security.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationTestSupport;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * JWT sign-in: the token's key id names the public key that the key server of the configuration
 * (Affinium|suite|security|JWTAuthentication|JWTURL) hands out; a token it verifies gives its
 * subject as the principal.
 */
public class JWTAuthenticationManagerTest extends ManagerContextTestBase {

    /**
     * The server answers only /keys/test.key, so a token with this key id verifies only if the
     * manager turns it into that path under JWTURL.
     */
    private static final String KEY_ID = "test:key";
    private static final String JWT_PATH = "Affinium|suite|security|JWTAuthentication";
    private static HttpServer keyServer;
    private static KeyPair keys;

    @BeforeClass
    public static void startKeyServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // The public key is served as the Base64 of its X.509 encoding, as Key.getEncoded returns
        // it for an RSA public key.
        final byte[] publicKey = Base64.getEncoder().encode(keys.getPublic().getEncoded());
        // Port 0 lets the system pick a free port; the URL below reads the actual port back.
        keyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        keyServer.createContext("/keys/", (HttpExchange exchange) -> {
            boolean known = exchange.getRequestURI().getPath().equals("/keys/test.key");
            // Length -1 sends a response with no body, which fits the 404 for any other key path.
            exchange.sendResponseHeaders(known ? 200 : 404, known ? publicKey.length : -1);
            if (known) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(publicKey);
                }
            }
            exchange.close();
        });
        keyServer.start();
        String url = "http://127.0.0.1:" + keyServer.getAddress().getPort() + "/keys";

        // The property is first created under JWT_PATH with this run's URL, and then set through
        // ConfigurationManager, so the configuration the manager reads points at this run's
        // server.
        ConfigurationTestSupport.importAt(JWT_PATH, "JWTURL",
                "<property name=\"JWTURL\" type=\"string\"><value>" + url + "</value></property>");
        ConfigurationManager.getInstance().changeStringProperty(JWT_PATH, "JWTURL", url);
    }

    @AfterClass
    public static void stopKeyServer() {
        keyServer.stop(0);
    }

    private static String token(String keyId, PrivateKey key, int minutesToExpiry) throws Exception {
        JwtClaims claims = new JwtClaims();
        claims.setSubject("asm_admin");
        claims.setIssuedAtToNow();
        NumericDate expiry = NumericDate.now();
        // Long arithmetic: for -10 minutes the expiry lies 600 seconds before now, which makes the
        // token expired.
        expiry.addSeconds(minutesToExpiry * 60L);
        claims.setExpirationTime(expiry);
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(key);
        jws.setKeyIdHeaderValue(keyId);
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        return jws.getCompactSerialization();
    }

    private static String principal(String token) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/api/manager/users");
        // The token has to follow the JWT| prefix; the last refused case shows that a header
        // without it yields null.
        request.addHeader("Authorization", "JWT|" + token);
        return JWTAuthenticationManager.validatePrincipal(request);
    }

    @Test
    public void verifiedTokenGivesItsSubject() throws Exception {
        assertEquals("asm_admin", principal(token(KEY_ID, keys.getPrivate(), 5)));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/api/manager/users");
        // The same prefixed token is also accepted as the jwttoken request parameter.
        request.addParameter("jwttoken", "JWT|" + token(KEY_ID, keys.getPrivate(), 5));
        assertEquals("asm_admin", JWTAuthenticationManager.validatePrincipal(request));
    }

    @Test
    public void forgedExpiredOrUnknownKeyTokensAreRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Signed by a fresh key pair, so the signature doesn't match the public key the server
        // hands out.
        assertNull("other key", principal(token(KEY_ID, generator.generateKeyPair().getPrivate(), 5)));
        assertNull("expired", principal(token(KEY_ID, keys.getPrivate(), -10)));
        // other:key leads to a path the server answers with 404, so no key is found.
        assertNull("unknown key id", principal(token("other:key", keys.getPrivate(), 5)));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/api/manager/users");
        request.addHeader("Authorization", token(KEY_ID, keys.getPrivate(), 5));
        assertNull("no separator", JWTAuthenticationManager.validatePrincipal(request));
    }
}
