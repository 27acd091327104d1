/*
 * Stand-in for the SAML 2.0 identity provider (an outside server) that the Platform signs users in
 * with in the login mode SAMLLogin (configuration Affinium|suite|security|loginModes|SAMLLogin).
 * It runs on this machine (localhost only) and answers the AuthnRequest that the Platform's /sso
 * posts (HTTP-POST binding, parameter SAMLRequest) to http://localhost:8480/idp/sso: it asks for
 * the user name (it keeps no directory of its own: the Platform decides whether the user is known)
 * and posts back to the request's AssertionConsumerServiceURL a Response whose assertion names that
 * user, signed with OpenSAML by the key of platform-home/conf/saml/idp-signing.p12, the key whose
 * certificate the IdP metadata beside it (idp-metadata.xml) holds.
 *
 * Start it from the repository root (class path as for the command-line tools, see README):
 *     java -cp target/classes:$(cat target/cp.txt) com.galrotor.stubs.saml.SamlIdentityProvider
 * System properties: idp.port (8480), idp.entityId (http://localhost:8480/idp), idp.keystore
 * (platform-home/conf/saml/idp-signing.p12), idp.password (changeit), idp.alias (idp),
 * idp.lifetime (seconds an assertion is valid, 300).
 */
package com.galrotor.stubs.saml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.impl.SAMLObjectContentReference;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * Plays the SAML identity provider on localhost. main starts a JDK HttpServer whose /idp/sso
 * handler answers a posted SAMLRequest with a form asking for a user name, carrying the request
 * along in a hidden field. That form posts back to the same path, where respond builds a signed
 * Response and the page auto-submits it as SAMLResponse to the request's
 * AssertionConsumerServiceURL. The constructor bootstraps OpenSAML and loads the certificate and
 * key from the PKCS12 store once, so it must finish before any request reaches respond. form
 * merges the query-string and body parameters, and on a duplicate name the body's value wins.
 */
public class SamlIdentityProvider {

    private static final String BEARER = "urn:oasis:names:tc:SAML:2.0:cm:bearer";

    private final String entityId;
    private final BasicX509Credential credential = new BasicX509Credential();
    private final int lifetimeSeconds;

