package com.belmevia.sdk.lib.util.helper;

import java.util.List;

/**
 * The address list sent with CMD_COMMITADDRESSES:
 * &lt;Addresses&gt;&lt;Address&gt;id&lt;/Address&gt;...&lt;/Addresses&gt;.
 */
public class FriendListFormatter {

	/**
	 * null for a null or empty list.
	 */
	public static String join(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<Addresses>");
		for (String id : ids) {
			sb.append("<Address>").append(escape(id)).append("</Address>");
		}
		return sb.append("</Addresses>").toString();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
