package com.belmevia.sdk.lib.contact2;

import com.belmevia.sdk.lib.events2.RandomUtils;
import com.belmevia.sdk.pub.util.StringPair;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * String helpers for null handling, hex conversion, number checks and random identifiers.
 */
public class StringExtra2 {
	/** Convert an object to string, but avoid printing "null". */
	public static String toStringOrEmpty(Object obj) {
		return (obj == null) ? "" : obj.toString();
	}
	
	/** Convert a string to non-null, avoid printing "null". */
	public static String nullToEmpty(String s) { 
		return (s == null) ? "" : s; 
	}

	/** truncate the given string, if it exceeds the given length <i>maxChars</i>. */
	public static String truncate(String input, int maxChars) {
		if (input == null) {
			return "";
		}

		// Below 4 characters there is no room for text plus "...", so the input is returned
		// unchanged. Example: "abcdefgh" with 6 gives "abc...".
		if (input.length() > maxChars && maxChars >= 4) {
			StringBuilder sb = new StringBuilder(maxChars);
			sb.append(input.substring(0, maxChars - 3)).append("...");
			return sb.toString();
		}

		return input;
	}
	
	/** Parse for a string whether it contains an integer. If parsing succeeds the integer is returned, otherwise the designated default value. */
	public static int parseIntOrDefault(final String s, int defaultInt) {
		// Digit strings beyond int range pass isNumeric, so a NumberFormatException from parseInt
		// is caught and the default is returned.
		try {
			return isNumeric(s) ? Integer.parseInt(s) : defaultInt;
		} catch (NumberFormatException e) {
			return defaultInt;
		}
	}

	/** Return the first character of the given string, plus a '…', e.g. "abc" -> "a…" */ 
	public static String abbreviateFirstChar(String string) {
		if (isEmpty(string)) {
			// Null and "" are returned as is, not converted.
			return string;
		}
		
		return "" + string.charAt(0) + '\u2026';
	}
	
	/** test if the given string is <i>null</i> or zero-length. */
	public static boolean isEmpty(String s) {
		return (s == null || s.length() == 0);
	}

	public static boolean isAnyEmpty(String s, String... strings) {
		if(strings == null || isEmpty(s)) {
			return isEmpty(s);
		}
		
		for(String nextString : strings) {
			if(isEmpty(nextString)) {
				return true;
			}
		}
		return false;
	}
	
	/** convert a byte array to hex string. */
	public static String bytesToHex(final byte[] bytes) {
		final StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte byt : bytes) {
			// High nibble first, lowercase digits: {0x0f, 0xa0} gives "0fa0".
			sb.append(Character.forDigit((byt & 0xf0) >> 4, 16));
			sb.append(Character.forDigit((byt & 0x0f), 16));
		}
		return sb.toString();
	}

	/** convert a hex string to byte array. */
	public static byte[] hexToBytes(String hexString) {
		if (isEmpty(hexString)) {
			return null;
		}

		int len = hexString.length();
		// Each pair of characters forms one byte: "0fa0" gives {0x0f, 0xa0}.
		byte[] bytes = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(
					hexString.charAt(i + 1), 16));
		}
		return bytes;
	}
	
	/**
	 * Check, it seems to be a phone number (without any further digital testing)
	 */
	public static boolean isPhoneNumber(String uid) {
		// phone numbers start with a '+' and end with a digit
		if (isEmpty(uid) || uid.charAt(0) != '+' || 
		        uid.charAt(uid.length() - 1) < '0' || 
			    uid.charAt(uid.length() - 1) > '9') {
			return false;
		}

		return true;
	}
	
	public static boolean equalsNullSafe(String first, String second) {
		if (first == second) {
			return true;
		}
		boolean firstIsNull = (first == null);
	    boolean secondIsNull = (second == null);
	    // After the identity check, a single null side means unequal; two nulls were already
	    // handled by ==.
	    if ((firstIsNull || secondIsNull) && (firstIsNull != secondIsNull)) {  
	        return false;
	    } else {
	        return first.equals(second);
	    }   
	}

	/**
	 * Test whether the given string <i>input</i> contains at least one character above the
	 * ISO-Latin-1 range (value above 255). Such characters lower the SMS character limit.
	 */
	public static boolean hasWideChars(final String input){
        char[] array = input.toCharArray();
        boolean wide = false;
        for (char c : array){
            // 255 is the last Latin-1 code point; any char above it triggers the 70-character SMS
            // limit.
            if (c > 255){
                wide = true;
                break;
            }
        }
        return wide;
    }
	public static boolean isNumeric(String s) {
		if (isEmpty(s)) {
			return false;
		}

		for (int i = 0; i < s.length(); i++) {
			char chr = s.charAt(i);
			boolean isFirstDigit = (i == 0);
			// A leading minus is only accepted when digits follow: "-5" passes, "-" and "5-" fail.
			boolean isMinusSign = (chr == '-' && isFirstDigit);
			boolean isMultiDigit = (s.length() > 1 && isMinusSign);

			if (!isMultiDigit && (chr < '0' || chr > '9')) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Test that the non-empty string <i>s</i> consists of digits only.
	 */
	public static boolean isDigits(String s){
		if(isEmpty(s)){
			return false;
		}
		
		char[] array = s.toCharArray();
		for(char ch : array){
			if(ch < '0' || ch > '9'){
				return false;
			}
		}
		
		return true;
	}
	
	/** Generate a 6-character random identifier */
	public static String generateRandomId() {
		return generateRandomString(6);
	}

	/** Generate a random String with the designated <i>length</i> */
    public static String generateRandomString(int length) {
    	String result = RandomStrings.randomString(length);
    	// Replace every small 'l' and capital 'I' with a random digit
    	String replaceWithDigits = result.replace("l", "" + RandomUtils.randomInt(10));
    	replaceWithDigits = replaceWithDigits.replace("I", "" + RandomUtils.randomInt(10));
    	return replaceWithDigits;
    }
    
    /** Create a random UUID and return it as a String */
    public static String randomUuid() {
    	// Removing the dashes leaves 32 hex characters.
    	return UUID.randomUUID().toString().replace("-", "");
    }
    
    /** Split the String at the last occurrence of 'separator' and return it as a StringPair. */
    public static StringPair splitAtLastIndex(String input, String separator) {
    	if(isEmpty(input) || isEmpty(separator)) {
    		return new StringPair(input, null);
    	}
    	
    	// Example: "a.b.c" with "." gives ("a.b", "c"); without a match the second value is null.
    	int splitIndex = input.lastIndexOf(separator);
    	if(splitIndex < 0) {
    		return new StringPair(input, null);
    	}
    	
    	String first = input.substring(0, splitIndex);
    	String second = input.substring(splitIndex + separator.length());
    	
    	return new StringPair(first, second);
    }
	
	/**
     * Capitalize the designated string
     */
    public static String capitalize(String input){
    	if (isEmpty(input)){
    		return "";
    	}
    	
        char first = input.charAt(0);
        boolean upper = Character.isUpperCase(first);
        if (!upper){
            first = Character.toUpperCase(first);
            // Only the first character changes; the rest keeps its case.
            return first + input.substring(1);
        }
        return input;
    }
    
    public static String floatBufferToString(FloatBuffer buffer) {
    	if(buffer == null) {
    		return null;
    	}
    	
    	((Buffer) buffer).rewind();
    	float[] array = new float[buffer.remaining()];
    	buffer.get(array);
    	((Buffer) buffer).rewind();
    	
    	return Arrays.toString(array);
    }
}
