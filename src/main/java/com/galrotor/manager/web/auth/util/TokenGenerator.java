/*
 * Builds token strings from the current epoch milliseconds, a caller-supplied part and random
 * text, joined by hyphens. Every random character comes from a SecureRandom, giving tokens shaped
 * millis-extra-8-4-8-4-8. If extra contains hyphens, splitting on '-' no longer separates the
 * parts.
 */
package com.galrotor.manager.web.auth.util;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang.RandomStringUtils;

public class TokenGenerator {
	
	public static String getToken(String extra) {
		
		return new Date().getTime() + "-" + extra + "-" + generateRandomString();
	}
	
	 /**
	  * Each group character is an index-uniform pick from this array, so repeated entries are
	  * drawn more often.
	  */
	 public static char[] chars = new char [] {'E','g','b','C','T','U','7','h','l','K','X','v','a','1','A','j','M',
						'O','r','R','0','V','x','Z','J','2','e','B','G','m','n','p','Y','W','z',
						'w','9','c','H','t','y','u','Q','8','d','D','i','I','3','4','k','L','N','o','5','P','q','6'}; 
	 
	 public static String generateRandomString() {
	       
		 final int N = TokenGenerator.chars.length;

		 // Draws eight letters or digits from RandomStringUtils' full alphanumeric range, not from
		 // chars.
		 String random = RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom());
	      
	      StringBuilder sb = new StringBuilder();
	      Random randoms = new SecureRandom();
	      char c;
	      for (int i = 0; i < 4; i++) {
	         c = TokenGenerator.chars[randoms.nextInt(TokenGenerator.chars.length)];
	         sb.append(c);
	      }
	   
	      sb.append("-");
	      
	      for (int i = 0; i < 8; i++) {
		         c = TokenGenerator.chars[randoms.nextInt(TokenGenerator.chars.length)];
		         sb.append(c);
		      }
	   
	      sb.append("-");
	      
	      for (int i = 0; i < 4; i++) {
		         c = TokenGenerator.chars[randoms.nextInt(TokenGenerator.chars.length)];
		         sb.append(c);
		      }
	   
	      sb.append("-");
	      
	      for (int i = 0; i < 8; i++) {
		         c = TokenGenerator.chars[randoms.nextInt(TokenGenerator.chars.length)];
		         sb.append(c);
		      }
	      String output = sb.toString();
	      
	      // For example, "aB3dE9xQ" + '-' + "Egb7-...-...-..." gives 36 characters.
	      return random + '-' + output;
	   }
}
