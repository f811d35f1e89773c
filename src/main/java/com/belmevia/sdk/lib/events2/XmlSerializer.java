/*
 * Converts objects to and from XML with one shared Simple XML Persister. Both methods lock the
 * class, so conversions run one at a time. Failures are printed and give null.
 */
package com.belmevia.sdk.lib.events2;

import com.belmevia.sdk.lib.contact2.StringExtra2;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlSerializer {
	
	public final static Serializer serializer = new Persister();

	public synchronized static String toXml(Object object){
		String ret = null;
		// A null object returns null without touching the serializer.
		if(object != null) {
			StringWriter writer = new StringWriter();
			try {
				serializer.write(object, writer);
				ret = writer.toString();
			}
			catch(final Exception ex){
				ex.printStackTrace();				
			}
		}
		return ret;
	}

	public synchronized static  <T> T fromXml(Class<T> type, String xml){
		T ret = null;
		// Input that StringExtra2 treats as empty returns null without parsing.
		if(!StringExtra2.isEmpty(xml)) {
			try {
				ret = serializer.read(type, xml);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}
}
