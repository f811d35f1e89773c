/*
 * Static array helpers that copy an array into an ArrayList, copy floats into an existing array,
 * and join elements into text with each element wrapped in backticks.
 */
package com.belmevia.sdk.lib.contact2;

import java.util.ArrayList;

public class ArrayUtils {
	
	static public <T> ArrayList<T> toArrayList(T[] a){
		// A null array yields null rather than an empty list.
		if (a == null){
			return null;
		}
		ArrayList<T> list = new ArrayList<T>(a.length);
		for(T o:a){
			list.add(o);
		}
		return list;
	}

	public static String join(Object[] array) {
		return joinWithSeparator(array, ",");
	}

	public static void copyFloats(float[] dst, float ... src) {
		if (dst == null || src == null){
			return;
		}
		// Only the shorter length is copied, so extra slots in dst keep their old values.
		int len = Math.min(dst.length, src.length);
		for (int i = 0; i < len; i++){
			dst[i] = src[i];
		}
	}
	
	public static <T> String joinWithSeparator(T[] array, String separator, T ... clr){
		if (array == null){
			return "";
		}		
		StringBuilder result = new StringBuilder();
		for(int i = 0; i < array.length; i++){
			T elem = array[i];
			result.append("`").append(elem).append("`");
			if (i < array.length - 1){
				result.append(separator);
			}
		}
		// Extra values are appended unquoted after one more separator: array {"a","b"}, separator
		// "," and extra "x" give `a`,`b`,x.
		if (clr != null && clr.length > 0){
			result.append(separator);
			for(int i = 0; i < clr.length; i++){
				result.append(clr[i]);
				if (i < clr.length - 1){
					result.append(separator);
				}
			}			
		}
		return result.toString();
	}
	
	

}
