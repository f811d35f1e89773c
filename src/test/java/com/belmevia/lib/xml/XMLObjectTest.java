package com.belmevia.lib.xml;

// Edits of the wrapped element's descendants.

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XMLObjectTest {

	/** A matching element below a direct child is removed from its own parent. */
	@Test
	public void removesADeeperDescendant() throws Exception {
		XMLObject xml = new XMLObject("<A><B><C k=\"1\">x</C></B></A>");
		xml.removeElementForAttribute("C", "k", "1");
		assertEquals("", xml.getElementString("C"));
	}
}
