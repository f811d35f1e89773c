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

	/** Setting a value on an existing but empty element gives it the text. */
	@Test
	public void setsAValueOnAnEmptyElement() throws Exception {
		XMLObject xml = new XMLObject("<VStat><VPSent/><C k=\"1\"/></VStat>");
		xml.setElementString("VPSent", "5");
		assertEquals("5", xml.getElementString("VPSent"));
		xml.setElementStringForAttribute("C", "6", "k", "1");
		assertEquals("6", xml.getElementStringForAttribute("C", "k", "1"));
	}

	/** An element without the searched attribute, or with an empty one, is passed over or matched by its empty value. */
	@Test
	public void readsAnAttributeOfTheElementWithAnAttributeValue() throws Exception {
		XMLObject xml = new XMLObject("<A><B n=\"x\"/><B id=\"\" v=\"1\"/><B id=\"k\" v=\"\"/></A>");
		assertEquals("", xml.getAttributeForElementAndAttribute("B", "id", "k", "v"));
		assertEquals("1", xml.getAttributeForElementAndAttribute("B", "id", "", "v"));
	}
}
