/*
 * Chooses the playback implementation for a session from its payload type. It builds a
 * NativePlayer when the native audio library is loaded, the newAudio preference (default true) is
 * on and AppConfig enables native audio; otherwise it builds a SyncPlayer.
 */
package com.belmevia.sdk.lib.playback;

import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Play;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.config.AppConfig;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class PlayerFactory {
	public static Play createPlayer(RTPSession session) {
		Play plr = null;

		boolean newAudio = PreferenceHelper.getBoolPref(C2CallSdk.instance().getContext(), C2CallSdk.instance().getContext().getString(R.string.key_newAudio), true);		
		if (AudioJNI.isLoaded() && newAudio && AppConfig.nativeAudioEnabled) {
			final int pt = session.getPayloadType();
			CodecType codec = CodecType.fromPayloadType(pt);
			// A payload type without a case here, such as Opus or anything mapped to None, leaves
			// plr null, and no fallback player is tried.
			switch(codec) {
			case GSM610:
				plr = new NativePlayer(session, codec);
				break;

			case ILBC:
				plr = new NativePlayer(session, codec);
				break;
			case G723_1:
				plr = new NativePlayer(session, codec);
				break;
			case ALaw:
				plr = new NativePlayer(session, codec);
				break;
			case ULaw:
				plr = new NativePlayer(session, codec);
				break;
			case Speex:
				// Speex receives the session as its codec argument, so SpeexCodec can read the
				// data rate.
				plr = new NativePlayer(session, codec, session);
				break;
			}
		}
		else{
			plr = createFallbackPlayer(session);
		}

		return plr;
	}


	private static Play createFallbackPlayer(RTPSession session) {
		Play plr = null;
		final CodecType codec = CodecType.fromPayloadType(session.getPayloadType());
		switch(codec) {
		case GSM610:	
		case ILBC:
		case G723_1:
		case ALaw:
		case ULaw:
			plr = new SyncPlayer(session, codec);
			break;			
		case Speex:
			plr = new SyncPlayer(session, codec, session);
			break;
		}

		return plr;
	}

}
