/*
 * Routes activity results to a private handler chosen by request code. Each handler extracts the
 * chosen content (friend ids, contact vCards, a location or place event, a recorded audio file, a
 * video or image path, or a camera photo), records an analytics event and calls an abstract
 * onAction hook that a subclass implements. Results other than RESULT_OK are ignored in every
 * handler. Each dispatch is wrapped in try/catch, so a failing handler prints its stack trace and
 * never throws to the caller. Both entry points are synchronized on the handler instance.
 */
package com.belmevia.sdk.pub.activities.resulthandlers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.FileUtil2;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCControllerEventType;
import com.belmevia.sdk.pub.gui.core.events.SCShareAudioEvent;
import com.belmevia.sdk.pub.gui.core.events.SCShareLocationEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSharePlaceEvent;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.thirdparty.amazon.AwsContentType;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.UUID;

public abstract class SCRichMediaResultHandler extends SCBaseResultHandler {

	/**
	 * Receives the send object a subclass builds from the chosen content; subclasses decide
	 * whether and when it is called.
	 */
	public interface OnFinishListener {
		public void onRichMediaSelectionFinished(SCBaseRichMessageSendObject obj);
	}

	
	/**
	 * Convenience overload that passes a null clientTag.
	 */
	public synchronized void onActivityResult(Activity activity, Fragment fragment, int request, int result, Intent intent, String peerId, OnFinishListener finishListener){
		onActivityResult(activity, fragment, request, result, intent, peerId, null, finishListener);
	}
	
