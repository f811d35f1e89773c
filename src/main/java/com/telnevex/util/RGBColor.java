/*
 * Parses a color string into red, green and blue integers: "#FF8000" and "FF8000" give 255, 128,
 * 0, and "10, 20" gives 10, 20, 0; any other string leaves all three at 0.
 */
package com.telnevex.util;

import java.util.StringTokenizer;

public class RGBColor {
	int r = 0;
	int g = 0;
	int b = 0;

	public RGBColor(String color) {
		if(color != null) {
			if(color.startsWith("#")) {
				setWebColor(color.substring(1));
			}
			else if(color.indexOf(",") != -1) {
				setIntColor(color);
			}
			else if(color.length() == 6) {
				setWebColor(color);				
			}
		}
	}
	
	protected void setWebColor(String color) {
		// Expects at least six hex characters; only the first six are read.
		String r = color.substring(0,2);
		String g = color.substring(2,4);
		String b = color.substring(4,6);
		
		this.r = Integer.parseInt(r, 16);
		this.g = Integer.parseInt(g, 16);
		this.b = Integer.parseInt(b, 16);
	}

	protected void setIntColor(String color) {
		StringTokenizer tokenizer = new StringTokenizer(color, ",");
		String r = tokenizer.nextToken().trim();
		// Missing components default to 0; a non-numeric one throws NumberFormatException from
		// parseInt.
		String g = tokenizer.hasMoreTokens() ? tokenizer.nextToken().trim() : "0";
		String b = tokenizer.hasMoreTokens() ? tokenizer.nextToken().trim() : "0";
		
		this.r = Integer.parseInt(r);
		this.g = Integer.parseInt(g);
		this.b = Integer.parseInt(b);
	}
	
	public int getR() {
		return r;
	}
	public void setR(int r) {
		this.r = r;
	}
	public int getG() {
		return g;
	}
	public void setG(int g) {
		this.g = g;
	}
	public int getB() {
		return b;
	}
	public void setB(int b) {
		this.b = b;
	}
}
