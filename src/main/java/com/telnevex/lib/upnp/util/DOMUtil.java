/*
 * Static helpers that read, search and edit a W3C DOM tree. Tag-name lookups use
 * getElementsByTagName, which searches all descendants of the parent in document order. The id
 * lookups instead walk child elements by hand, testing each element's own id attribute before
 * descending. Text is read from an element's first child and written as a single replacement text
 * node.
 */
package com.telnevex.lib.upnp.util;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMUtil {
	
	/**
	 * Returns the text of the first descendant with this tag, or null when no such element exists
	 * or getText finds no leading text in it.
	 */
	public static String getTextByTagName(Element parent, String tagName) {
		NodeList nodes = parent.getElementsByTagName(tagName);
		if(nodes != null && nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			return getText(node);
		}
		return null;
	}
	
	public static Element findElementByTagName(Element parent, String tagName) {
		NodeList nodes = parent.getElementsByTagName(tagName);
		if(nodes != null && nodes.getLength() > 0) 
			return (Element)nodes.item(0);
		
		return null;
	}
	
	/**
	 * Appends every matching descendant to the caller's list in document order; the list is not
	 * cleared first.
	 */
	public static void findElementsByTagName(Element parent, LinkedList<Element> list, String tagName) {
		NodeList nodes = parent.getElementsByTagName(tagName);
		for(int i = 0; nodes != null && i < nodes.getLength(); ++i) {
			list.add((Element)nodes.item(i));
		}
	}
	
	/**
	 * Depth-first pre-order search: the parent itself wins before any child, and the first
	 * matching descendant found stops the walk. Returns null for a null parent or when no element
	 * matches.
	 */
	public static Element findElementById(Element parent, String id) {
		Element result = null;
		if(parent == null)
			return null;
		
		String elementID = parent.getAttribute("id");
		if(elementID == null || !elementID.equals(id)) {
			NodeList nodes = parent.getChildNodes();
			if(nodes != null) {
				for(int i = 0; i < nodes.getLength(); ++i) {
					Node node = nodes.item(i);
					if(node.getNodeType()== Node.ELEMENT_NODE) {
						result = findElementById((Element)node, id);
						if(result != null)
							return result;
					}
				}
			}
		}
		else
			result = parent;
		
		return result;
	}
	
	/**
	 * Like findElementById but collects every match, parent before children, so the
	 * caller-supplied list receives them in document order.
	 */
	public static void findElementsById(Element parent, LinkedList<Element>list, String id) {
		String elementID = parent.getAttribute("id");
		if(elementID != null && elementID.equals(id)) {
			list.add(parent);
		}
		NodeList nodes = parent.getChildNodes();
		if(nodes != null) {
			for(int i = 0; i < nodes.getLength(); ++i) {
				Node node = nodes.item(i);
				if(node.getNodeType()== Node.ELEMENT_NODE) {
					findElementsById((Element)node, list, id);
				}
			}
		}
	}

	public static void setText(Element parent, String text){
		// remove first all the children nodes (backwards, since the node list is live)
		NodeList nodes = parent.getChildNodes();
		if(nodes != null) {
			for(int i = nodes.getLength() - 1; i >= 0; --i) {
				Node node = nodes.item(i);
				parent.removeChild(node);
			}
		}
		
		// The text node is created by the parent's own document so that it can be appended to the
		// parent.
		Node textNode = parent.getOwnerDocument().createTextNode(text);
		parent.appendChild(textNode);
	}		

	/**
	 * Only the first child is examined: if it is an element or comment, null is returned even when
	 * later children hold text.
	 */
	public static String getText(Element parent) {
		NodeList nodes = parent.getChildNodes();
		if(nodes != null && nodes.getLength() > 0 ) {
			Node node = nodes.item(0);
			if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
				return node.getNodeValue();
		}
		return null;
	}
	
	public static boolean addElement(Element parent, Element child ) {
		boolean result = false;
		try { 
			// importNode makes a deep copy owned by the parent's document, so a child from another
			// document can be appended; the given child itself stays where it was.
			Node node = parent.getOwnerDocument().importNode(child, true);
			parent.appendChild((Element)node);
			result = true;
		} catch(Exception e) {}
		
		// Any failure in the import or append is swallowed and shows up only as a false result.
		return result;
	}
}
