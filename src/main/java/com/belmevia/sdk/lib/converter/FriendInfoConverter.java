/*
 * Turns a FriendInfo element into a NamedEntry built from the texts of its UserID, FirstName,
 * LastName, Email and Msg children.
 */
package com.belmevia.sdk.lib.converter;

import com.belmevia.sdk.lib.common.NamedEntry;
import com.belmevia.sdk.lib.contact2.XmlUtils;

import org.w3c.dom.Element;

public class FriendInfoConverter {
	public static NamedEntry parseFriendInfo(Element node) {
		NamedEntry result = null;
		// A null node, or a node with any other name, gives null.
		if(node == null || !node.getNodeName().equals("FriendInfo"))
			return result;
		
		String id 		= XmlUtils.getChildText(node, "UserID");
		String fName	= XmlUtils.getChildText(node, "FirstName");
		String lName	= XmlUtils.getChildText(node, "LastName");
		String email	= XmlUtils.getChildText(node, "Email");
		String msg		= XmlUtils.getChildText(node, "Msg");

		
		result = new NamedEntry(id, fName , lName , email , msg );
		
		return result;
	}	
	
}
