/*
 * Stand-in for the PublicKeyLoader class of a JWT library that no public registry serves: it reads
 * a public key given as text, either as an OpenSSH "ssh-rsa" line or as an X.509
 * SubjectPublicKeyInfo (PEM "BEGIN PUBLIC KEY" block or bare Base64), with the JDK key factories.
 */
package com.ibm.imc.jwt.sshkeys;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.apache.log4j.Logger;

public class PublicKeyLoader {

	private static final Logger logger = Logger.getLogger(PublicKeyLoader.class);

	private static final String SSH_RSA = "ssh-rsa";

	/**
	 * @param text	the public key text
	 * @return the key, or null when the text is not a public key of a supported form
	 */
	public PublicKey loadFromString(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String key = text.trim();
		try {
			if (key.startsWith(SSH_RSA + " ")) {
				return loadSshRsa(key.split("\\s+")[1]);
			}
			String base64 = key.replaceAll("-----(BEGIN|END) [A-Z ]+-----", "").replaceAll("\\s", "");
			byte[] der = Base64.getDecoder().decode(base64);
			X509EncodedKeySpec spec = new X509EncodedKeySpec(der);
			try {
				return KeyFactory.getInstance("RSA").generatePublic(spec);
			} catch (java.security.spec.InvalidKeySpecException notRsa) {
				return KeyFactory.getInstance("EC").generatePublic(spec);
			}
		} catch (Exception e) {
			logger.error("Cannot read the public key: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Read the OpenSSH RSA key blob: string "ssh-rsa", mpint e, mpint n.
	 */
	private PublicKey loadSshRsa(String base64Blob) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64Blob)));
		String type = new String(readField(in), "US-ASCII");
		if (!SSH_RSA.equals(type)) {
			throw new IOException("Unsupported SSH key type " + type);
		}
		BigInteger exponent = new BigInteger(readField(in));
		BigInteger modulus = new BigInteger(readField(in));
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
	}

	private byte[] readField(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0 || length > 16384) {
			throw new IOException("Bad SSH key field length " + length);
		}
		byte[] field = new byte[length];
		in.readFully(field);
		return field;
	}
}
