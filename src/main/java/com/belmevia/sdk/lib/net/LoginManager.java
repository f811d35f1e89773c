/*
 * Performs a credential login through the service manager. On success it can upload a picture
 * taken during registration, and it stores the credentials in global preferences. login returns a
 * status code: 0 means success, -2 means there is no active network, and any other value comes
 * from loginWithCredentials. The picture upload reads the profile id through ServiceAccessors, so
 * it runs after the login call.
 */
package com.belmevia.sdk.lib.net;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.contact2.NetworkUtils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.gui.login.controller.UploadUserPictureListener;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

import java.io.File;

public class LoginManager {

	/**
	 * Created eagerly; the constructor is protected, so subclasses can still be instantiated.
	 */
	private static LoginManager instance = new LoginManager();
	public static LoginManager getInstance() {
		return instance;
	}
	protected LoginManager () {
		
	}

	public int login(Context context, final String user, final String password, boolean saveCredentials, String pictureFromRegistration) {
		if (context == null) {
			// A null context is rejected before the session is touched.
			throw new IllegalArgumentException();
		}
		
		// The session is invalidated before the network check, so a call without a network still
		// drops the previous session and returns -2.
		C2CallSessionHandler.instance().invalidateSession();
		
		int status = 0;
		if (NetworkUtils.getActiveNetworkInfo(context) == null) {
			status = -2;
		}
		
		else {
			Ln.d("fc_tmp", "LoginMangaer.login() - user: %s", (user));
			
			status = C2CallServiceManager.getInstance().loginWithCredentials(context, user, password);
			Ln.d("fc_tmp", "LoginMangaer.login() - response: %d", status);
			
			boolean success = status == 0;
			// Both the upload and the preference save require status 0; the upload also needs a
			// non-empty picture path, and it runs before the preferences are saved.
			if (success && !StringExtra2.isEmpty(pictureFromRegistration)) {
				uploadRegistrationPicture(pictureFromRegistration);
			}
			
			if (success) {
				saveLoginPreferences(context, user, password, saveCredentials);
			}
		}
		return status;
	}
	
	protected void uploadRegistrationPicture(String pictureFromRegistration) { 
		try {
			String destMediaPath = MediaUtil.movePictureToProfileFolder(pictureFromRegistration);
			// A null path means the move failed: the upload is skipped and only a warning is
			// logged.
			if (destMediaPath == null) {
				Ln.w("fc_error", "* * * Warning: uploadPictureFromRegistration() - Unable to move temporary picture file to destination. File: %s", pictureFromRegistration);
			}
			else {
				File file = new File(destMediaPath);
				// A null profile throws here, and the catch block turns that into a logged stack
				// trace without changing the status that login returns.
				String id  = ServiceAccessors.getUserProfileData().getProfile().getId();
				Ln.d("fc_tmp", "uploadPictureFromRegistration() - id: %s, path: %s", 
						(id), 
						(MediaUtil.getProfileMediaFile(id, id + ".png").getAbsolutePath()));
				SCRichMessagingManager.instance().sendUserPicture(
						id, file.getName(), file.getAbsolutePath(), AwsBucket.UserImage, new UploadUserPictureListener());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveLoginPreferences(Context context, final String user, final String password, boolean saveCredentials) {
		try {
			GlobalPrefs.getInstance().putString("sc_login_email", user);
			GlobalPrefs.getInstance().putString("sc_login_password", password);
			GlobalPrefs.getInstance().putBoolean("sc_login_remember", saveCredentials);
			// The login-on-startup preference follows saveCredentials, while the email and
			// password are stored whether it is true or false.
			GlobalPrefs.getInstance().putBoolean(
					context.getString(R.string.PrefLoginOnStartp), 
					saveCredentials);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
