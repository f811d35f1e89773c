/*
 * Wraps one DOM element and its owning document, giving string-keyed reads and writes of element
 * text and attributes. Lookups use getElementsByTagName, so they reach descendants at any depth in
 * document order and act on the first element that qualifies. New elements are appended directly
 * under the wrapped element. One static DocumentBuilder, made by the first string constructor, is
 * reused by the copy methods to create fresh documents, so those methods need a string constructor
 * to have run first.
 */
package com.belmevia.lib.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLObject {
	protected static DocumentBuilder builder = null;
	
	
	
	protected Document document;
	protected Element xmlobj;
	
	public XMLObject(String xml) throws ParserConfigurationException, SAXException, IOException {
		if(builder == null)
			builder = XmlExtra.newFactory().newDocumentBuilder();
				
		document = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		xmlobj = document.getDocumentElement();
	}
	
	/**
	 * Wraps the pair as given; the setters create nodes from this document, so the element must
	 * belong to it.
	 */
	public XMLObject(Document _document, Element _xmlobj){
		this.document = _document;
		this.xmlobj = _xmlobj;
	}
	
	/**
	 * Serializes the whole owning document, not just the wrapped element, and falls back to the
	 * element's own toString if serialization throws.
	 */
	public String toString(){
		String str;
		try{
			str = XmlExtra.docToString(document);
		}
		catch(Exception ex){
			ex.printStackTrace();
			str = xmlobj.toString(); 
		}
		
		return str;
	}
	
	public String getAttribute(String name){
		return xmlobj.getAttribute(name);
	}
	
	public void setAttribute(String attributeName, String value){
		xmlobj.setAttribute(attributeName, value);
	}
	
	/**
	 * Reads from the first descendant named elementName: null when none exists, and an empty
	 * string when that element lacks the attribute.
	 */
	public String getAttributeFromElement(String attributeName, String elementName){
		NodeList nodes = xmlobj.getElementsByTagName(elementName);
		Element e;
		for(int i=0;i<nodes.getLength();i++){
			e = (Element) nodes.item(i);
			if(e != null)
				return e.getAttribute(attributeName);
		}
		return null;
	}
	
	
	
	/**
	 * Returns returnAttribute of the first descendant whose attributeName equals attributeValue.
	 * For example, with <p id="1" name="a"/><p id="2" name="b"/>, the call ("p", "id", "2",
	 * "name") gives "b". Elements with no attributes are skipped, and no match gives null.
	 */
	public String getAttributeForElementAndAttribute(String elementName, String attributeName, String attributeValue, String returnAttribute){
		NodeList nodes = xmlobj.getElementsByTagName(elementName);
		NamedNodeMap attributes;
		for(int i=0;i<nodes.getLength();i++){
			Node n = nodes.item(i);
			
			attributes = n.getAttributes();
			
			for(int k=0;k<attributes.getLength();k++){
				Node a = attributes.getNamedItem(attributeName);
				if(a != null && a.getNodeValue().equals(attributeValue)){
					return ((Element) n).getAttribute(returnAttribute);
				}
			}
			
			
		}
		
		return null;
	}
	
	/**
	 * Gives "" when no element matches and null when the first match has no children, since an
	 * element's node value is null. Otherwise it gives the first child's value, so
	 * <VPSent>12</VPSent> gives "12"; only that first child is read.
	 */
	public String getElementString(String elementName){
		NodeList nodes = xmlobj.getElementsByTagName(elementName);		
		
		String s;
		
		if(nodes.getLength() == 0){
			s = "";
		}else{
			if(nodes.item(0).getFirstChild() == null)
				s = nodes.item(0).getNodeValue();
			else
				s = nodes.item(0).getFirstChild().getNodeValue();
		}
		
		return s;
	}
	
	/**
	 * Overwrites the value of the first match's first child in place, or gives an empty match a
	 * text node. Otherwise appends a new element holding one text node as a direct child of this
	 * element.
	 */
	public void setElementString(String elementName, String s){
		NodeList nodes = xmlobj.getElementsByTagName(elementName);
		Element e;
	
		if(nodes.getLength() != 0){
			e = (Element) nodes.item(0);			
			if(e.getFirstChild() == null)
				e.appendChild(document.createTextNode(s));
			else
				e.getFirstChild().setNodeValue(s);
		}else{
			e = document.createElement(elementName);
			e.appendChild(document.createTextNode(s));
			xmlobj.appendChild(e);
		}
	}
	
	/**
	 * Same result rules as getElementString, but for the first element whose attribute equals
	 * value, with "" when none does.
	 */
	public String getElementStringForAttribute(String elementName, String attributeName, String value){
		NodeList nodes = xmlobj.getElementsByTagName(elementName);		
		
		String s = "";
		Element e;
		
		for(int i=0;i<nodes.getLength();i++){
			e = (Element) nodes.item(i);
			
			if(e.getAttribute(attributeName) != null && e.getAttribute(attributeName).equals(value)){
				if(e.getFirstChild() == null)
					s = e.getNodeValue();
				else
					s = e.getFirstChild().getNodeValue();
			
				break;
			}
		}
		
		return s;
	}
	
	/**
	 * Updates the first element carrying the attribute value. If none does, it appends a new one
	 * with that text and attribute directly under the wrapped element.
	 */
	public void setElementStringForAttribute(String elementName, String s, String attributeName, String value){
		NodeList nodes = xmlobj.getElementsByTagName(elementName);
		Element e;
		
		for(int i=0;i<nodes.getLength();i++){
			e = (Element) nodes.item(i);
			
			if(e.getAttribute(attributeName) != null && e.getAttribute(attributeName).equals(value)){
				if(e.getFirstChild() == null)
					e.appendChild(document.createTextNode(s));
				else
					e.getFirstChild().setNodeValue(s);
				return;
			}
		}
		
		//if we reach this point, no node was found, so add a new one
		e = document.createElement(elementName);
		e.appendChild(document.createTextNode(s));
		e.setAttribute(attributeName, value);
		xmlobj.appendChild(e);		
	}
	
	public void removeElementForAttribute(String elementName, String attributeName, String value){
		NodeList nodes = xmlobj.getElementsByTagName(elementName);
		Element e;
		
		for(int i=0;i<nodes.getLength();i++){
			e = (Element) nodes.item(i);
			
			if(e.getAttribute(attributeName) != null && e.getAttribute(attributeName).equals(value)){
				e.getParentNode().removeChild(e);
				// The node list is live, so removal shifts the remaining items; stopping here
				// removes only the first match.
				break;
			}
		}		
	}
	
	public Element getXmlobj(){
		return xmlobj;
	}
	
	public XMLObject[] getElementsForName(String elementName){
		NodeList nodes = xmlobj.getElementsByTagName(elementName);				
		XMLObject[] xmlObjectsArray = new XMLObject[nodes.getLength()];
		
		Element element;
		XMLObject xmlobj;
		Document doc;
		Element importedElement;
		
		for(int i=0;i<nodes.getLength();i++){
			element = (Element) nodes.item(i);
			
			// Each match is deep-copied into its own new document, so results are independent of
			// this tree and of each other. A match nested in another match appears both alone and
			// inside its ancestor's copy.
			doc = builder.newDocument(); 
			importedElement = (Element) doc.importNode(element, true);			
			doc.appendChild(importedElement);
			
			xmlobj = new XMLObject(doc, importedElement);
			
			xmlObjectsArray[i] = xmlobj;			
		}
		
		
		return xmlObjectsArray;
	}
	
	public XMLObject getElementForName(String elementName){
		NodeList nodes = xmlobj.getElementsByTagName(elementName);				
	
		if(nodes.getLength() == 0) return null;
		
		Element element;
		XMLObject xmlobj;
		Document doc;
		Element importedElement;
		
		
		element = (Element) nodes.item(0);
		
		doc = builder.newDocument(); 
		importedElement = (Element) doc.importNode(element, true);			
		doc.appendChild(importedElement);
		
		xmlobj = new XMLObject(doc, importedElement);			
		
		return xmlobj;
	}
	
	
	public void appendChild(XMLObject xmlobj){
		Node n;
		// A node of this document is moved, since DOM appendChild detaches it from its old parent.
		// A node of another document is deep-imported, leaving the argument's tree unchanged.
		if(xmlobj.getXmlobj().getOwnerDocument().equals(document)){
			n = xmlobj.getXmlobj();
		}else{
			n = document.importNode(xmlobj.getXmlobj(), true);
		}
		this.xmlobj.appendChild(n);
	}
}
