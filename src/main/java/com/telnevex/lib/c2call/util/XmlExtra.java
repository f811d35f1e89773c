package com.telnevex.lib.c2call.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlExtra {
	public static String getElementText (Element inRoot) {
        Node aNode = inRoot.getFirstChild();
        if (aNode == null)
            return "";
        if (aNode.getNodeType() != Node.TEXT_NODE)
            return null;
        return aNode.getNodeValue();
    }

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
				sb.append(node.getNodeValue());
			} else {
				if (node.getNodeType() != Node.DOCUMENT_NODE) {
					StringBuffer attrBuff = new StringBuffer();

					for (int i = 0; i < node.getAttributes().getLength(); i++) {
						String attrName = node.getAttributes().item(i).getNodeName();
						String attrValue = node.getAttributes().item(i).getNodeValue();

						attrBuff.append(" ").append(attrName).append("=\"").append(attrValue).append("\" ");
					}

					String name = node.getNodeName();
					sb.append("<").append(name).append(" ").append(attrBuff).append(">");
				}
				else
					sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

				NodeList childNodes = node.getChildNodes();

				for (int i = 0; i < childNodes.getLength(); i++) {
					sb.append(nodeToString(childNodes.item(i)));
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
