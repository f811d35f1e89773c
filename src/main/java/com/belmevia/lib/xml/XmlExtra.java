/*
 * Static DOM helpers: a parser factory with external entity features turned off, searches that
 * return the first element by tag name or by tag plus attribute value, text extraction from
 * single-text-child elements, a key/value map reader and a recursive serializer. The searches call
 * getElementsByTagName, so they reach descendants at any depth, and some test the starting element
 * itself first. The text helpers return null rather than throwing when an element or its text is
 * absent.
 */
package com.belmevia.lib.xml;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlExtra {
	
	// factory that does not resolve external entities or DTDs where the parser allows it
	static DocumentBuilderFactory newFactory(){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}catch(ParserConfigurationException ex){
			// parser does not support these features
		}
		return factory;
	}
	
	/**
	 * Returns elem itself when its own name is tagName; otherwise it returns the first descendant
	 * with that name in document order, or null.
	 */
	public static Element getFirstChildByName(Element elem, String tagName){
		Element e;
		String name = elem.getNodeName();
		if(name == null || !name.equals(tagName))
		{
			NodeList nodes = elem.getElementsByTagName(tagName);
			if(nodes.getLength() > 0)
				e = (Element) nodes.item(0);		
			else
				e = null;							
		}else{
			e = elem;			
		}
				
		return e;
	}
	
	/**
	 * Checks elem itself first, then its descendants in document order. An absent attribute reads
	 * as "", so a value of "" matches elements that lack key.
	 */
	public static Element getFirstChildByNameAndAttr(Element elem, String viewTagName, String key, String value){
		String name = elem.getTagName();
		
		if(name != null && name.equals(viewTagName)){
			String attr = elem.getAttribute(key);
			if(attr.equals(value)){
				return elem;
			}
		}
		
		Element theElem = null;		
		NodeList nodes = elem.getElementsByTagName(viewTagName);
		
		if(nodes.getLength() == 0) return null;
		
		Node childNode;
		for(int i=0;i<nodes.getLength();i++){
			childNode = nodes.item(i);			
			if(childNode.getNodeType() == Node.ELEMENT_NODE){
				Element childElement = (Element) childNode;
				String attr = childElement.getAttribute(key);
				if(attr.equals(value)){
					theElem = childElement;
					break;
				}
			}
		}
		
		return theElem;
	}
	
	/**
	 * Because getFirstChildByName may return elem itself, asking for elem's own tag name gives
	 * elem's text.
	 */
	public static String getElementTextOfChild(Element elem, String tagName){		
		Element childElem = getFirstChildByName(elem, tagName);
		
		if(childElem == null) return null;
		
		return getElementText(childElem);
	}
	
	
	/**
	 * Unlike getFirstChildByNameAndAttr, this never considers elem itself. It stops at the first
	 * descendant whose key equals value, returning null if that element has no plain text.
	 */
	public static String getElementTextOfChild(Element elem, String tagName, String key, String value){
		
		NodeList nodes = elem.getElementsByTagName(tagName);
		
		Node childNode;
		for(int i=0;i<nodes.getLength();i++){
			childNode = nodes.item(i);			
			if(childNode.getNodeType() == Node.ELEMENT_NODE){
				Element childElement = (Element) childNode;
				String attr = childElement.getAttribute(key);
				if(attr.equals(value)){
					return getElementText(childElement);					
				}
			}
		}		
		
		return null;
	}

	/**
	 * Returns text only when the element has exactly one child and that child is a text node.
	 * <a>x</a> gives "x", while <a/>, <a>x<!--c--></a> and a lone CDATA section node give null.
	 */
	public static String getElementText(Element elem){
		String retval = 	null;	
		NodeList children = elem.getChildNodes();
		Node textNode = null;
		
		if(children.getLength() == 1){
			textNode = children.item(0);
			if(textNode.getNodeType() == Node.TEXT_NODE){
				retval = textNode.getNodeValue();				
			}
		}
		
		return retval;
	}
	
	
	/**
	 * Builds a fresh factory and builder on each call and reads the string through a StringReader,
	 * so no byte encoding step is involved.
	 */
	public static Document parseString(String xml) throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException{
		Document doc;
		
		DocumentBuilderFactory factory = newFactory();		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		doc = builder.parse( new InputSource( new StringReader( xml ) ) );		
		
		return doc;
	}
	
	/**
	 * Serializes the root element rather than the document node, so no XML declaration is written.
	 * A null document, or one without a root, yields the four-letter string "null".
	 */
	public static String docToString(Document doc){
		if(doc != null && doc.getDocumentElement() != null){
			return nodeToString(doc.getDocumentElement());
		}
		
		return "null";
	}
	
	/**
	 * Reads only direct children named entryTag, taking the plain text of their keyTag and
	 * valueTag elements. Pairs with an empty key or value are dropped, and a repeated key keeps
	 * the last value. Keys come out sorted. Returns null for a null element or an empty tag name.
	 */
	public static Map<String,String> getMapOfKeyValueElements(Element element, String entryTag, String keyTag, String valueTag){
		if(element == null || StringExtra.isNullOrEmpty(entryTag) || StringExtra.isNullOrEmpty(keyTag) || StringExtra.isNullOrEmpty(valueTag))
			return null;
		
		Map<String, String> map = new TreeMap<String, String>();
		NodeList children = element.getChildNodes();
		Node child;
		for(int i=0;i<children.getLength();i++){
			child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE){
				Element childElem = (Element) child;
				if(childElem.getNodeName().equals(entryTag)){
					// Text comes from the first element with that tag anywhere inside the entry,
					// and only when it holds exactly one text node; anything else gives null and
					// drops the pair.
					String key = XmlExtra.getElementTextOfChild(childElem, keyTag);
					String value = XmlExtra.getElementTextOfChild(childElem, valueTag);
					
					if(StringExtra.isNullOrEmpty(key) == false && StringExtra.isNullOrEmpty(value) == false){
						map.put(key, value);
					}
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Builds markup recursively. Text and CDATA are both escaped with TextUtils.htmlEncode, so
	 * CDATA comes out as plain escaped text, while comments and processing instructions are
	 * written raw. Elements always get an open and a close tag with padding spaces: an element a
	 * with x="1" and no children becomes <a  x="1" ></a>.
	 */
	public static String nodeToString(Node node){

		try{
			
			StringBuilder builder = new StringBuilder();
			String name;

			if (node.getNodeType() == Node.TEXT_NODE) {
				builder.append(TextUtils.htmlEncode(node.getNodeValue()));
			} else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
				builder.append(TextUtils.htmlEncode(node.getNodeValue()));
			} else if (node.getNodeType() == Node.COMMENT_NODE) {
				builder.append("<!--").append(node.getNodeValue()).append("-->");
			} else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				builder.append("<?").append(node.getNodeName()).append(" ")
						.append(node.getNodeValue()).append("?>");
			} else {
				if (node.getNodeType() != Node.DOCUMENT_NODE) {
					StringBuffer attrs = new StringBuffer();
					for (int attrLoop = 0; attrLoop < node.getAttributes()
							.getLength(); attrLoop++) {
						String attributeName = node.getAttributes().item(
								attrLoop).getNodeName();
						String attributeValue = node.getAttributes().item(
								attrLoop).getNodeValue();
						attrs.append(" ").append(attributeName).append("=\"")
								.append(TextUtils.htmlEncode(attributeValue)).append("\" ");
					}
					name = node.getNodeName();
					builder.append("<").append(name).append(" ").append(attrs)
							.append(">");
				} else {
					// Only a document node gets the declaration, and it gets no closing tag.
					builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				}
				NodeList childNodes = node.getChildNodes();
				for (int i = 0; i < childNodes.getLength(); i++) {
					Node child = childNodes.item(i);
					builder.append(nodeToString(child));
				}
				if (node.getNodeType() != Node.DOCUMENT_NODE) {
					builder.append("</").append(node.getNodeName()).append(">");
				}
			}
			
			return builder.toString();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return null;
	}

}
