/*
 * Maps RTP payload type numbers to codec kinds, builds Codec instances for them, and converts
 * arrays of kinds back to payload numbers. Each constant carries a payload type, a display name
 * and an optional clock rate.
 */
package com.belmevia.sdk.lib.codec;

import com.telnevex.rtpv2.RTPSession;
import com.belmevia.sdk.lib.events2.TypeChecks;

public enum CodecType {
	None(-1, "-none-"),
	ULaw(0, "u-law"),
	ALaw(8, "A-law"),
	GSM610(3, "GSM"),
	
	Opus(96, "opus", "16000"),
	Speex(97, "Speex"),
	ILBC(98, "iLBC"),
	G723_1(4, "G723.1"),
	G729b(18, "G729/8000"),

	TelephoneEvent(100, "TelephoneEvent")
	
	;
	
	private CodecType(int pt, String displayName){
		this(pt, displayName, null);
	}

	private CodecType(int pt, String displayName, String clockRate){
		this.payloadType = pt;
		this.displayName = displayName;
		this.clockRate = clockRate;
	}

	private int 	 payloadType;
	private String 	 displayName;
	private String 	 clockRate;

	@Override
	public String toString() {
		// Only Opus has a clock rate, so it prints as "opus/16000" while ALaw prints just "A-law".
		final StringBuilder sb = new StringBuilder(this.displayName);
		if (null != clockRate) {
			sb.append("/").append(clockRate);
		}
		return sb.toString();
	}

	/**
	 * Each call builds a new codec. Returns null for None, Opus, G729b and TelephoneEvent, and for
	 * Speex unless TypeChecks accepts oo; when it does, oo[0] becomes the SpeexCodec's RTPSession.
	 */
	public Codec createCodec(Object ...oo) {
		Codec result = null;
		switch (this) {
			case Speex:
				if(TypeChecks.isInstanceOf(RTPSession.class, oo))
					result = new SpeexCodec((RTPSession)oo[0]);
				break;
			case GSM610:
				result = new GsmCodec();
				break;
			case ILBC:
				result = new IlbcCodec();
				break;
			case G723_1:
				result = new G723Codec();
				break;
			case ULaw:
				result = new ULawCodec();
				break;
			case ALaw:
				result = new ALawCodec();
				break;
		}

		return result;
	}

	public  static CodecType fromPayloadType(int pt){
		// Payload types 18 and 100 have no case, so G729b and TelephoneEvent are never returned,
		// and any unlisted number yields None.
		switch(pt){
		case 3:
			return GSM610;
		case 0:
			return ULaw;
		case 8:
			return ALaw;
		case 4:
			return G723_1;
		case 96:
			return Opus;
		case 97:
			return Speex;
		case 98:
			return ILBC;
		default:
			return None;
		}
	}

	/**
	 * converts enum array to payload type array
	 * @param types codec types, may be null
	 * @return payload types, or null if types is null
	 */
	public static int[] toPayloadTypes(final CodecType []types) {
		// Example: {ULaw, ALaw} gives {0, 8}. A null element throws NullPointerException in the
		// loop.
		int []result = null;
		if (null == types) 
			result = null;
		else {
			result = new int[types.length];
			for (int i = 0; i < types.length; i++) {
				result[i] = types[i].getPayloadType();
			}
		}
		return result;
	}
	
	public int getPayloadType(){
		return this.payloadType;
	}
	
}
