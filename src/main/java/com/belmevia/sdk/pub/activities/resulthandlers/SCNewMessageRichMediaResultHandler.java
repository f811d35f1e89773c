package com.belmevia.sdk.pub.activities.resulthandlers;

import android.app.Activity;
import android.app.Fragment;
import android.location.Address;
import android.location.Location;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.richmessage.SCFriendSendObject;
import com.belmevia.sdk.pub.richmessage.SCGooglePlaceSendObject;
import com.belmevia.sdk.pub.richmessage.SCLocationSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

/**
 * Concrete rich media handler reached through one shared instance. Each hook wraps its argument in
 * a send object and hands it to the listener: a SCFriendSendObject for friends, a
 * SCGooglePlaceSendObject for places, a SCLocationSendObject for locations, and a
 * SCMediaSendObject tagged with an AwsBucket for vCard, audio, video and image paths. The
 * activity, fragment and clientTag parameters are not used here. Every hook does nothing when the
 * listener is null.
 */
public class SCNewMessageRichMediaResultHandler extends SCRichMediaResultHandler {
	
	/**
	 * Created eagerly and shared. Because the inherited onActivityResult methods are synchronized,
	 * callers using this instance are serialized on it.
	 */
	private static SCNewMessageRichMediaResultHandler __instance = new SCNewMessageRichMediaResultHandler();
	
	public static SCNewMessageRichMediaResultHandler instance(){
		return __instance;
	}

	@Override
	protected void onActionFriend(Activity activity, Fragment fragment, OnFinishListener listener, String userid, String[] richMessages, String clientTag) {
		// The cast to Object makes the varargs log call treat the array as a single argument
		// instead of spreading it into separate format arguments.
		Ln.d("fc_tmp", "NewMessageRichMediaResultHandler.onActionFriend() - Friend (%s)", (Object)richMessages);
		if(listener != null){
			// This runs on the background thread started by handleFriend, not on the caller's
			// thread, so the listener receives friend results off the UI thread.
			listener.onRichMediaSelectionFinished(new SCFriendSendObject(userid, richMessages));
		}
	}

	@Override
	protected void onActionPlace(Activity activity, Fragment fragment, OnFinishListener listener, String userid, SimplePlace place, String clientTag) {
		if(listener != null){
			listener.onRichMediaSelectionFinished(new SCGooglePlaceSendObject(userid, place));
		}
	}

	@Override
	protected void onActionLocation(Activity activity, Fragment fragment, OnFinishListener listener, String userid, Location location,
			Address address, String clientTag) {
		if(listener != null){
			listener.onRichMediaSelectionFinished(new SCLocationSendObject(userid, location, address));
		}
		
	}

	@Override
	protected void onActionVCard(Activity activity,  Fragment fragment, OnFinishListener listener, String userid, String path, String clientTag) {
		if(listener != null){
			// The AwsBucket value is the only thing that separates the four media send objects;
			// the path is passed through unchanged.
			listener.onRichMediaSelectionFinished(new SCMediaSendObject(userid, AwsBucket.Vcard, path));
		}
		
	}

	@Override
	protected void onActionAudio(Activity activity,  Fragment fragment, OnFinishListener listener, String userid, String path, String clientTag) {
		if(listener != null){
			listener.onRichMediaSelectionFinished(new SCMediaSendObject(userid, AwsBucket.Audio, path));
		}
	}

	@Override
	protected void onActionVideo(Activity activity, Fragment fragment, OnFinishListener listener, String userid, String path, String clientTag) {
		if(listener != null){
			listener.onRichMediaSelectionFinished(new SCMediaSendObject(userid, AwsBucket.Video, path));
		}
	}

	@Override
	protected void onActionImage(Activity activity, Fragment fragment, OnFinishListener listener, String userid, String path, String clientTag) {
		Ln.d("fc_tmp", "NewMessageRichMediaResultHandler.onActionImage() - userid: %s, path: %s", userid, path);
		if(listener != null){
			listener.onRichMediaSelectionFinished(new SCMediaSendObject(userid, AwsBucket.Image, path));
		}
	}

}
