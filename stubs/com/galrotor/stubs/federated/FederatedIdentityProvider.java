/*
 * Stand-in for the federated identity provider (an outside server) whose tokens sign users in to the
 * Platform (configuration Affinium|suite|security|federatedAuthentication: FederatedTokenManager and
 * its IdP client, com.ibm.ocm.idp.client). It runs on this machine (localhost only) and answers the
 * client's posts to <idpServerURL>/saml/token/{clientId}/{forUserId}/{spId}/{action}:
 *   create:   a SAML assertion signed with the key of a trusted client (the certificate of
 *             platform-home/conf/federated/client.p12) whose attributes name the same client, user
 *             and service provider: issues a new random token for them;
 *   validate: an assertion with tokenId, clientId, forUserId and spId: when the token was issued
 *             here for that client, user and service provider and has not expired, answers the
 *             token with the mapped user (the user it was issued for); anything else is refused;
 *   delete:   a signed assertion as for create: withdraws the user's tokens for that client.
 * Answers are SAML assertions with the attributes tokenId, clientId, forUserId, spId, lastAccessed
 * (and mappedUser), as IdPClientAssertionManager reads them; a refusal is HTTP 403.
 *
 * Start it from the repository root (class path as for the command-line tools, see README):
 *     java -cp target/classes:$(cat target/cp.txt) com.galrotor.stubs.federated.FederatedIdentityProvider
 * System properties: idp.port (8482), idp.keystore (platform-home/conf/federated/client.p12, whose
 * certificate is trusted), idp.password (changeit), idp.alias (client), idp.lifetime (seconds a
 * token is valid, 900).
 */
package com.galrotor.stubs.federated;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FederatedIdentityProvider {

    private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";

    private final PublicKey trustedClientKey;
    private final int lifetimeSeconds;
    private final SecureRandom random = new SecureRandom();
    /** tokenId -> {clientId, forUserId, spId, expiry in ms} */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();

    public FederatedIdentityProvider(PublicKey trustedClientKey, int lifetimeSeconds) {
        this.trustedClientKey = trustedClientKey;
        this.lifetimeSeconds = lifetimeSeconds;
    }

    /** Serves /idp/saml/token/ on the port (0: a free one) of localhost. */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/idp/saml/token/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String[] path = exchange.getRequestURI().getRawPath().split("/");
            int n = path.length;
            if (n < 8) {
                throw new IllegalArgumentException("expected .../saml/token/{clientId}/{forUserId}/{spId}/{action}");
            }
            String clientId = URLDecoder.decode(path[n - 4], "UTF-8");
            String forUserId = URLDecoder.decode(path[n - 3], "UTF-8");
            String spId = URLDecoder.decode(path[n - 2], "UTF-8");
            reply = answer(path[n - 1], clientId, forUserId, spId, read(exchange.getRequestBody()));
        } catch (Exception e) {
            status = 403;
            reply = "refused: " + e.getMessage();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/xml" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String action, String clientId, String forUserId, String spId, byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request));
        Map<String, String> attributes = attributes(document);
        if ("validate".equals(action)) {
            String tokenId = attributes.get("tokenId");
            String[] token = tokenId == null ? null : tokens.get(tokenId);
            if (token == null || !token[0].equals(clientId) || !token[1].equals(forUserId) || !token[2].equals(spId)
                    || !clientId.equals(attributes.get("clientId")) || !forUserId.equals(attributes.get("forUserId"))
                    || !spId.equals(attributes.get("spId")) || System.currentTimeMillis() > Long.parseLong(token[3])) {
                throw new IllegalArgumentException("no such token");
            }
            return assertion(tokenId, token, true);
        }
        checkSignature(document);
        if (!clientId.equals(attributes.get("clientId")) || !forUserId.equals(attributes.get("f_userId"))
                || !spId.equals(attributes.get("f_spId"))) {
            throw new IllegalArgumentException("the signed ids are not those of the request");
        }
        String[] token = { clientId, forUserId, spId, String.valueOf(System.currentTimeMillis() + lifetimeSeconds * 1000L) };
        if ("create".equals(action)) {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            String tokenId = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            tokens.put(tokenId, token);
            return assertion(tokenId, token, false);
        } else if ("delete".equals(action)) {
            tokens.values().removeIf(t -> t[0].equals(clientId) && t[1].equals(forUserId) && t[2].equals(spId));
            return assertion("deleted", token, false);
        }
        throw new IllegalArgumentException("unknown action " + action);
    }

    /** The enveloped signature of the root element, by the trusted client's key. */
    private void checkSignature(Document document) throws Exception {
        Element root = document.getDocumentElement();
        root.setIdAttribute("ID", true);
        NodeList signatures = root.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (signatures.getLength() != 1 || signatures.item(0).getParentNode() != root) {
            throw new IllegalArgumentException("not signed");
        }
        DOMValidateContext context = new DOMValidateContext(trustedClientKey, signatures.item(0));
        XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
        if (signature.getSignedInfo().getReferences().size() != 1
                || !("#" + root.getAttribute("ID")).equals(((Reference) signature.getSignedInfo().getReferences().get(0)).getURI())
                || !signature.validate(context)) {
            throw new IllegalArgumentException("bad signature");
        }
    }

    private static Map<String, String> attributes(Document document) {
        Map<String, String> attributes = new HashMap<String, String>();
        NodeList list = document.getElementsByTagNameNS(SAML, "Attribute");
        for (int i = 0; i < list.getLength(); i++) {
            Element attribute = (Element) list.item(i);
            attributes.put(attribute.getAttribute("Name"), attribute.getTextContent().trim());
        }
        return attributes;
    }

    private String assertion(String tokenId, String[] token, boolean mapped) {
        return "<saml2:Assertion xmlns:saml2=\"" + SAML + "\" ID=\"_" + Long.toHexString(random.nextLong())
                + "\" IssueInstant=\"" + new java.util.Date().toInstant() + "\" Version=\"2.0\">"
                + "<saml2:Issuer>federated-idp</saml2:Issuer><saml2:AttributeStatement>"
                + attribute("tokenId", tokenId) + attribute("clientId", token[0]) + attribute("forUserId", token[1])
                + attribute("spId", token[2]) + attribute("lastAccessed", new Timestamp(System.currentTimeMillis()).toString())
                + (mapped ? attribute("mappedUser", token[1]) : "") + "</saml2:AttributeStatement></saml2:Assertion>";
    }

    private static String attribute(String name, String value) {
        return "<saml2:Attribute Name=\"" + name + "\"><saml2:AttributeValue>"
                + value.replace("&", "&amp;").replace("<", "&lt;") + "</saml2:AttributeValue></saml2:Attribute>";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The public key of the certificate under the alias of a keystore (PKCS12 or JKS). */
    public static PublicKey certificateKey(String keystore, String password, String alias) throws Exception {
        KeyStore store = KeyStore.getInstance(keystore.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password.toCharArray());
        }
        return store.getCertificate(alias).getPublicKey();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("idp.port", 8482);
        new FederatedIdentityProvider(certificateKey(System.getProperty("idp.keystore", "platform-home/conf/federated/client.p12"),
                System.getProperty("idp.password", "changeit"), System.getProperty("idp.alias", "client")),
                Integer.getInteger("idp.lifetime", 900)).start(port);
        System.out.println("Federated IdP stand-in on http://localhost:" + port + "/idp");
    }
}