    public SamlIdentityProvider(String entityId, File keystore, String password, String alias, int lifetimeSeconds)
            throws Exception {
        DefaultBootstrap.bootstrap();
        this.entityId = entityId;
        this.lifetimeSeconds = lifetimeSeconds;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password.toCharArray());
        }
        credential.setEntityCertificate((X509Certificate) store.getCertificate(alias));
        credential.setPrivateKey((PrivateKey) store.getKey(alias, password.toCharArray()));
    }

    /**
     * Answers an AuthnRequest (Base64, as posted) for the user: the signed Response, Base64.
     */
    public String respond(String samlRequest, String user) throws Exception {
        AuthnRequest request = (AuthnRequest) unmarshall(Base64.decode(samlRequest));
        String consumer = request.getAssertionConsumerServiceURL();
        DateTime now = new DateTime();

        Response response = build(Response.DEFAULT_ELEMENT_NAME);
        response.setID("_" + UUID.randomUUID());
        response.setInResponseTo(request.getID());
        response.setIssueInstant(now);
        response.setVersion(SAMLVersion.VERSION_20);
        response.setDestination(consumer);
        response.setIssuer(issuer());
        Status status = build(Status.DEFAULT_ELEMENT_NAME);
        StatusCode code = build(StatusCode.DEFAULT_ELEMENT_NAME);
        // The status is Success for every request that parses, and any non-blank name gets an
        // assertion. A real identity provider answers with a non-success status when it cannot
        // authenticate the user.
        code.setValue(StatusCode.SUCCESS_URI);
        status.setStatusCode(code);
        response.setStatus(status);

        Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
        assertion.setID("_" + UUID.randomUUID());
        assertion.setIssueInstant(now);
        assertion.setVersion(SAMLVersion.VERSION_20);
        assertion.setIssuer(issuer());

        NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
        nameId.setValue(user);
        if (request.getNameIDPolicy() != null) {
            nameId.setFormat(request.getNameIDPolicy().getFormat());
        }
        SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
        confirmationData.setInResponseTo(request.getID());
        confirmationData.setRecipient(consumer);
        confirmationData.setNotOnOrAfter(now.plusSeconds(lifetimeSeconds));
        SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
        confirmation.setMethod(BEARER);
        confirmation.setSubjectConfirmationData(confirmationData);
        Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
        subject.setNameID(nameId);
        subject.getSubjectConfirmations().add(confirmation);
        assertion.setSubject(subject);

        Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
        conditions.setNotBefore(now.minusSeconds(60));
        conditions.setNotOnOrAfter(now.plusSeconds(lifetimeSeconds));
        if (request.getIssuer() != null) {
            Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
            audience.setAudienceURI(request.getIssuer().getValue());
            AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
            restriction.getAudiences().add(audience);
            conditions.getAudienceRestrictions().add(restriction);
        }
        assertion.setConditions(conditions);

        AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
        classRef.setAuthnContextClassRef(AuthnContext.PPT_AUTHN_CTX);
        AuthnContext context = build(AuthnContext.DEFAULT_ELEMENT_NAME);
        context.setAuthnContextClassRef(classRef);
        AuthnStatement statement = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
        statement.setAuthnInstant(now);
        statement.setAuthnContext(context);
        assertion.getAuthnStatements().add(statement);
        response.getAssertions().add(assertion);

        // enveloped signature of the Response, with the certificate in its KeyInfo
        Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
        signature.setSigningCredential(credential);
        SecurityHelper.prepareSignatureParams(signature, credential, null, null);
        signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        response.setSignature(signature);
        ((SAMLObjectContentReference) signature.getContentReferences().get(0))
                .setDigestAlgorithm(SignatureConstants.ALGO_ID_DIGEST_SHA256);
        Element element = Configuration.getMarshallerFactory().getMarshaller(response).marshall(response);
        Signer.signObject(signature);
        return Base64.encodeBytes(XMLHelper.nodeToString(element).getBytes(StandardCharsets.UTF_8),
                Base64.DONT_BREAK_LINES);
    }

    private Issuer issuer() {
        Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(entityId);
        return issuer;
    }

    @SuppressWarnings("unchecked")
    private static <T extends XMLObject> T build(QName name) {
        return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
    }

    private static XMLObject unmarshall(byte[] xml) throws Exception {
        Element element = new BasicParserPool().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        return Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
    }

    // ------------------------------------------------------------------ the HTTP side

    /** /idp/sso: the sign-in form for a posted SAMLRequest, then the Response posted to the Platform. */
    private void handle(HttpExchange exchange) throws java.io.IOException {
        String page;
        int status = 200;
        try {
            Map<String, String> form = form(exchange);
            String samlRequest = form.get("SAMLRequest");
            String user = form.get("username");
            if (samlRequest == null) {
                status = 400;
                page = "<p>No SAMLRequest was posted.</p>";
            } else if (user == null || user.trim().isEmpty()) {
                page = "<form method=\"post\"><p>User name: <input name=\"username\"></p>"
                        + "<input type=\"hidden\" name=\"SAMLRequest\" value=\"" + samlRequest + "\">"
                        + "<input type=\"submit\" value=\"Sign in\"></form>";
            } else {
                // The SAMLRequest is only Base64-decoded, as the HTTP-POST binding sends it. A
                // request deflated for the HTTP-Redirect binding fails to unmarshal here and gets
                // the 400 page instead of a sign-in form.
                AuthnRequest request = (AuthnRequest) unmarshall(Base64.decode(samlRequest));
                page = "<body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                        + escape(request.getAssertionConsumerServiceURL()) + "\">"
                        + "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + respond(samlRequest, user.trim())
                        + "\"><noscript><input type=\"submit\" value=\"Continue\"></noscript></form></body>";
            }
        } catch (Exception e) {
            status = 400;
            page = "<p>" + escape(String.valueOf(e)) + "</p>";
        }
        byte[] body = ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>SAML IdP stand-in</title></head>"
                + page + "</html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<String, String>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("idp.port", 8480);
        SamlIdentityProvider idp = new SamlIdentityProvider(
                System.getProperty("idp.entityId", "http://localhost:8480/idp"),
                new File(System.getProperty("idp.keystore", "platform-home/conf/saml/idp-signing.p12")),
                System.getProperty("idp.password", "changeit"), System.getProperty("idp.alias", "idp"),
                Integer.getInteger("idp.lifetime", 300));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/idp/sso", idp::handle);
        server.start();
        System.out.println("SAML IdP stand-in on http://localhost:" + port + "/idp/sso");
    }
}
