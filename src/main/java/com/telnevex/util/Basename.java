/*
 * Splits a file name at its last dot into a base name and an extension that keeps the dot, e.g.
 * "images/image.gif" gives "images/image" and ".gif".
 */
package com.telnevex.util;

import com.telnevex.logger.SipLogger;

public class Basename {

	private String basename = null;
	private String ext = null;
	
	public Basename(String filename) {
		int extch = filename.lastIndexOf('.');
		basename = (extch != -1) ? filename.substring(0, extch) : filename;
		
		ext = filename;
		extch = ext.lastIndexOf(".");
		// Without a dot, ext keeps the whole name.
		if( extch != -1)
			ext = ext.substring(extch);
	}
	
	public String getBasename() {
		return this.basename;
	}
	
	public String getExt() {
		return this.ext;
	}
	
	public static void main(String[] args) {
		Basename bn = new Basename("images/image.gif");
	
		SipLogger.debug("Ext : " + bn.getExt());
	}
}
