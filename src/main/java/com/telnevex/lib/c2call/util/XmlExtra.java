/*
 * Serialises W3C DOM trees back to XML text by walking the nodes recursively, and reads the text
 * of an element's first child. docToString hands the root element to nodeToString. That method
 * writes each node kind in its own markup form, escapes text and attribute values with
 * TextUtils.htmlEncode, and recurses into children. An exception anywhere in the tree makes the
 * whole result null.
 */
package com.telnevex.lib.c2call.util;

import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlExtra {
	/**
	 * Returns "" for an element with no children and null when the first child is not a text node,
	 * such as a nested element, so callers can tell empty apart from not plain text. Only the
	 * first child is read, so text split across several nodes comes back cut short.
	 */
	public static String getElementText (Element inRoot) {
        Node aNode = inRoot.getFirstChild();
        if (aNode == null)
            return "";
        if (aNode.getNodeType() != Node.TEXT_NODE)
            return null;
        return aNode.getNodeValue();
    }

	/**
	 * A missing document or root yields the four-character string "null" rather than a null
	 * reference, so the result can go straight into log text.
	 */
	public static String docToString(Document doc) {
		if (doc != null && doc.getDocumentElement() != null)
			return nodeToString(doc.getDocumentElement());
		else
			return "null";
	}
	
	public static String nodeToString(Node node) {
		try {
			StringBuilder sb = new StringBuilder();
			if (node.getNodeType() == Node.TEXT_NODE) {
				sb.append(TextUtils.htmlEncode(node.getNodeValue()));
			} else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
			} else if (node.getNodeType() == Node.COMMENT_NODE) {
				sb.append("<!--").append(node.getNodeValue()).append("-->");
			} else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				sb.append("<?").append(node.getNodeName()).append(" ").append(node.getNodeValue()).append("?>");
			} else {
				// Document nodes get an XML declaration instead of a start tag and have no end
				// tag. Other node kinds get a start tag with padded attributes, so an element a
				// with x="1" renders as <a  x="1" >.
				if (node.getNodeType() != Node.DOCUMENT_NODE) {
					StringBuffer attrBuff = new StringBuffer();

					for (int i = 0; i < node.getAttributes().getLength(); i++) {
						String attrName = node.getAttributes().item(i).getNodeName();
						String attrValue = node.getAttributes().item(i).getNodeValue();

						attrBuff.append(" ").append(attrName).append("=\"").append(TextUtils.htmlEncode(attrValue)).append("\" ");
					}

					String name = node.getNodeName();
					sb.append("<").append(name).append(" ").append(attrBuff).append(">");
				}
				else
					sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

				NodeList childNodes = node.getChildNodes();

				for (int i = 0; i < childNodes.getLength(); i++) {
					String child = nodeToString(childNodes.item(i));
					// If any child fails to serialise, its parent fails too, so a null result
					// propagates up to the top call.
					if (child == null)
						return null;
					sb.append(child);
				}

				if (node.getNodeType() != Node.DOCUMENT_NODE)
					sb.append("</").append(node.getNodeName()).append(">");
			}

			return sb.toString();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
