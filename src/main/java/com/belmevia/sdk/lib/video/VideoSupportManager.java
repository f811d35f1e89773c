/*
 * Keeps one shared capabilities object filled from an XML string; loaded is cleared at the start
 * of each attempt, so it reflects only the latest one.
 */
package com.belmevia.sdk.lib.video;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.contact2.XmlUtils;

import org.w3c.dom.Document;

public class VideoSupportManager {

	private static VideoSupportManager instance = new VideoSupportManager();
	
	
	public static VideoSupportManager getInstance() {
		return instance;
	}
	

	private VideoCapabilities capabilities = new VideoCapabilities();

	private boolean loaded = false;
	
	public boolean loadFromXml(String xmlCfg) {
		boolean res = false;
		try {
			this.loaded = false;
			
			if(StringExtra.isNullOrEmpty(xmlCfg))
				return res;
			
			
			Document doc = XmlUtils.parseDocument(xmlCfg);
			if(doc==null) {
				return res;
			}
			
			// loaded turns true whenever a document parses, whatever parseElement returns; the
			// object is reused, so values from earlier loads remain until overwritten.
			capabilities.parseElement(doc.getDocumentElement());
			this.loaded = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			this.loaded = false;
		}
		
		res = this.loaded;
		return res;
	}

	public VideoCapabilities getCapabilities(){
		return capabilities;
	}
	
}
