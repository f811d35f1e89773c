/*
 * Starts Android share and map intents for plain text and for rich board messages.
 * shareRichMessage reads the message type from the event's manager. Downloadable media is sent as
 * a file stream, with a MIME type from getMediaMimeType. Location messages are handed to
 * shareLocationMessage, which pulls coordinates from the rich media key and starts a geo view
 * intent. The boolean results report whether an intent was started.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;

import java.io.File;

public class ShareExtra {
	
	public static void shareText(Context context, String text){
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			// Any exception from starting the chooser is caught and printed, so the caller gets no
			// failure signal.
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.sc_dlg_share_media_title)));
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static boolean shareRichMessage(Context context, SCBoardEventData event){
		boolean bResult = false;
		if(event != null){
			SCRichMessageType type = event.getManager().getRichMessageType();
			Ln.d("fc_tmp", "ShareExtra.shareRichMessage() - richMessageType: %s", type);
			if(type != null){
				if(type.isDownloadable()){
					final String mime = getMediaMimeType(event);
					final String file = event.getManager().getMediaUri();
					Ln.d("fc_tmp", "ShareExtra.shareRichMessage() - File: %s, mime: %s", file, mime);		
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					// mime is null when getMediaMimeType cannot resolve a type, and the intent is
					// still built with that value.
					intent.setType(mime);
					// Without a media path nothing is started and the result stays false.
					if(!StringExtra2.isEmpty(file)){
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
						context.startActivity(Intent.createChooser(intent, context.getString(R.string.sc_dlg_ctx_message_share_title)));
						bResult = true;
					}
				} else if(type == SCRichMessageType.Location){
					bResult = shareLocationMessage(context, event);
				}
			}
		}
		return bResult;
	}
	
	public static boolean shareLocationMessage(Context context, SCBoardEventData event){
		boolean bResult = false;
		if(event != null){
			SCStringLocation location = SCRichMessagingManager.extractLocation(event.getManager().getRichMediaKey());
			if(location != null){
				bResult = fireLocationIntent(context, location);
			}
		}
		return bResult;
	}
	
	private static boolean fireLocationIntent(Context context, SCStringLocation location){
		// The geo URI with a 0,0 centre and a q= query searches for the point, e.g. latitude 52.5
		// and longitude 13.4 give geo:0,0?q=52.5,13.4.
		String geoQuery="geo:0,0?q=" + location.latitude + "," + location.longitude;
		Ln.d("fc_tmp", "ShareExtra.fireLocationIntent() - geoQuery: %s", geoQuery);
		Uri uri = Uri.parse(geoQuery);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
		// Always true, because a startActivity failure surfaces as an exception rather than a
		// false return.
		return true;
	}
	private static String getMediaMimeType(SCBoardEventData event) {
		String mime = null;
		if(event == null){
			return null;
		}
		
		SCRichMessageType type = event.getManager().getRichMessageType();
		// Non-media types such as Location have no file, so there is no MIME type to resolve.
		if(type == null || !type.isDownloadable()){
			return null;
		}
		
		try {
			mime = FileUtil2.getMimeType(event.getManager().getMediaUri());
			if(StringExtra2.isEmpty(mime)){
				return null;
			}
			
			if(type == SCRichMessageType.Audio){
				// An audio message whose file maps to a video type is relabelled, e.g. video/mp4
				// becomes audio/mp4.
				mime = mime.replace("video/", "audio/");
			}
			
		} catch(Exception e){
			e.printStackTrace();
			mime = null;
		}
		return mime;
	}
}