	public synchronized void onActivityResult(Activity activity, Fragment fragment, int request, int result, Intent intent, String peerId, String clientTag,
			OnFinishListener finishListener) {

		Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - %d / %d", request, result);

		
		// Codes without a case, such as PICK_NUMBER, CROP_PHOTO and DUMMY_SEND_EMAIL, reach the
		// default branch and are silently ignored.
		switch (request) {
			case SCActivityRequestCodes.PICK_FRIEND:{
				try {
					handleFriend(activity, fragment, finishListener, peerId, result, intent, clientTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				break;
			}
			case SCActivityRequestCodes.PICK_IMAGE:{
				try {
					handlePickImage(activity, fragment, finishListener, peerId, result, intent, clientTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SCActivityRequestCodes.PICK_VIDEO:{
				try {
					handlePickVideo(activity, fragment, finishListener, peerId, result, intent, clientTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SCActivityRequestCodes.TAKE_PHOTO:{
				try {
					handleTakePhoto(activity, fragment, finishListener, peerId, result, intent, clientTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SCActivityRequestCodes.TAKE_VIDEO: {
				try {
					handleTakeVideo(activity, fragment, finishListener, peerId, result, intent, clientTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SCActivityRequestCodes.RECORD_AUDIO: {
				try {
					handleRecordAudio(activity, fragment, finishListener, peerId, result, intent, clientTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SCActivityRequestCodes.PICK_CONTACT: {
				try {
					handleContact(activity, fragment, finishListener, peerId, result, intent, clientTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case SCActivityRequestCodes.PICK_LOCATION:{
				try {
					handleLocation(activity, fragment, finishListener, peerId, result, intent, clientTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			default: {
				break;
			}
	
		}

	}

	/**
	 * Reads the chosen friend ids from the string array extra "fc_result_selection" and converts
	 * each one with SCRichMessagingManager.toRichMessage, keeping the input order. For example,
	 * three ids produce a three-element array, and entry n comes from friendIds[n]. A missing
	 * extra is only logged.
	 */
	private void handleFriend(final Activity activity, final Fragment fragment, final OnFinishListener finishListener, final String peerId, int result,
			Intent data, final String clientTag) {
		Ln.d("fc_tmp", "RichMediaResultHandler.sendFriend() - resultCode: %d", result);

		if (result == Activity.RESULT_OK) {
			final String[] friendIds = data.getStringArrayExtra("fc_result_selection");
			if (friendIds == null) {
				Ln.d("fc_tmp", "RichMediaResultHandler.sendFriend() - no friendIds found in intent");
			} else {
				Ln.d("fc_tmp", "RichMediaResultHandler.sendFriend() - result size: %d", friendIds.length);
				// The conversion, the analytics event and onActionFriend all run on this new
				// thread after onActivityResult has returned, so they are outside its synchronized
				// lock.
				Thread t = new Thread() {

					@Override
					public void run() {

						String[] richMessages = new String[friendIds.length];
						for (int n = 0; n < friendIds.length; ++n) {
							richMessages[n] = SCRichMessagingManager.toRichMessage(peerId, friendIds[n]);
						}
						Flurry.onEvent(FlurryEventType.RichMediaSendFriend);

						onActionFriend(activity, fragment, finishListener, peerId, richMessages, clientTag);

					}

				};

				t.start();

			}
		}
	}

	/**
	 * Queries the picked contact URI and, for each row, builds a vCard URI from that row's
	 * LOOKUP_KEY and copies the vCard to a local file. onActionVCard is called once per row whose
	 * copy succeeds, so a result with several rows produces several callbacks. A failure on one
	 * row is printed and the loop moves on to the next row.
	 */
	private void handleContact(Activity activity, Fragment fragment, final OnFinishListener finishListener, String peerId, int result,
			Intent data, String clientTag) {
		if (result == Activity.RESULT_OK) {

			Ln.d("fc_tmp", "RichMediaResultHandler.handleContact() - %s", data.getData());

			// The cursor comes from managedQuery, which leaves its lifecycle to the activity, so
			// it is not closed in this method.
			Cursor cursor = activity.managedQuery(data.getData(),
					null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					do {

						String key = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));

						Uri lookupUri = Uri.withAppendedPath(
								Contacts.CONTENT_VCARD_URI, key);

						try {
							File tmpFile = createVCardCopy(getContext(activity, fragment), lookupUri);

							Ln.d("fc_tmp", "RichMediaResultHandler.handleContact() - vcard copy: %s", tmpFile);

							if(tmpFile != null){
								Flurry.onEvent(FlurryEventType.RichMediaSendContact);
								onActionVCard(activity, fragment, finishListener, peerId, tmpFile.getAbsolutePath(), clientTag);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} while (cursor.moveToNext());

				}
			}
		}

	}

	/**
	 * Copies the vCard behind lookupUri into a new file in the File download media directory. The
	 * file name is a random UUID plus the vCard extension, so repeated contacts never overwrite
	 * one another. Returns null if the copy reports failure or any step throws, and callers skip
	 * the contact in that case.
	 */
	private File createVCardCopy(Activity activity, Uri lookupUri) {
		File tmpFile = null;
		try {
			AssetFileDescriptor fd = activity
					.getContentResolver()
					.openAssetFileDescriptor(
							lookupUri, "r");

			FileInputStream fis = fd
					.createInputStream();

			String filename = StringExtra2.randomUuid()
					+ "."
					+ AwsContentType.Vcard.getExtension();

			String localPath = MediaUtil
					.getMediaPath(
							SCDownloadType.File,
							filename);
			tmpFile = new File(localPath);

			if (!FileUtil2
					.copyStream(fis, tmpFile)) {
				tmpFile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			tmpFile = null;
		}
		return tmpFile;
	}

	/**
	 * Reads the controller event parcelled under "fc_extra_data_controller_event". ShareLocation
	 * passes the location and address to onActionLocation. SharePlace logs every entry of the
	 * event's data bundle, then passes the SimplePlace from SCSharePlaceEvent to onActionPlace.
	 * Other event types reach no hook.
	 */
	private void handleLocation(Activity activity, Fragment fragment, final OnFinishListener finishListener, String peerId, int result,
			Intent data, String clientTag) {
		if (result == Activity.RESULT_OK) {
			SCBaseControllerEvent event = data
					.getParcelableExtra("fc_extra_data_controller_event");
			if (event != null) {
				// The casts below assume that the event type reported by getEventType matches the
				// concrete event class; a mismatch throws and is caught by the dispatcher.
				switch (event.getEventType()) {
					case ShareLocation: {
						onActionLocation(
								activity, 
								fragment,
								finishListener,
								peerId, 
								((SCShareLocationEvent) event).getLocation(),
								((SCShareLocationEvent) event).getAddress(), 
								clientTag);
						break;
					}
					case SharePlace: {
						
							Ln.d("fc_tmp", "RichMediaResultHandler.handleLocation() - bundle %s", event.getData());
							Ln.d("fc_tmp", "RichMediaResultHandler.handleLocation() - bundle size: %d", event.getData().size());
							for(String key: event.getData().keySet()){
								Ln.d("fc_tmp", "RichMediaResultHandler.handleLocation() - SharePlace: %s / %s", key, event.getData().get(key));
							}
							onActionPlace(activity, fragment, finishListener, peerId, ((SCSharePlaceEvent) event).getLocation(),
								clientTag);
						break;
					}
					default : {
						break;
					}
				}
				// This analytics event is recorded for any non-null event, including types that
				// reached no hook.
				Flurry.onEvent(FlurryEventType.RichMediaSendLocation);
			} else {
				Ln.d("fc_tmp", "* * * Waring: RichMediaResultHandler.handleLocation() - event is null!");
			}

		}

	}

	private void handleRecordAudio(Activity activity, Fragment fragment, final OnFinishListener finishListener, String peerId, int result,
			Intent data, String clientTag) {
		if (result == Activity.RESULT_OK) {

			SCBaseControllerEvent event = data
					.getParcelableExtra("fc_extra_data_controller_event");
			// Only a ShareAudio event is accepted. A null event or any other type is logged and no
			// callback happens.
			if (event != null && event.getEventType() == SCControllerEventType.ShareAudio) {
				String filePath = ((SCShareAudioEvent) event).getFile();
				Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - RECORD_AUDIO: %s", filePath);
				Flurry.onEvent(FlurryEventType.RichMediaSendVoiceMail);
				onActionAudio(activity, fragment, finishListener, peerId, filePath, clientTag);
			} else {
				Ln.d("fc_tmp", "* * * Waring: RichMediaResultHandler.handleRecordAudio() - BadEvent: %s", event);
			}

		}

	}

	/**
	 * Uses the data URI returned by the capture app, resolved through MediaUtil.getLocalVideoPath.
	 * A null URI ends the method quietly, with no analytics event and no callback.
	 */
	private void handleTakeVideo(Activity activity, Fragment fragment, final OnFinishListener finishListener, String peerId, int result,
			Intent intent, String clientTag) {
		if (result == Activity.RESULT_OK) {

			Ln.d("fc_tmp", "AcitvityResult : TAKE_VIDEO : %s", intent.getDataString());

			Uri fileUri = intent.getData();
			if (fileUri != null) {
				String localPath = MediaUtil.getLocalVideoPath(
						getContext(activity, fragment), fileUri);
				Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - TAKE_VIDEO: %s / %s", fileUri, localPath);
				Flurry.onEvent(FlurryEventType.RichMediaSendVideo);
				onActionVideo(activity, fragment, finishListener, peerId, localPath, clientTag);

			}

		}

	}

	/**
	 * Resolves the picked content URI to a local path before reporting it. An exception from the
	 * resolution is caught by the dispatcher, so nothing is reported in that case.
	 */
	private void handlePickImage(Activity activity, Fragment fragment, final OnFinishListener finishListener, String peerId, int result,
			Intent intent, String clientTag) throws FileNotFoundException {
		if (result == Activity.RESULT_OK) {

			String localPath = MediaUtil.getLocalImagePath(getContext(activity, fragment), intent.getData());

			Flurry.onEvent(FlurryEventType.RichMediaSendPhoto);

			onActionImage(activity, fragment, finishListener, peerId, localPath, clientTag);

		}

	}

	/**
	 * Resolves the picked URI to a local path and reports it through onActionVideo under the video
	 * analytics event.
	 */
	private void handlePickVideo(Activity activity, Fragment fragment, final OnFinishListener finishListener, String peerId, int result,
			Intent intent, String clientTag) throws FileNotFoundException {
		if (result == Activity.RESULT_OK) {

			String localPath = MediaUtil.getLocalImagePath(getContext(activity, fragment), intent.getData());

			Flurry.onEvent(FlurryEventType.RichMediaSendVideo);

			onActionVideo(activity, fragment, finishListener, peerId, localPath, clientTag);

		}

	}

	/**
	 * The result intent is not read. The photo is taken from the fixed temp name
	 * ".c2call_tmp_picture.png" in the image media path and renamed to a fresh name, which frees
	 * the temp name for the next capture. The new name is a random UUID with its hyphens removed
	 * plus ".jpg": a 36-character UUID string becomes 32 characters, then "<32 chars>.jpg".
	 */
	private void handleTakePhoto(Activity activity, Fragment fragment, OnFinishListener finishListener, String peerId, int result,
			Intent intent, String clientTag) {
		if (result == Activity.RESULT_OK) {

			String filename = UUID.randomUUID().toString().replace("-", "") + ".jpg";
			String tempPath = MediaUtil.getMediaPath(SCDownloadType.Image,
					".c2call_tmp_picture.png", true);
			String newPath = MediaUtil.getMediaPath(SCDownloadType.Image,
					filename, true);

			FileUtil2.renameFile(tempPath, newPath);

			Ln.d("fc_tmp", "ActivityResult: TAKE_PHOTO: %s", newPath);

			Flurry.onEvent(FlurryEventType.RichMediaSendPhoto);
			onActionImage(activity, fragment, finishListener, peerId, newPath, clientTag);
		}

	}
	
	/**
	 * Subclass hooks, one per kind of content. onActionFriend is the only one called from a
	 * background thread; the others run on the thread that called onActivityResult.
	 */
	protected abstract void onActionFriend(Activity activity, Fragment fragment, OnFinishListener finishListener, String peerId, String[] richMessages, String clientTag);
	protected abstract void onActionPlace(Activity activity, Fragment fragment, OnFinishListener finishListener, String peerId, SimplePlace place, String clientTag);
	protected abstract void onActionLocation(Activity activity, Fragment fragment, OnFinishListener finishListener, String peerId, Location location, Address address, String clientTag);
	protected abstract void onActionVCard(Activity activity, Fragment fragment, OnFinishListener finishListener, String peerId, String path, String clientTag);
	protected abstract void onActionAudio(Activity activity, Fragment fragment, OnFinishListener finishListener, String peerId, String filePath, String clientTag);
	protected abstract void onActionVideo(Activity activity, Fragment fragment, OnFinishListener finishListener, String peerId, String path, String clientTag);
	protected abstract void onActionImage(Activity activity, Fragment fragment, OnFinishListener finishListener, String peerId, String path, String clientTag);
	


}
