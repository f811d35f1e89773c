/*
 * Wraps one Facebook object and an AsyncFacebookRunner over it, turning asynchronous Graph
 * requests into blocking calls. getMe, getFriends and feedUser each set a SimpleLock and send a
 * request whose listener stores the parsed result and clears that lock. Each then waits with a
 * timeout and reads the result. The "me" response stays cached in _me once parsed, and the friends
 * response stays cached unless a refetch is requested. authorize saves the token and expiry to
 * GlobalPrefs when authorization completes, and the session manager reads them back from there.
 * Photo and media uploads return without waiting.
 */
package com.belmevia.sdk.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.BitmapLoader;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.thirdparty.fbconnect.FBExtra;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookWorker {

	/**
	 * Static, so it is set before the instance initializer below passes it to the Facebook
	 * constructor.
	 */
	private static String __appId = "YOUR_FACEBOOK_APP_ID";

	private final Facebook _facebook = new Facebook(__appId);
	/**
	 * Null until a "me" response parses. The listener nulls it before parsing, so a failed reply
	 * leaves it null.
	 */
	private JSONObject _me;
	/**
	 * Holds the whole friends response; getFriends returns its "data" array.
	 */
	private JSONObject _friends;

	/**
	 * Each lock starts true and is set true again before every request. The matching listener
	 * clears it to end the wait.
	 */
	private final SimpleLock _meLock = new SimpleLock(true);
	private final SimpleLock _friendsLock = new SimpleLock(true);
	private final SimpleLock _feedLock = new SimpleLock(true);

	private Facebook.DialogListener _authListener;

	/**
	 * Declared after _facebook, so the runner is built with the already-created Facebook object,
	 * since field initializers run in order.
	 */
	private final AsyncFacebookRunner _facebookRunner = new AsyncFacebookRunner(_facebook);
	public  Facebook getFacebook(){
		return _facebook;
	}

	public String getAccessToken(){
		return _facebook.getAccessToken();
	}

	/**
	 * Asks for the "email" permission. On completion, the token and expiry are saved to
	 * GlobalPrefs before the caller's listener, which may be null, is told.
	 */
	public void authorize(Activity activity, final Facebook.DialogListener listener){
		_facebook.authorize(activity, 
				new String[]{"email"}, 
				new Facebook.DialogListener() {
			
			@Override
			public void onCancel() {
				Ln.d("fc_fb", "facebook - onCancel()");
				if(listener != null){
					listener.onCancel();
				}
				
			}
			
			@Override
			public void onComplete(Bundle values) {
				Ln.d("fc_fb", "facebook - onComplete() - %s / %d", _facebook.getAccessToken(), _facebook.getAccessExpires());
				GlobalPrefs.getInstance().putString("sc_facebook_token", _facebook.getAccessToken());
				GlobalPrefs.getInstance().putLong("sc_facebook_token_expires", _facebook.getAccessExpires());

				if(listener != null){
					listener.onComplete(values);
				}
				
			}
			
			@Override
			public void onError(DialogError error) {
				Ln.d("fc_fb", "facebook - onError() - error: %s", error);
				if(listener != null){
					listener.onError(error);
				}
				
			}
			
			@Override
			public void onFacebookError(FacebookError error) {
				Ln.d("fc_fb", "facebook - onFacebookError() - error: %s", error);
				if(listener != null){
					listener.onFacebookError(error);
				}
				
			}
		});
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data){
		_facebook.authorizeCallback(requestCode, resultCode, data);
	}





	/**
	 * True only when a token exists and its expiry is in the past or is 0. For example, a token
	 * with expiry 0 counts as expired, while no token never does.
	 */
	public boolean isSessionExpired() {
		return _facebook.getAccessToken() != null 
				&& (_facebook.getAccessExpires() < System.currentTimeMillis() || _facebook.getAccessExpires() == 0);
	}

	/**
	 * Generates SCRegistrationData filled with user information of facebook
	 * 
	 * @return SCRegistrationData object
	 */
	public SCRegistrationData generateRegistrationData() {
		// get additional account informations
		String uid = StringExtra2.generateRandomId();
		// Each of these four getters goes through getMe. The first may block up to 15000 ms on a
		// request, and the rest reuse the cached response if it parsed. Any missing field comes
		// back null.
		String fn = getFirstName();
		String ln = getLastName();
		String email = getEmail();
		String fbuid = getId();
		String pwd = null;
		SCRegistrationData regData = new SCRegistrationData(fn, ln, null, email,
				uid, pwd, fbuid);
		return regData;
	}


	public JSONObject getMe(){
		if(_me == null){
			_meLock.setValue(true);
			_facebookRunner.request("me", new MeRequestListener());
			// After 15000 ms this returns whatever _me holds, which is null if no reply has parsed
			// yet. A later reply can still fill it.
			_meLock.waitUntilFalse(15000);
		}
		return _me;
	}

	public JSONArray getFriends(boolean refetch){
		JSONArray result = null;
		try{
			if(_friends == null || refetch){
				_friendsLock.setValue(true);
				_facebookRunner.request("me/friends", new FriendsRequestListener());
				_friendsLock.waitUntilFalse(20000);			
			}
			// If no response parsed, _friends is null and this throws NullPointerException. That
			// exception and a missing "data" key are both caught, giving null.
			result = _friends.getJSONArray("data");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public int feedUser(String id, Bundle bundle){
		int result = 0;
		// An empty id returns -2 without sending a request. Otherwise the result is the listener's
		// error, which is 0 on success.
		if(!StringExtra2.isEmpty(id)){
			String feed = id + "/feed";
			Ln.d("fc_fb", "feedUser() - " + id);

			_feedLock.setValue(true);
			FeedUserRequestListener listener = new FeedUserRequestListener();
			_facebookRunner.request(feed, bundle, "POST", listener, null);
			_feedLock.waitUntilFalse(15000);			
			// Still -1 when the wait ends without a completion, as after a timeout or an I/O
			// failure.
			result = listener.error;
		}
		else{
			result = -2;
		}

		return result;
	}

	public void postOnFriendsWall(String caption, String id, String description){
		Ln.d("fc_fb", "postOnFriendsWall");
		try {
			// Unlike the other posts, these are synchronous Facebook.request calls that run on the
			// calling thread.
			if (getFacebook().isSessionValid()) {
				_facebook.request(id);

				Bundle parameters = new Bundle();
				parameters.putString("message", caption);
				parameters.putString("description", description);
				String response = _facebook.request(id+"/feed", parameters,
						"POST");

				Ln.d("fc_fb", "FACEBOOK RESPONSE - %s", response);
				// A null, empty or "false" reply is only logged; nothing is reported back to the
				// caller.
				if (response == null || response.equals("")
						|| response.equals("false")) {
					Ln.d("fc_fb", "Blank response");
				}
			} else {
				Ln.d("fc_fb", "sessionNOTValid");

			}

		} catch (Exception e) {
			e.printStackTrace();
			Ln.e("fc_fb", "* * * Error: postOnFriendsWall");
		}
		Ln.d("fc_fb", "postOnFriendsWall - done");

	}

	public boolean feedMe(Bundle bundle){
		return feedUser("me", bundle) == 0;
	}

	public String getEmail(){
		return getMeField("email");
	}

	public String getFirstName(){
		return getMeField("first_name");
	}

	public String getLastName(){
		return getMeField("last_name");
	}

	public boolean isMale(){
		String gender = getMeField("gender");
		return gender != null && gender.equals("male");
	}

	public String getId(){
		return getMeField("id");
	}

	public String getMeField(String name){
		JSONObject me = getMe();
		try{
			return me != null ? me.getString(name) : null;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public boolean postPhoto(byte[] data, String message){
		Ln.d("fc_fb", "Facebookmanager.postPhoto()");

		return postMedia("photos", data, message);
	}

	public class UploadRequestListener extends BaseRequestListener{
		@Override
		public void onComplete(String resp, Object state) {
			Ln.d("fc_fb", "+ + + UploadRequestListener.onCompleate");

		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			Ln.e("fc_fb", "* * * Error:  UploadRequestListener.onError() - %s", e.toString());
		}

	}

	public boolean postMedia(String type, byte[] bytes, String message){
		Ln.d("fc_fb", "Facebookmanager.postMedia() - %s / %s / %d", type, message, bytes != null ? bytes.length : 0);
		boolean result = false;
		// Returns true once the request is queued, without waiting for the upload;
		// UploadRequestListener only logs the outcome. Null bytes give false.
		if(bytes != null){
			Bundle params = new Bundle();
			params.putString("access_token", getAccessToken());

			params.putString("message", message);
			params.putByteArray("source", bytes);

			_facebookRunner.request("me/"+type, params, "POST", new UploadRequestListener(), null);
			// TODO: Error Handling
			result = true;
		}
		return result;
	}

	public boolean postMessage(Context context, String message){
		Ln.d("fc_fb", "Facebookmanager.postMessage()");
		boolean result = false;

		if(!StringExtra2.isEmpty(message)){
			result = feedMe(FBExtra.getMessageBundle(context, message));
		}

		return result;
	}	

	public boolean uploadRichMessage(Context context, String message, SCBaseRichMessageSendObject messageObj){
		Ln.d("fc_fb", "Facebookmanager.uploadRichMessage() - %s / %s", message, messageObj);
		boolean result = false;

		// Returns false without sending when the session is not valid, or when there is neither
		// text nor an object.
		if(!_facebook.isSessionValid()){
			Ln.d("fc_fb", "* * * Warning: Facebookmanager.postOnFriendsWall() - Session is not valid!");
			return false;
		}

		if(StringExtra2.isEmpty(message) && messageObj == null){
			Ln.d("fc_fb", "* * * Warning: Facebookmanager.postOnFriendsWall() - nothing to send!");
			return false;
		}

		if(messageObj == null){
			result = postMessage(context, message);
		}
		else{
			try {
				// Type 3 is read as an SCMediaSendObject. Its image file is loaded scaled with 640
				// and 480 and posted as JPEG. Other types send nothing.
				switch (messageObj.type) {
				case 3:
					SCMediaSendObject mediaObj = (SCMediaSendObject)messageObj;
					postPhoto(BitmapLoader.toJpegBytes(BitmapLoader.loadScaled(mediaObj.path, 640, 480)), message);
					break;
				default:
					break;
				} 
				// result becomes true whenever the switch ends without an exception, whatever
				// postPhoto returned.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}	

	public class FeedUserRequestListener  extends BaseRequestListener{
		/**
		 * Starts at -1, so a request that never completes or that fails with an I/O error makes
		 * feedUser return -1.
		 */
		public int error = -1;
		public JSONObject result;

		@Override
		public void onComplete(String response, Object state) {
			Ln.d("fc_fb", "Feed user completed - %s", response);
			try {
				result = Util.parseJson(response);					
				error = 0;
			} catch (FacebookError e) {
				e.printStackTrace();
				// The Facebook error code becomes feedUser's result; an error without a code and a
				// JSON parse failure give -1.
				error = e.getErrorCode() != 0 ? e.getErrorCode() : -1;
			} catch (JSONException e) {
				e.printStackTrace();
				error = -1;
			} finally {
				_feedLock.setValue(false);
			}
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			Ln.e("fc_fb", "* * * Error:  FeedUserRequestListener.onFacebookError() - %s", e.toString());
			error = e.getErrorCode() != 0 ? e.getErrorCode() : -1;
			_feedLock.setValue(false);
		}

		/**
		 * Each failure callback clears _feedLock, so feedUser stops waiting at once instead of at
		 * its 15000 ms limit.
		 */
		@Override
		public void onIOException(IOException e, Object state) {
			super.onIOException(e, state);
			_feedLock.setValue(false);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			super.onFileNotFoundException(e, state);
			_feedLock.setValue(false);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			super.onMalformedURLException(e, state);
			_feedLock.setValue(false);
		}

	}

	/**
	 * Only onComplete is overridden. I/O failures go to the inherited callbacks, which do not
	 * clear _meLock, so getMe then returns only after its full 15000 ms wait.
	 */
	public class MeRequestListener extends BaseRequestListener{
		@Override
		public void onComplete(String response, Object state) {
			try{
				_me = null;
				Ln.d("fc_fb", "Response: %s", response.toString());
				_me = Util.parseJson(response);
			} catch (JSONException e) {
				Ln.w("fc_fb", "JSON Error in response");
			} catch (FacebookError e) {
				Ln.w("fc_fb", "Facebook Error: %s", e.getMessage());
			}
			finally{
				_meLock.setValue(false);
			}
		}

	}

	/**
	 * Follows the same pattern as MeRequestListener for _friends, clearing _friendsLock while
	 * holding a lock on it. Failures other than a bad reply leave getFriends waiting its full
	 * 20000 ms.
	 */
	public class FriendsRequestListener extends BaseRequestListener{
		@Override
		public void onComplete(String response, Object state) {
			try{
				_friends = null;
				Ln.d("fc_fb", "Response: %s", response.toString());
				_friends = Util.parseJson(response);
			} catch (JSONException e) {
				Ln.w("fc_fb", "JSON Error in response");
			} catch (FacebookError e) {
				Ln.w("fc_fb", "Facebook Error: %s", e.getMessage());
			}
			finally{
				synchronized (_friendsLock) {
					_friendsLock.setValue(false);					
				}
			}
		}

	}
}
