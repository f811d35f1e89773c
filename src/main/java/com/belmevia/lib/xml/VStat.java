/*
 * Keeps nine int counters and a long timestamp mirrored in an XML tree. The string constructor
 * parses the XML and copies each known element's text into its field; each setter writes both the
 * field and the matching element, so toString reflects the change. Nothing here re-reads the
 * fields from the tree after construction. A GroupCall sub-tree lives only in the XML: it is read
 * back as a copy and added by appending.
 */
package com.belmevia.lib.xml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VStat {
	
	
	protected XMLObject xmlobj;
	
	
	protected int vPLost, vPRecv, vPSent, fPSRecv, fPSSent, vDRRecv, vDRSent, vResW, vResH;
	protected long tStamp;
	
	public VStat(String xml) throws ParserConfigurationException, SAXException, IOException{
		xmlobj = new XMLObject(xml);
		
		vPLost = vPRecv = vPSent = fPSRecv = fPSSent = vDRRecv = vDRSent = vResW = vResH = 0;
		tStamp = 0;
		
		// missing elements come back as empty strings and keep their default
		String s;
		s = xmlobj.getElementString("VPSent");
		// Lookups match the first element of that name at any depth. A present but empty element
		// such as <VPSent/> gives null and keeps 0, and "12" becomes 12. Non-numeric text makes
		// parseInt throw NumberFormatException out of the constructor.
		if(s != null && s.length() > 0)
			vPSent = Integer.parseInt(s);
		
		s = xmlobj.getElementString("VPRecv");
		if(s != null && s.length() > 0)
			vPRecv = Integer.parseInt(s);
		
		s = xmlobj.getElementString("VPLost");
		if(s != null && s.length() > 0)
			vPLost = Integer.parseInt(s);
		
		s = xmlobj.getElementString("FPSSent");
		if(s != null && s.length() > 0)
			fPSSent = Integer.parseInt(s);
		
		s = xmlobj.getElementString("FPSRecv");
		if(s != null && s.length() > 0)
			fPSRecv = Integer.parseInt(s);
		
		s = xmlobj.getElementString("VDRSent");
		if(s != null && s.length() > 0)
			vDRSent = Integer.parseInt(s);
		
		s = xmlobj.getElementString("VDRRecv");
		if(s != null && s.length() > 0)
			vDRRecv = Integer.parseInt(s);
		
		s = xmlobj.getElementString("VResW");
		if(s != null && s.length() > 0)
			vResW = Integer.parseInt(s);
		
		s = xmlobj.getElementString("VResH");
		if(s != null && s.length() > 0)
			vResH = Integer.parseInt(s);
		
		s = xmlobj.getElementString("TStamp");
		if(s != null && s.length() > 0)
			tStamp = Long.parseLong(s);
		
	}
	
	/**
	 * Starts from an empty <VStat/> root with every field at 0; each setter's first call creates
	 * its element.
	 */
	public VStat(){
		try{
			xmlobj = new XMLObject("<VStat />");
		}catch(Exception ex){
			
		}		
	}
	
	public String toString(){
		return xmlobj.toString();
	}
	
	public int getVPSent() {
		return vPSent;
	}

	public void setVPSent(int vPSent) {
		this.vPSent = vPSent;
		// The first call appends a VPSent element under the root, and later calls replace the
		// first one's text, so repeated calls add no duplicates; the other setters work the same
		// way.
		xmlobj.setElementString("VPSent", "" + vPSent);
	}

	public int getVPRecv() {
		return vPRecv;
	}

	public void setVPRecv(int vPRecv) {
		this.vPRecv = vPRecv;
		xmlobj.setElementString("VPRecv", "" + vPRecv);
	}

	public int getVPLost() {
		return vPLost;
	}

	public void setVPLost(int vPLost) {
		this.vPLost = vPLost;
		xmlobj.setElementString("VPLost", "" + vPLost);
	}

	public int getFPSSent() {
		return fPSSent;
	}

	public void setFPSSent(int fPSSent) {
		this.fPSSent = fPSSent;
		xmlobj.setElementString("FPSSent", "" + fPSSent);
	}

	public int getFPSRecv() {
		return fPSRecv;
	}

	public void setFPSRecv(int fPSRecv) {
		this.fPSRecv = fPSRecv;
		xmlobj.setElementString("FPSRecv", "" + fPSRecv);
	}

	public int getVDRSent() {
		return vDRSent;
	}

	public void setVDRSent(int vDRSent) {
		this.vDRSent = vDRSent;
		xmlobj.setElementString("VDRSent", "" + vDRSent);
	}

	public int getVDRRecv() {
		return vDRRecv;
	}
	
	public void setVDRRecv(int vDRRecv) {
		this.vDRRecv = vDRRecv;
		xmlobj.setElementString("VDRRecv", "" + vDRRecv);
	}
	
	public int getVResW() {
		return vResW;
	}
	
	public void setVResW(int vResW) {
		this.vResW = vResW;
		xmlobj.setElementString("VResW", "" + vResW);
	}
	
	public int getVResH() {
		return vResH;
	}
	
	public void setVResH(int vResH) {
		this.vResH = vResH;
		xmlobj.setElementString("VResH", "" + vResH);
	}
	
	public long gettStamp() {
		return tStamp;
	}
	
	public void settStamp(long tStamp) {
		this.tStamp = tStamp;
		xmlobj.setElementString("TStamp", "" + tStamp);
	}

	/**
	 * Returns a deep copy in its own document, or null when absent, so edits to the result leave
	 * this VStat unchanged.
	 */
	public XMLObject getGroupCall(){
		return xmlobj.getElementForName("GroupCall");
	}
	
	public void setGroupCall(XMLObject groupCall){
		// Appends rather than replaces: a second call adds another GroupCall, and getGroupCall
		// still returns the first.
		xmlobj.appendChild(groupCall);
	}
}
