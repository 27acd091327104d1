/*
 * Signs a SAML DOM element in place. The constructor loads the partition's keystore once and keeps
 * its private key and certificate. signSAMLObject then builds an XML signature that points to the
 * element by its ID attribute and inserts it after the Issuer. The handler keeps only the key and
 * certificate, so one instance can sign any number of elements for its partition.
 */
package com.ibm.ocm.idp.client.saml;

import com.ibm.ocm.idp.client.IdPClient;
import com.ibm.ocm.idp.client.config.IdPClientConfigManager;
import com.ibm.ocm.idp.client.exception.IdPClientException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Signs the SAML objects of the client with the key of its keystore (enveloped XML signature,
 * RSA-SHA256, exclusive canonicalization, with the certificate in the KeyInfo). The keystore path,
 * password and key alias are the client settings of the partition.
 */
public class IdPClientSignatureHandler {

	private static final String SAML2_ASSERTION_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	private final PrivateKey privateKey;

	private final X509Certificate certificate;

	public IdPClientSignatureHandler(final String partition) throws Exception {
		final String path = IdPClientConfigManager.getProperty(IdPClient.IDP_CLIENT_KEYSTORE_PATH, partition);
		final String passkey = IdPClientConfigManager.getProperty(IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY, partition);
		final String alias = IdPClientConfigManager.getProperty(IdPClient.IDP_CLIENT_KEYSTORE_ALIAS, partition);

		// A path ending in .jks, in any letter case, loads as JKS; any other file uses the JVM's
		// default keystore type.
		final KeyStore keyStore = KeyStore.getInstance(path.toLowerCase().endsWith(".jks") ? "JKS" : KeyStore.getDefaultType());
		final InputStream in = new FileInputStream(path);
		try {
			keyStore.load(in, passkey.toCharArray());
		} finally {
			// Closing in finally keeps a wrong password or a corrupt file from leaving the file
			// open.
			in.close();
		}
		// The keystore password doubles as the key password, so the key entry must be protected by
		// that same password.
		privateKey = (PrivateKey) keyStore.getKey(alias, passkey.toCharArray());
		certificate = (X509Certificate) keyStore.getCertificate(alias);
		// getKey and getCertificate give null for an alias that is absent, and this check turns
		// that into an error at construction rather than at signing time.
		if (null == privateKey || null == certificate) {
			throw new IdPClientException("No private key and certificate under the alias [" + alias + "] in the keystore [" + path + "].");
		}
	}

	/**
	 * Sign the element (which has an "ID" attribute) with an enveloped signature placed after its
	 * Issuer child, where the SAML schema wants it.
	 */
	public void signSAMLObject(final Element element) throws Exception {
		final String id = element.getAttribute("ID");
		if (id == null || id.length() == 0) {
			throw new IdPClientException("The SAML object to sign has no ID.");
		}
		// Declaring ID as the DOM id attribute lets the signer resolve the reference #id to this
		// element; without it the same-document reference would not be found.
		element.setIdAttribute("ID", true);

		final XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		final List<Transform> transforms = new java.util.ArrayList<Transform>();
		// The enveloped transform removes the signature from the digested content. Exclusive
		// canonicalization keeps the digest independent of namespaces inherited from outer
		// elements.
		transforms.add(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
		transforms.add(factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
		final Reference reference = factory.newReference("#" + id, factory.newDigestMethod(DigestMethod.SHA256, null),
				transforms, null, null);
		final SignedInfo signedInfo = factory.newSignedInfo(
				factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				factory.newSignatureMethod(RSA_SHA256, null), Collections.singletonList(reference));

		final KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
		final KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(
				keyInfoFactory.newX509Data(Collections.singletonList(certificate))));

		final Node nextSibling = nextSiblingOfIssuer(element);
		// With a sibling the signature is inserted before it; with none it is appended as the
		// element's last child.
		final DOMSignContext context = nextSibling != null ? new DOMSignContext(privateKey, element, nextSibling)
				: new DOMSignContext(privateKey, element);
		// Signature elements are written with the ds prefix rather than in a default namespace.
		context.setDefaultNamespacePrefix("ds");
		final XMLSignature signature = factory.newXMLSignature(signedInfo, keyInfo);
		signature.sign(context);
	}

	/**
	 * @return the node after the Issuer child of the element, or its first child when it has no Issuer
	 */
	private Node nextSiblingOfIssuer(final Element element) {
		// Only direct children are searched. An Issuer that is the last child yields null, so the
		// signature is appended at the end. An element with no Issuer gets the signature at its
		// front, or at its end when it has no children.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && "Issuer".equals(child.getLocalName())
					&& SAML2_ASSERTION_NS.equals(child.getNamespaceURI())) {
				return child.getNextSibling();
			}
		}
		return element.getFirstChild();
	}
}
