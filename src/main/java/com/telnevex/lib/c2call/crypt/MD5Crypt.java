/*
 * Turns strings into lowercase hexadecimal MD5 digests. Each public hashing method builds its
 * input string in its own way: raw, joined with "#" after lowercasing each part, or joined with
 * ":" plus a fixed suffix and then lowercased as a whole. It digests the UTF-8 bytes of that
 * string and passes the 16 digest bytes to convertHexString, which turns them into 32 characters.
 * Four of the five hashing methods catch any exception, print it to standard error and return
 * null; the three-argument crypt returns null only when MD5 is unavailable.
 */
package com.telnevex.lib.c2call.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5Crypt {

	/**
	 * Hashes the input as given, with no lowercasing and no suffix, so "Bob" and "bob" give
	 * different digests; a null input throws inside the try and the result is null.
	 */
	public static String crypt(String str) {
		MessageDigest lDigest = null;
	    String lPassHash=null;
	
	    try {
	      lDigest = MessageDigest.getInstance("MD5");
	      lDigest.reset();
	      lDigest.update(str.getBytes(StandardCharsets.UTF_8));
	  
	      lPassHash=convertHexString(lDigest.digest());
	    }
	    
	    catch(Exception e) {
	    	System.err.println("crypt" + e);
	    }
	    
	    return lPassHash;  
	}
	
	public static String crypt(String str, String passwort, String algo) {
	    MessageDigest lDigest = null;
	    String lPassHash= null;
	
	    try {
	      lDigest = MessageDigest.getInstance("MD5");
	    }
	    
	    catch(NoSuchAlgorithmException nsae) {
	    	System.err.println("crypt" + nsae);
	    	return null;
	    }
	    
	    lDigest.reset();
	    // Each part is lowercased on its own with the root locale, so the digest does not depend
	    // on the device language; for example "Bob", "PW", "X" becomes "bob#pw#x". A null argument
	    // throws here, outside the try, so the exception reaches the caller.
	    String lPasswort = str.toLowerCase(Locale.ROOT) + "#" + passwort.toLowerCase(Locale.ROOT) + "#" + algo.toLowerCase(Locale.ROOT);
	    
	    lDigest.update(lPasswort.getBytes(StandardCharsets.UTF_8));
	    lPassHash = convertHexString(lDigest.digest());
	    return lPassHash;
	}

	public static String cryptUserAuth(String str, String passwort) {
		    MessageDigest lDigest = null;
		    String lPassHash= null;
		
		    try {
		      lDigest = MessageDigest.getInstance("MD5");
		      lDigest.reset();
		      // The whole joined string, suffix included, is lowercased on the next line, so
		      // "Bob"/"Pw" and "bob"/"pw" produce the same digest.
		      String lPasswort = str + ":" + passwort + ":AUTH_SALT_PLACEHOLDER";
		      
		      lDigest.update(lPasswort.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
		      lPassHash = convertHexString(lDigest.digest());
		    }
		    
		    catch(Exception e) {
		    	System.err.println("cryptUserAuth" + e);
		    }
		    
		    return lPassHash;  
	}

	public static String cryptRegister(String str, String passwort) {
	    MessageDigest lDigest = null;
	    String lPassHash= null;
	
	    try {
	      lDigest = MessageDigest.getInstance("MD5");
	      lDigest.reset();
	      
	      // Same layout as cryptUserAuth but with a different fixed suffix, so the same pair of
	      // inputs yields a different digest.
	      String lPasswort = str + ":" + passwort + ":REGISTER_SALT_PLACEHOLDER";
	      lDigest.update(lPasswort.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
	      lPassHash = convertHexString(lDigest.digest());
	    }
	    
	    catch(Exception e) {
	    	System.err.println("cryptUserAuth" + e);
	    }		
		
		return lPassHash;
	}

	public static String cryptAWSKey(String str) {
	    MessageDigest lDigest = null;
	    String lPassHash= null;
	    
	    try {
	      lDigest = MessageDigest.getInstance("MD5");
	      lDigest.reset();
	      
	      // Takes a single input joined to a fixed suffix and lowercases it before hashing.
	      String lPasswort = str + ":AUTH_SALT_PLACEHOLDER";
	      lDigest.update(lPasswort.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
	      lPassHash = convertHexString(lDigest.digest());
	    }
	    
	    catch(Exception e) {
	    	System.err.println("cryptAWSKey" + e);
	    }		
		
		return lPassHash;		
	}
	
	/**
	 * Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString gives "ff" rather
	 * than "ffffffff". Single-digit values get a leading zero, so 10 becomes "0a", and each byte
	 * adds exactly two characters. An empty array yields "".
	 */
	public static String convertHexString(byte[] arr) {
		String str = "";
		String num;
		
		for(int i = 0, max = arr.length; i < max; i++) {
			num = "" + Integer.toHexString(0x000000FF & arr[i]);

			if (num.length() == 1)
				str += "0" + num;
			else
				str += num;
		}
		return str;
	}
};
