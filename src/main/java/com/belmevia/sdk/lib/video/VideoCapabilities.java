/*
 * Holds video limits read from attributes of one DOM element; fields start at None, null and -1
 * and are overwritten on each parse.
 */
package com.belmevia.sdk.lib.video;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCResolution;

import org.w3c.dom.Element;

public class VideoCapabilities {
	
	public VideoSupportLevel support = VideoSupportLevel.None;
	public SCResolution maxResolution = null;
	public SCResolution initialResolution = null;
	public int maxFramerate = -1;
	
	public boolean parseElement(Element root) {
		boolean res = false;
		if(root != null) {
			try {
				// DOM getAttribute returns an empty string for an absent attribute, so missing
				// values reach the parsers as empty.
				String videoSupport = root.getAttribute("videoSupport");
				String videoMaxResolution = root.getAttribute("videoMaxResolution");
				String videoInitialResolution = root.getAttribute("videoInitialResolution");
				String videoMaxFramerate = root.getAttribute("videoMaxFramerate");
				
				support = VideoSupportLevel.fromString(videoSupport);
				maxResolution = SCResolution.create(videoMaxResolution);
				initialResolution = SCResolution.create(videoInitialResolution);
				// A bad frame rate is caught alone so the parse still succeeds; an empty value
				// keeps the previous frame rate.
				try{
					if(!StringExtra2.isEmpty(videoMaxFramerate))
						maxFramerate = Integer.parseInt(videoMaxFramerate);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				// Reached unless the root is null or a read or resolution parse throws; fields set
				// before such a throw keep their new values.
				res = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
		return res;
	}
	

	@Override
	public String toString() {
		return  "VideoSupport: " + support +
				"; VideoMaxResolution: " + maxResolution +
				"; VideoInitialResolution: " + initialResolution +
				"; VideoMaxFramerate: " + maxFramerate; 
	}


}
