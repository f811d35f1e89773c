/*
 * Wraps a session id read, trimmed, from the first SessionId descendant of an XML element. It
 * stays null when no such element exists or with the no-argument constructor.
 */
package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class C2CSession {
	protected String sessionId = null;
	
	public C2CSession() {
		
	}

	public C2CSession(Element e) {
		// SessionId
		NodeList nl = e.getElementsByTagName("SessionId");
		if(nl != null && 0 < nl.getLength()) {
			sessionId = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}
	}

	public String getSessionId() {
		return sessionId;
	}


}
