/*
 * Chooses between native and software capture for an RTP session and builds a capture object
 * matched to the session's payload codec. Native capture is used only when the audio JNI library
 * is loaded, the new-audio preference (default true) is on and the app config allows it.
 */
package com.belmevia.sdk.lib.audio.capture;

import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.config.AppConfig;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class CaptureFactory {
	
	
	
	public static Capture create(RTPSession session) {
		Capture res = null;

		boolean useNative = PreferenceHelper.getBoolPref(C2CallSdk.instance().getContext(), C2CallSdk.instance().getContext().getString(R.string.key_newAudio), true);
		useNative = AudioJNI.isLoaded() && useNative && AppConfig.nativeAudioEnabled;

		if(useNative) {
			CodecType t = CodecType.fromPayloadType(session.getPayloadType());
			// Speex also receives the session as a codec argument; unsupported codecs yield null,
			// and the native path does not fall back to software capture.
			switch (t) {
			case Speex:
				res = new NativeCapture(session, t, session);
				break;
			case G723_1: case GSM610 : case ULaw: case ALaw: case ILBC:
				res = new NativeCapture(session, t);
				break;
			default:
				res = null;
			}		
		}
		else {
			res = createSoftware(session);
		}

		
		return res;
	}
	
	/**
	 * SoftwareCapture's constructor throws IllegalStateException when the AudioRecord could not be
	 * initialised, so that exception reaches the caller of this method.
	 */
	public static Capture createSoftware(RTPSession session) {
		Capture res = null;

			CodecType t = CodecType.fromPayloadType(session.getPayloadType());
			switch (t) {
			case Speex:
				res = new SoftwareCapture(session, t, session);
				break;
			case G723_1: case GSM610 : case ULaw: case ALaw: case ILBC:
				res = new SoftwareCapture(session, t);
				break;
			default:
				res = null;
			}		
		
		return res;
	}
	

}
