/*
 * Holds a named area with an integer code, a connection type and a one-byte length, built from an
 * XML element's N, T, C and L attributes or read back from a stream. toByteArray writes the name,
 * a zero byte, the code, and one byte packing the type with the length, which is the order
 * deserialize reads them back in. Equality, hashing and ordering all use the code alone, so two
 * areas with the same code are equal whatever their names.
 */
package com.belmevia.sdk.pub.util;

import com.belmevia.sdk.lib.country2.ConnectionType;
import com.belmevia.sdk.lib.contact2.ByteConverter;
import com.belmevia.sdk.lib.contact2.StreamExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.w3c.dom.Element;

public class SCArea implements Serializable, Comparable<SCArea> {
	private final static String __attrName = "N";
	private final static String __attrType = "T";
	private final static String __attrCode = "C";
	private final static String __attrLength = "L";

	private String _name;
	private int _code;
	private byte _type;
	/**
	 * Because the field is transient, Java serialization drops the length and it comes back as 0.
	 * The byte format keeps it in the packed byte.
	 */
	private transient byte _length;

	/**
	 * All four attributes must be non-empty. A type label, code or length that fails to parse,
	 * such as a length of "300" beyond a byte's range, is printed and yields null.
	 */
	public static SCArea create(final Element e) {
		SCArea a = null;

		if (e == null)
			return a;

		try {
			final String strName = e.getAttribute(__attrName);
			final String strType = e.getAttribute(__attrType);
			final String strCode = e.getAttribute(__attrCode);
			final String strLength = e.getAttribute(__attrLength);

			if (StringExtra2.isEmpty(strName) || StringExtra2.isEmpty(strType)
					|| StringExtra2.isEmpty(strCode)
					|| StringExtra2.isEmpty(strLength))
				return null;

			final ConnectionType type = ConnectionType.fromLabel(strType);
			final int iCode = Integer.parseInt(strCode);
			final byte btLength = Byte.parseByte(strLength);

			a = new SCArea(strName, iCode, type, btLength);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return a;
	}

	
	public SCArea(){
		
	}
	public SCArea(final String strName, final int iCode,
			final ConnectionType type, final byte btLength) {
		this.setName(strName);
		this.setCode(iCode);
		this.setType(type);
		this.setLength(btLength);
	}

	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

	public int getCode() {
		return _code;
	}

	public void setCode(int _code) {
		this._code = _code;
	}

	public ConnectionType getType() {
		return ConnectionType.fromValue(_type);
	}

	/**
	 * The type is kept as its byte value, so a null type throws here; getType converts the byte
	 * back.
	 */
	public void setType(ConnectionType _type) {
		this._type = _type.getValue();
	}
	
	public byte getLength() {
		return _length;
	}
	public void setLength(byte _length) {
		this._length = _length;
	}

	/**
	 * For example, name "Ab" gives 2 + 1 + 4 + 1 = 8 bytes: the zero terminator at index 2, the
	 * code at 3 to 6, and the packed type and length at 7. The size assumes intToBytes yields 4
	 * bytes, and getBytes uses the platform default charset.
	 */
	public byte[] toByteArray(){
		byte[] bbName = _name.getBytes();
		final int iResultLength = bbName.length + 1
								+ 4
								+ 1;
		
		int iOff = 0;
		byte[] bbuff = new byte[iResultLength];
		
		System.arraycopy(bbName, 0, bbuff, iOff, bbName.length);
		iOff += bbName.length;
		
		// The zero byte needs no write because a new array is already zero-filled.
		iOff += 1; // for the trailing 0x0
		
		byte[] bbCode = ByteConverter.intToBytes(_code);
		System.arraycopy(bbCode, 0, bbuff, iOff, bbCode.length);
		iOff += bbCode.length;

		bbuff[iResultLength-1] = ByteConverter.packTypeAndLength(_type, _length);

		return bbuff;
	}
	
	/**
	 * Returns null when the name read is empty or when reading throws an IOException.
	 */
	public static SCArea deserialize(final InputStream is){
		SCArea a = null;
		
		try {
			final String strName = StreamExtra.readUtf8String(is);
			
			if(StringExtra2.isEmpty(strName))
				return a;

			final int iCode = StreamExtra.readInt(is);
			final byte btTypeAndLength = deserializeTypeAndLength(is);
			final byte btType = ByteConverter.unpackType(btTypeAndLength);
			final byte btLength = ByteConverter.unpackLength(btTypeAndLength);
			final ConnectionType type = ConnectionType.fromValue(btType);

			a = new SCArea(strName, iCode, type, btLength);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return a;
	}
	
	private static byte deserializeTypeAndLength(InputStream is) throws IOException{
		byte[] buff = new byte[1];
		int iSize = StreamExtra.readFully(is, buff, buff.length);
				
		
		// A negative count from readFully gives a zero byte instead of an exception.
		return iSize >= 0 ? buff[0] : (byte) 0;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb
		.append(_name)
		.append(" (")
		.append(_code)
		.append(")");
		
		return sb.toString();
	}
	
	
	@Override
	public int compareTo(SCArea another) {
		// Orders areas by ascending code. For example, codes 49 and 33 compare as 16, so 33 sorts
		// first.
		return getCode() - another.getCode();
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof SCArea))
			return false;
		
		return ((SCArea)o).getCode() == this.getCode();
	}

	@Override
	public int hashCode() {
		return getCode();
	}

	
}
