package com.telnevex.lib.c2call;

import org.w3c.dom.Element;

/**
 * Contact of the <C2CallContact> element: the same fields and parsing as C2CFriend.
 */
public class C2CContact extends C2CFriend {

	public C2CContact(Element e) {
		super(e);
	}
}
