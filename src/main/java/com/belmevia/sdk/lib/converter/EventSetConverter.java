/*
 * Reads an EventSet XML document and collects the uid parameter of each GENERATEDRELATION event
 * into a set.
 */
package com.belmevia.sdk.lib.converter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.XmlUtils;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventSetConverter {
	public static Set<String> toUserIdList(String xml) {
		Set<String> result = null;
		// Empty input, a parse exception and a null document all give null rather than an empty
		// set.
		if(StringExtra2.isEmpty(xml))
			return result;
		
		Document doc = null;
		try {
			doc = XmlUtils.parseDocument(xml);
			if(doc == null)
				return result;
		}
		catch(Exception e) {
			e.printStackTrace();
			return result;
		}
		Set<String> ids = new HashSet<String>();
		Element root = doc.getDocumentElement();
		
		
		// only an EventSet root yields a set; any other root yields null
		if(root.getTagName().equals("EventSet")) {									
			// getElementsByTagName matches Event elements at any depth below the root, not only
			// its direct children.
			NodeList children = root.getElementsByTagName("Event");
			for(int i = 0; i < children.getLength(); ++i) {
				Node event = children.item(i);
				if(event.getNodeType() != Node.ELEMENT_NODE) 
					continue;
				Element eventNode = (Element)event;	
				// getAttribute returns an empty string for a missing attribute, so such events are
				// skipped without error.
				String eventType = eventNode.getAttribute("eventType");
	
				if(!eventType.equals("GENERATEDRELATION")) {
					continue;
				}								
				
				String id = getUserId(eventNode);				
				if(id != null) {					
					// The HashSet drops duplicate uids; an EventSet with no matching events yields
					// an empty set.
					ids.add(id);	
				} else {
					Ln.d("error", "- - -RelationsConverter::toUserIdList() - Invalid EventType");
				}								
			}
			result = ids;
		}
		return result;
	}
	
	private static String getUserId(Element node) {
		String result = null;

		// Looks for a Parameter element whose name attribute is uid and returns the text of its
		// value child; it returns null when there is no such parameter.
		Element child = XmlUtils.findElementByTagAndAttribute(node, "Parameter", "name", "uid");
		if(child == null)
			return result;
		result = XmlUtils.getChildText(child, "value");
		return result;

	}
}
