/*
 * Input stream over a string's bytes encoded with StringUtils.UTF8, computed once in the
 * constructor; content keeps the original string.
 */
package com.belmevia.sdk.lib.events2;

import com.amazonaws.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class StringInputStream extends ByteArrayInputStream {

	private final String content;


	public StringInputStream(String content) throws UnsupportedEncodingException {
        super(content.getBytes(StringUtils.UTF8));
        this.content = content;
	}
    
}
