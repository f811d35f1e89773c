/*
 * Turns objects into XML text with the Simple framework, parses XML strings into DOM documents,
 * and looks up elements and their text in a DOM tree. The finders first test the given element
 * itself and otherwise search its descendants in document order, returning null when nothing
 * matches. The text getters pair such a search with getElementText.
 */
package com.belmevia.sdk.lib.contact2;

import com.belmevia.sdk.lib.events2.StringCaptureStream;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {
	
	public static String toXmlString(Object object){
		try{
			// Indent 0 writes the XML without indentation, preceded by the given declaration; any
			// serialization error is printed and null returned.
			Serializer ser = new Persister(
				    new Format(
				    0
				    , "<?xml version=\"1.0\" encoding=\"UTF-8\"?>") );
			StringCaptureStream s = new StringCaptureStream();
			ser.write(object, s);
			return s.toString();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the parent itself if it has the given tag name, otherwise the first
	 * descendant element with that tag name, or null if there is none.
	 * 
	 * @param parent The element to search in.
	 * @param tagname The tag name to look for.
	 * @return The found element or null.
	 */
	public static Element findElementByTagName(Element parent, String tagname){
		Element element = null;
		
		String p = parent.getNodeName();
		if (p != null && p.equals(tagname)){
			element = parent;				
		}else{					
			// getElementsByTagName lists matching descendants in document order, so item 0 is the
			// first one.
			NodeList list = parent.getElementsByTagName(tagname);
			if (list.getLength() > 0){
				Node node = list.item(0);
				element = (Element)node;
			}				
		}					
		
		return element;
	}
	
	public static Element findElementByTagAndAttribute(Element parent, 
													   String tagname,
													   String attribute,
													   String value)
	{
		Element found = null;
		
		String p = parent.getTagName();
		if (p != null 
				&& p.equals(tagname)
				&& parent.getAttribute(attribute).equals(value)){
			found = parent;				
		}else{					
			NodeList list = parent.getElementsByTagName(tagname);
			if (list.getLength() == 0){
				return null;
			}
			Node node;
			for(int i = 0; i < list.getLength(); i++){
				node = list.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE){
					continue;
				}
				Element e = (Element)node;
				if (e.getAttribute(attribute).equals(value)){					
					found = (Element)node;
					break;
				}				
			}			
		}
		
		return found;	
	}	
	
	public static String getChildText(Element parent, String tagname){
		Element e = XmlUtils.findElementByTagName(parent, tagname);
		return e == null ? null : XmlUtils.getElementText(e);
	}
	
	public static String getTextByTagAndAttribute(Element parent, String tagname, String attribute, String value){
		// Unlike findElementByTagAndAttribute, the parent itself is never tested; only descendants
		// are searched.
		NodeList list = parent.getElementsByTagName(tagname);
		Node node;
		for(int i = 0; i < list.getLength(); i++){
			node = list.item(i);			
			if (node.getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			Element e = (Element)node;
			if (e.getAttribute(attribute).equals(value)){
				return getElementText(e);				
			}
		}		
		return null;
	}
	
	/**
	 * Only direct text-node children are joined; nested elements and CDATA sections are skipped,
	 * so <a>x<b>y</b>z</a> gives "xz". No children gives null and a single non-text child gives
	 * null, but several children with no text give an empty string.
	 */
	public static String getElementText(Element element){
		String result = null;
		NodeList list = element.getChildNodes();
		if (list.getLength() == 0){
			return result;
		}
		if (list.getLength() == 1){
			Node node = list.item(0);
			if (node.getNodeType() == Node.TEXT_NODE){
				result = node.getNodeValue();
			}
		}else{
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i < list.getLength(); i++){
				Node node = list.item(i);
				if (node.getNodeType() == Node.TEXT_NODE){
					builder.append(node.getNodeValue());
				}
			}
			result = builder.toString();
		}
		
		return result;
	}
	
	public static Document parseDocument(String xml) throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException{
		// A null string returns null without creating a parser.
		if (xml == null){
			return null;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try{
			// Reject DOCTYPE declarations so no external entities get resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}catch(ParserConfigurationException ex){
			// Feature not supported by this parser implementation
		}
		// Reading from a StringReader parses the string's characters directly, so the encoding in
		// any XML declaration is not used to decode them.
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

}
