package com.belmevia.sdk.pub.util;

import android.content.Context;

import com.belmevia.sdk.lib.country2.CountryRegistry;
import com.belmevia.sdk.lib.contact2.ByteConverter;
import com.belmevia.sdk.lib.contact2.StreamExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCCountry implements Serializable, Comparable<SCCountry> {
	
	/**
	 * Looks up a country by its ISO2 code.
	 * @param context
	 * @param iso2 The ISO2 code of the country.
	 * @return The matching country.
	 */
	public static SCCountry createByIso2(Context context, String iso2) {
		return CountryRegistry.getInstance().findByIso2(context, iso2);
	}

	/**
	 * Creates a country from an XML element with name and code attributes and area child elements.
	 * @param eCountry The country element.
	 * @return The country, or null on error.
	 */
	public static SCCountry create(Element eCountry) {
		SCCountry result = null;
		try {
			String name = eCountry.getAttribute(__attrName);
			int code = Integer.parseInt(eCountry.getAttribute(__attrCode));
			result = new SCCountry(name, code);
			NodeList list = eCountry.getChildNodes();
			for(int i = 0; i < list.getLength(); ++i) {
				Node n = list.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					SCArea a = SCArea.create((Element)n);
					if (a != null)
						result.addArea(a);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Constructor.
	 * @param name The name of the country.
	 * @param code The code of the country.
	 * @param iso2 The ISO2 code of the country.
	 */
	public SCCountry(String name, int code, String iso2) {
		_name = name;
		_code = code;
		_iso2 = iso2;
	}
	
	/**
	 * Constructor.
	 * @param name The name of the country.
	 * @param code The code of the country.
	 */
	public SCCountry(String name, int code) {
		this(name, code, null);
	}
	
	/**
	 * Constructor.
	 */
	public SCCountry() {	
	}
	
	/**
	 * @param name The name of the country.
	 */
	public void setName(String name) {
		this._name = name;
	}
	
	/**
	 * @return The name of the country.
	 */
	public String getName() {
		return this._name;
	}
    
    /**
     * @return The areas this country comprises, sorted by name and then by code.
     */
	public synchronized SCArea[] getSortedAreas() {
		Collection<SCArea> areas = getAreas();
		SCArea[] a = new SCArea[areas.size()];
		areas.toArray(a);
		Arrays.sort(a, new Comparator<SCArea>() {
			@Override
			public int compare(SCArea lhs, SCArea rhs) {
				int result = lhs.getName().compareTo(rhs.getName());
				if(result == 0)
					result = lhs.getCode() - rhs.getCode();
				return result;
			}
		});
		
		return a;
	}
	
	/**
	 * @return The areas this country comprises.
	 */
	public synchronized Collection<SCArea> getAreas() {
		return _areas.values();
	}
	
	/**
	 * @return The area with the given code.
	 */
	public SCArea getArea(final int areaCode) {
		return _areas.get(areaCode);
	}
	
	/**
	 * Adds an area.
	 */
	public synchronized void addArea(final SCArea area) {
		_areas.put(area.getCode(), area);
	}
	
	/**
	 * @param code The code of this country.
	 */
	public void setCode(int code) {
		this._code = code;
	}
	
	/**
	 * @return The code of this country.
	 */
	public int getCode() {
		return this._code;
	}
	
	/**
	 * @param iso2 The ISO2 code of this country.
	 */
	public void setIso2(String iso2) {
		this._iso2 = iso2;
	}
	
	/**
	 * @return The ISO2 code of this country.
	 */
	public String getIso2() {
		return _iso2;
	}
	
    /**
     * @return This country coded as a byte array.
     */
    public byte[] toByteArray()
    {
    	ArrayList<byte[]> areaByteArrays = new ArrayList<byte[]>();
    	int totalAreaLength = 0;
    	byte[] result = null;
    	for (SCArea a : this.getAreas()) {
    		byte[] areaBytes = a.toByteArray();
    		areaByteArrays.add(areaBytes);
    		totalAreaLength += areaBytes.length;
    	}
    	byte[] nameBytes = this._name.getBytes();
    	int length = totalAreaLength + nameBytes.length + 1 + 4; // 4 bytes: code
    	result = new byte[length];
    	System.arraycopy(nameBytes, 0, result, 0, nameBytes.length);
    	result[nameBytes.length] = (byte)('\u0000');
    	byte[] codeBytes = ByteConverter.intToBytes(_code);
    	System.arraycopy(codeBytes, 0, result, nameBytes.length + 1, codeBytes.length);
    	int offset = nameBytes.length + codeBytes.length + 1;
    	for (byte[] buf : areaByteArrays) {
    		System.arraycopy(buf, 0, result, offset, buf.length);
    		offset += buf.length;
    	}
    	return result;
    }

	/**
     * @return A country instantiated by the given stream.
     */
    public static SCCountry desirialize(InputStream stream)
    {
        SCCountry s = null;

        synchronized (__serializationMutex) {
        	__isDeserializationRunning = true;

        	try {
        		__stopDesrialization = false;
        		String name = StreamExtra.readString(stream);

        		if(StringExtra2.isEmpty(name)) 
        			return null;
        		final int  code = StreamExtra.readInt(stream);
        		__lastDeserialization = code;

        		s = new SCCountry(name, code);
        		SCArea area = SCArea.deserialize(stream);
        		while (!__stopDesrialization && area != null) {
        			if(!isJunkArea(area))
        				s.addArea(area);
        			area = SCArea.deserialize(stream);
        		}
        		
        		if (__stopDesrialization)
        			s = null;
        	} catch (IOException ex) {
        		ex.printStackTrace();
        		s = null;
        	} finally {
        		__isDeserializationRunning = false;
        		if (__stopMutex != null) {
        			synchronized (__stopMutex) {
            			__stopMutex.notifyAll();
					}
        		}
        	}
        }
        return s;
    }
	
    private static boolean isJunkArea(SCArea area) {
    	return (area == null || area.getName() == null || area.getName().equals("3"));
    }
    
    /**
     * Stops deserialization. 
     * @param mutex Mutex to wait on or null
     */
    public static void stopDeserialization(Object mutex)
    {
    	__stopDesrialization = true;
    	__stopMutex = mutex;
    }
    
    public static boolean isDeserializationRunning() {
    	return __isDeserializationRunning;
    }
    
    public static int getLastDesrialization() {
    	return __lastDeserialization;
    }
    
	/**
	 * @return The string representation of this country.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(_name).append(" (").append("+").append(_code).append(")");
		return s.toString();
	}
	

	/**
	 * @return The string representation of this country.
	 */
	public String toString(boolean withCode) {
		if(withCode)
			return toString();
		StringBuilder s = new StringBuilder();
		s.append(_name).append(" (").append(_iso2.toUpperCase(Locale.getDefault())).append(")");
		return s.toString();
	}
	
	@Override
	public int compareTo(SCCountry another) {
		Collator collator = Collator.getInstance(Locale.getDefault());
		collator.setStrength(Collator.SECONDARY);
        return collator.compare(this._name, another._name);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof SCCountry))
			return false;
		SCCountry c = (SCCountry)obj;
		return c.getCode() == this._code && c.getName().equals(this._name);
			
	}
	
	private String _name;
	private int _code;
	private final Map<Integer, SCArea> _areas = Collections.synchronizedMap(new TreeMap<Integer, SCArea>());
	private String _iso2;
    private static final Object __serializationMutex = new Object();
    private static volatile boolean __stopDesrialization;
    private static Object __stopMutex;
    private static boolean __isDeserializationRunning = false;
    private static int __lastDeserialization = -1;
	private final static String __attrCode = "C";
	private final static String __attrName = "N";
}
