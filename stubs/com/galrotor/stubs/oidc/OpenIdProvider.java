/*
 * Stand-in for the OpenID Connect provider (an outside server) that the Platform signs users in
 * with in the login mode OpenIdConnect (configuration Affinium|suite|security|loginModes|
 * OpenIdConnectLogin, read by StaticServerConfigurationService and StaticClientConfigurationService
 * for MITRE's OIDCAuthenticationFilter at /openid_connect_login). It runs on this machine (localhost
 * only) and serves the authorization code flow for one registered client:
 *   GET  /oidc/authorize  (response_type=code, client_id, redirect_uri, state, nonce): asks for the
 *        user name (it keeps no directory of its own: the Platform decides whether the user is
 *        known), then redirects to redirect_uri with a one-time code and the state;
 *   POST /oidc/token      (grant_type=authorization_code, code, redirect_uri; the client's id and
 *        secret by HTTP Basic or in the form): answers the access token and an ID token (iss, sub =
 *        the user name, aud = the client id, iat, exp, the nonce) signed HS256 with the client
 *        secret, as the client checks it; a wrong secret, code or redirect_uri gets an OAuth error.
 *
 * Start it from the repository root (class path as for the command-line tools, see README):
 *     java -cp target/classes:$(cat target/cp.txt) com.galrotor.stubs.oidc.OpenIdProvider
 * System properties: op.port (8481), op.issuer (http://localhost:8481/oidc), op.clientId
 * (platform), op.clientSecret (secret-of-the-platform-at-the-openid-provider, at least 32
 * characters), op.lifetime (seconds a code and an ID token are valid, 300).
 */
package com.galrotor.stubs.oidc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.keys.HmacKey;

public class OpenIdProvider {

    private final String issuer;
    private final String clientId;
    private final String clientSecret;
    private final int lifetimeSeconds;
    private final SecureRandom random = new SecureRandom();
    /** code -> {user, redirect_uri, nonce, expiry in ms} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();

    public OpenIdProvider(String issuer, String clientId, String clientSecret, int lifetimeSeconds) {
        this.issuer = issuer;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.lifetimeSeconds = lifetimeSeconds;
    }

    /** Serves /oidc/authorize and /oidc/token on the port (0: a free one) of localhost. */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/oidc/authorize", this::authorize);
        server.createContext("/oidc/token", this::token);
        server.start();
        return server;
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String redirectUri = form.get("redirect_uri");
        String user = form.get("username");
        if (!clientId.equals(form.get("client_id")) || !"code".equals(form.get("response_type")) || redirectUri == null) {
            send(exchange, 400, "text/html", "<p>Unknown client, or not a code request.</p>");
        } else if (user == null || user.trim().isEmpty()) {
            StringBuilder page = new StringBuilder("<form method=\"post\"><p>User name: <input name=\"username\"></p>");
            for (Map.Entry<String, String> field : form.entrySet()) {
                page.append("<input type=\"hidden\" name=\"").append(escape(field.getKey())).append("\" value=\"")
                        .append(escape(field.getValue())).append("\">");
            }
            send(exchange, 200, "text/html", page.append("<input type=\"submit\" value=\"Sign in\"></form>").toString());
        } else {
            String code = newSecret();
            codes.put(code, new String[] { user.trim(), redirectUri, form.get("nonce"),
                    String.valueOf(System.currentTimeMillis() + lifetimeSeconds * 1000L) });
            String state = form.get("state");
            exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?")
                    + "code=" + code + (state == null ? "" : "&state=" + URLEncoder.encode(state, "UTF-8")));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String id = form.get("client_id");
        String secret = form.get("client_secret");
        String basic = exchange.getRequestHeaders().getFirst("Authorization");
        if (basic != null && basic.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            id = URLDecoder.decode(pair[0], "UTF-8");
            secret = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : null;
        }
        if (!clientId.equals(id) || !clientSecret.equals(secret)) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        String[] grant = form.get("code") == null ? null : codes.remove(form.get("code"));
        if (!"authorization_code".equals(form.get("grant_type")) || grant == null
                || !grant[1].equals(form.get("redirect_uri")) || System.currentTimeMillis() > Long.parseLong(grant[3])) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        try {
            JwtClaims claims = new JwtClaims();
            claims.setIssuer(issuer);
            claims.setSubject(grant[0]);
            claims.setAudience(clientId);
            claims.setIssuedAtToNow();
            claims.setExpirationTimeMinutesInTheFuture(lifetimeSeconds / 60f);
            if (grant[2] != null) {
                claims.setClaim("nonce", grant[2]);
            }
            JsonWebSignature jws = new JsonWebSignature();
            jws.setPayload(claims.toJson());
            jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.HMAC_SHA256);
            jws.setKey(new HmacKey(clientSecret.getBytes(StandardCharsets.UTF_8)));
            send(exchange, 200, "application/json", "{\"access_token\":\"" + newSecret() + "\",\"token_type\":\"Bearer\","
                    + "\"expires_in\":" + lifetimeSeconds + ",\"id_token\":\"" + jws.getCompactSerialization() + "\"}");
        } catch (Exception e) {
            send(exchange, 500, "application/json", "{\"error\":\"server_error\"}");
        }
    }

    private String newSecret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("op.port", 8481);
        new OpenIdProvider(System.getProperty("op.issuer", "http://localhost:8481/oidc"),
                System.getProperty("op.clientId", "platform"),
                System.getProperty("op.clientSecret", "secret-of-the-platform-at-the-openid-provider"),
                Integer.getInteger("op.lifetime", 300)).start(port);
        System.out.println("OpenID Connect provider stand-in on http://localhost:" + port + "/oidc");
    }
}
