package com.galrotor.manager.spring.util;

import com.galrotor.manager.web.auth.util.MessageDigest;

import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * This class implements the PasswordEncoder interface by using the Message Digest class
 * of the Platform's utilities package.
 */
public class PasswordEncoderImpl implements PasswordEncoder{
	private static Logger LOG = Logger.getLogger(PasswordEncoderImpl.class.getName());
	/**
	 * Encodes a password.
	 *
	 * @param rawPassword
	 *            password to be encoded
	 * @param salt
	 *            salt, unused in this implementation
	 * @return String encoded password using Message Digest class
	 */
	public String encodePassword(
		String rawPassword,
		Object salt)
	throws
		DataAccessException
	{
		try{
			return MessageDigest.hash(rawPassword);
		}catch(NoSuchAlgorithmException e){
			LOG.error(e);
			throw new RuntimeException("Error encrypting password "+e);
		}
	}

	/**
	 * Checks the validity of a password.
	 *
	 * @param encodedPassword
	 *            encoded password
	 * @param plainPassword
	 *            raw password
	 * @param salt
	 *            salt, unused by this implementation
	 * @return true if the passwords match false otherwise
	 */
	public boolean isPasswordValid(
		String encodedPassword,
		String plainPassword,
		Object salt)
	throws
		DataAccessException
	{
		try{
			// Falls back to MessageDigest.oldCompare when compare rejects, so a stored value
			// accepted by either check counts as valid.
			boolean pwMatch = MessageDigest.compare(plainPassword,encodedPassword);
			if (!pwMatch) {
	            pwMatch = MessageDigest.oldCompare(plainPassword, encodedPassword);
	        }
			return pwMatch;
		}catch(Exception e){
			// Any failure, including a stored value neither check can read, throws instead of
			// returning false.
			LOG.error(e);
			throw new RuntimeException("Error validating encrypted password. Password probably in plain text or created by an unknown Hash algorithm "+e);
		}
	}

	@Override
	public String encode(CharSequence rawPassword) {
		
		// Appending a null CharSequence adds the text null, so encode(null) hashes the four
		// characters null rather than failing here.
		StringBuilder sb = new StringBuilder();
		sb.append(rawPassword);
		
		try{
			return MessageDigest.hash(sb.toString());
		}catch(NoSuchAlgorithmException e){
			LOG.error(e);
			throw new RuntimeException("Error encrypting password "+e);
		}
	}

	@Override
	public boolean matches(CharSequence plainPassword,
			String encodedPassword) {

		// Same conversion and two-step check as isPasswordValid; a null plainPassword is compared
		// as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append(plainPassword);
		
		try{
			boolean pwMatch = MessageDigest.compare(sb.toString(),encodedPassword);
			if (!pwMatch) {
	            pwMatch = MessageDigest.oldCompare(sb.toString(), encodedPassword);
	        }
			return pwMatch;
		}catch(Exception e){
			LOG.error(e);
			throw new RuntimeException("Error validating encrypted password. Password probably in plain text or created by an unknown Hash algorithm "+e);
		}
	
	}
}
