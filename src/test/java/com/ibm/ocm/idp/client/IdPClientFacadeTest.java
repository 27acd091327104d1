/*
 * Tests the IdP client facade against a local JDK HTTP server that acts as the IdP. setUp runs
 * once: it has the running JDK's keytool make a fresh RSA key pair in a temporary PKCS12 keystore,
 * and it starts the server holding that certificate's public key. It then builds the facade from
 * properties naming the server URL and the same keystore, so the client signs with the key the
 * server verifies against. answer checks the posted signature and builds its reply from the
 * request path and the posted user attribute; tearDown stops the server.
 */
package com.ibm.ocm.idp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.ibm.ocm.idp.client.model.IdPClientToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Properties;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The identity-provider client: a sign-in posts a SAML assertion signed with the client's key to
 * the IdP server and reads the token from the assertion the server answers with. The IdP server
 * here checks the signature with the client's certificate and answers from the posted attributes.
 */
public class IdPClientFacadeTest {

    private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";
    /**
     * Both are created once in setUp and shared by every test; the server is stopped in tearDown.
     */
    private static HttpServer idpServer;
    private static IdPClientFacade facade;

    @BeforeClass
    public static void setUp() throws Exception {
        // createTempFile only reserves a unique name; deleting the file at once lets keytool
        // create the keystore instead of finding an empty file in its place.
        File keystore = File.createTempFile("idpclient", ".p12");
        keystore.delete();
        keystore.deleteOnExit();
        // keytool writes a 2048-bit RSA key pair with a self-signed certificate under the alias
        // client, valid for two days; error output is merged so that a single stream carries
        // everything.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=idp client",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "secret1", "-keypass", "secret1").redirectErrorStream(true).start();
        // The tool's output is the assertion message, so a failure shows keytool's reason; reading
        // the output before waitFor keeps the process from blocking on a full pipe.
        assertEquals(IOUtils.toString(keytool.getInputStream(), "UTF-8"), 0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "secret1".toCharArray());
        }
        // Only the certificate's public key is handed to the server, which uses it to verify the
        // client's signatures.
        final PublicKey clientKey = store.getCertificate("client").getPublicKey();

        idpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any exception from answer, such as a missing or bad signature, becomes a 403 whose body
        // is the message; every other answer is sent with 200.
        idpServer.createContext("/idp/saml/token/", (HttpExchange exchange) -> {
            String reply;
            int status = 200;
            try {
                reply = answer(exchange.getRequestURI().getPath(), IOUtils.toByteArray(exchange.getRequestBody()), clientKey);
            } catch (Exception e) {
                status = 403;
                reply = "refused: " + e.getMessage();
            }
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        idpServer.start();

        Properties properties = new Properties();
        // The server was bound to port 0, so the URL is built from the port it actually got.
        properties.setProperty(IdPClient.IDP_SERVER_URL, "http://127.0.0.1:" + idpServer.getAddress().getPort() + "/idp");
        // the client "campaign"'s own URL: a server URL loaded before in this JVM is kept
        properties.setProperty(IdPClient.IDP_SERVER_URL + ".campaign", "http://127.0.0.1:" + idpServer.getAddress().getPort() + "/idp");
        // The keystore path, password and alias match what keytool produced, so the assertions the
        // client signs pass the server's check.
        properties.setProperty(IdPClient.IDP_CLIENT_CERTIFICATE_ISSUER, "platform");
        properties.setProperty(IdPClient.IDP_CLIENT_KEYSTORE_PATH, keystore.getPath());
        properties.setProperty(IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY, "secret1");
        properties.setProperty(IdPClient.IDP_CLIENT_KEYSTORE_ALIAS, "client");
        facade = IdPClientFactory.getInstance(properties).getIdPClientFacade(null);
    }

    @AfterClass
    public static void tearDown() {
        idpServer.stop(0);
    }

    /** The IdP server: a token for a signed create request, an HTML error page for the sp "down". */
    private static String answer(String path, byte[] request, PublicKey clientKey) throws Exception {
        // Path segments are counted from the end. For
        // /idp/saml/token/campaign/asm_admin/sp1/create, parts[length - 2] is sp1 and parts[length
        // - 4] is campaign.
        String[] parts = path.split("/");
        // The HTML page goes out with status 200, so the facade has to reject it by its content.
        if (parts[parts.length - 2].equals("down")) {
            return "<HTML><body>Service unavailable</body></HTML>";
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element assertion = document.getDocumentElement();
        // Declaring ID as an XML ID lets the signature's same-document reference to the root be
        // resolved during validation.
        assertion.setIdAttribute("ID", true);
        // Exactly one signature element in the whole document is accepted; none or several give a
        // 403.
        NodeList signatures = document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (signatures.getLength() != 1) {
            throw new IllegalStateException("not signed");
        }
        DOMValidateContext context = new DOMValidateContext(clientKey, signatures.item(0));
        // Only an assertion signed with the keystore's private key validates against the
        // certificate's key.
        if (!XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context)) {
            throw new IllegalStateException("bad signature");
        }
        // The user comes from the attribute named IdPClient.FEDERATED_USER_ID, and the last such
        // attribute wins. Without one the user stays null and the token id becomes
        // "token-of-null".
        String user = null;
        NodeList attributes = document.getElementsByTagNameNS(SAML, "Attribute");
        for (int i = 0; i < attributes.getLength(); i++) {
            Element attribute = (Element) attributes.item(i);
            if (IdPClient.FEDERATED_USER_ID.equals(attribute.getAttribute("Name"))) {
                user = attribute.getTextContent();
            }
        }
        // clientId and spId come from the path, while tokenId and forUserId come from the signed
        // attribute, so the test can tell which source fed each token field.
        return "<saml2:Assertion xmlns:saml2=\"" + SAML + "\" ID=\"_idp1\" IssueInstant=\"2026-01-01T00:00:00Z\" Version=\"2.0\">"
                + "<saml2:Issuer>idp</saml2:Issuer><saml2:AttributeStatement>"
                + attribute("tokenId", "token-of-" + user) + attribute("clientId", parts[parts.length - 4])
                + attribute("forUserId", user) + attribute("spId", parts[parts.length - 2])
                + attribute("lastAccessed", "2026-01-02 03:04:05.0") + "</saml2:AttributeStatement></saml2:Assertion>";
    }

    /**
     * Builds one SAML attribute with a single value, the form every field of the reply takes.
     */
    private static String attribute(String name, String value) {
        return "<saml2:Attribute Name=\"" + name + "\"><saml2:AttributeValue>" + value
                + "</saml2:AttributeValue></saml2:Attribute>";
    }

    @Test
    public void signInGivesTheIdPToken() throws Exception {
        // The expected values follow answer: the token id is built from the user, and the client
        // and sp come from the path.
        IdPClientToken token = facade.doIdPLogin("campaign", "asm_admin", "sp1");
        assertEquals("token-of-asm_admin", token.getTokenId());
        assertEquals("campaign", token.getClientId());
        assertEquals("asm_admin", token.getForUserId());
        assertEquals("sp1", token.getSpId());
    }

    @Test
    public void errorPageOrMissingIdsAreRefused() throws Exception {
        try {
            // The facade must refuse the HTML page with a message containing BAD RESPONSE instead
            // of reading it as a token.
            facade.doIdPLogin("campaign", "asm_admin", "down");
            fail("an HTML page taken as a token");
        } catch (IdPClientException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("BAD RESPONSE"));
        }
        try {
            // An empty user id must end in an IdPClientException; its message is not checked.
            facade.doIdPLogin("campaign", "", "sp1");
            fail("sign-in without a user");
        } catch (IdPClientException expected) {
        }
    }
}
