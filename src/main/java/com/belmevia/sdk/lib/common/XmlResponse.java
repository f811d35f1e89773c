/*
 * Parses an API response XML string into a DOM document and extracts from its APIResponse element
 * a status code, a comment and a name-to-value map built from Info elements. parse stores the
 * document and then calls parseResponse, which resets the extracted values before refilling them.
 * A parse that throws leaves the earlier document and values in place. The builder is created once
 * per instance, with DOCTYPE declarations refused wherever the parser supports that feature.
 */
package com.belmevia.sdk.lib.common;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.XmlUtils;

import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlResponse {

	// ///////////////////////////////////////
	// Defines
	// ///////////////////////////////////////
	private DocumentBuilder builder = null;
	private Document document = null;
	private Map<String, String> info;
	private String comment;
	/**
	 * -1 means that no parse has run yet or that the document had no APIResponse element.
	 */
	private int statusCode = -1;
	

	// ///////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////
	public XmlResponse() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Refuse DTDs so that external entities are never resolved
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (Exception e) {
				// If the parser rejects the feature, entity references are left unexpanded
				// instead.
				factory.setExpandEntityReferences(false);
			}
			builder = factory.newDocumentBuilder();
		}
		catch (Exception e) {
			// On failure the builder stays null; parse then fails inside its try block and returns
			// null.
			e.printStackTrace();
		}
	}

	public XmlResponse(String xml) {
		this();
		parse(xml);
	}

	// ///////////////////////////////////////
	// Public methods
	// ///////////////////////////////////////
	public Document parse(String xml) {
		Document result = null;
		// A null string returns null and keeps the previous results.
		if (xml != null) {
			try {
				InputSource is = new InputSource(new StringReader(xml));
				document = builder.parse(is);
				parseResponse();
				
				result = document;
			}
			catch (Exception e) {
				System.out.println("Error parsing xml: " + xml);
				e.printStackTrace();
			}
		}

		return result;
	}
	
	private void parseResponse() {
		if (document != null) {
			info = new TreeMap<String, String>();
			statusCode = -1;
			comment = null;
			Element elemAPI = XmlUtils.findElementByTagName(document.getDocumentElement(), "APIResponse");
			if (elemAPI != null) {
				parseInfo(elemAPI);
				statusCode = parseStatusCode(elemAPI);
				comment = XmlUtils.getChildText(elemAPI, "Comment");
			}
		}
	}
	
	private void parseInfo(Element elem) {
		if (elem != null) {
			try {
				// getElementsByTagName matches Info elements at any depth below this element, and
				// a repeated name overwrites the earlier value in the map.
				NodeList nlInfo = elem.getElementsByTagName("Info");
				for (int i = 0; i < nlInfo.getLength(); ++i) {
					Node node = nlInfo.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element eInfo = (Element)node;
						String name = XmlUtils.getChildText(eInfo, "name");
						String value = XmlUtils.getChildText(eInfo, "value");
						// If a name comes back null, the TreeMap throws on the null key, and the
						// catch block ends the loop while keeping the entries already read.
						info.put(name, value);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public String getInfo(String name) {
		return info != null && name != null ? info.get(name) : null;
	}
	
	public String getComment() {
		return comment;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	private int parseStatusCode(Element elem) {
		// A missing, empty or non-numeric StatusCode yields 0: for example,
		// <StatusCode>200</StatusCode> gives 200, while <StatusCode>ok</StatusCode> makes parseInt
		// throw and leaves 0.
		int result = 0;
		if (elem != null) {
			try {
				String s = XmlUtils.getChildText(elem, "StatusCode");
				if (!StringExtra2.isEmpty(s)) {
					result = Integer.parseInt(s);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
