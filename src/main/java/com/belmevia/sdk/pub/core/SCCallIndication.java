/*
 * Plays the incoming-call alert: it vibrates when the ringer is muted and plays a ringtone when
 * the ringer mode is normal, and stopIndication ends both. Both methods are synchronized on the
 * instance, so a start and a stop cannot interleave over the shared ringtone and vibrator fields.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.ResourceHelper;

public class SCCallIndication implements ICallIndication {

	private Ringtone _ringtone;
	Vibrator _vibrator;
	/**
	 * Vibration timing in milliseconds, in Android's pattern form: wait 300, vibrate 200, pause
	 * 300.
	 */
	private final long[] _vibrationPattern = {300, 200, 300};

	public SCCallIndication() {
	}
	
	@Override
	public synchronized void startIndication(Context context) {
	try{
		_vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		final int ringermode = am.getRingerMode();
		if(DeviceInfo.isRingerMuted(context, 0)) {
			// Repeat index 0 loops the pattern from its start until stopIndication cancels it.
			_vibrator.vibrate(_vibrationPattern, 0);
		}
		// Only normal mode plays a ringtone. In vibrate or silent mode nothing sounds, though
		// vibration may already have started above.
		switch(ringermode){
		case AudioManager.RINGER_MODE_NORMAL:{
			final String ringtoneUri = getRingtoneUri(context);
			Ln.d("fc_tmp", "CallIndication.indicateCall() - ringtoneUri: %s", ringtoneUri);
			_ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
			// getRingtone can return null for a URI it cannot play; then only vibration, if any,
			// signals the call.
			if(_ringtone!=null){
				_ringtone.play();
			}
		}}
	}catch(Exception e){
		// Any failure here is printed and swallowed, so the caller continues.
		e.printStackTrace();
	}
	
	}
	
	// Preference first, then the bundled resource, then the system default ringtone
	private String getRingtoneUri(Context ctx) {
		final String defaultUri = "content://settings/system/ringtone";
		String rv;
		try{
			
			rv = PreferenceHelper.getStringPref(ctx, R.string.key_ringtoneCall, null);
			if(rv!=null){
				Ln.d("fc_tmp", "CallIndication.getRingtoneUri() - %s (byPref)", rv);
			} else {
				final String resUri = ResourceHelper.getRawResourceUri("sc_ringtone_call");
				if(resUri!=null){
					Ln.d("fc_tmp", "CallIndication.getRingtoneUri() - %s (byRes)", resUri);
					rv = resUri;
				}else {
					Ln.d("fc_tmp", "CallIndication.getRingtoneUri() - %s (byDefault)", defaultUri);
					rv = defaultUri;
				}
			}
		}catch(Exception e){
			// If the preference or resource lookup fails, the system default ringtone URI is used.
			e.printStackTrace();
			rv = defaultUri;
		}
		return rv;
	}
	
	@Override
	public synchronized void stopIndication(Context context ) {
		if(_ringtone!=null){
			_ringtone.stop();
			// Set to null so that a second stop leaves the ringtone alone; the vibrator field is
			// kept and cancelled again.
			_ringtone = null;
		}

		if(_vibrator!=null){	
			_vibrator.cancel();
		}
	}
	
}
