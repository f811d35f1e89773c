/*
 * Image view that shows the current user's profile picture and reloads it each time a
 * profile-update event arrives while the view is attached. Attaching subscribes the view to the
 * core event bus; detaching unsubscribes it and cancels any running load. Each load runs in a
 * SimpleAsyncTask: the background step returns a cached picture file for the profile or downloads
 * one, and the success step decodes that file into a bitmap on the view. When the profile has no
 * image key or the lookup throws, the default drawable from XML attributes is posted instead.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.UriUtils;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class SCProfilePicture extends ImageView {

	public SCProfilePicture(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInit(context, attrs);
	}

	public SCProfilePicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context, attrs);
	}

	public SCProfilePicture(Context context) {
		super(context);
		onInit(context, null);
	}

	protected void onInit(Context context, AttributeSet attrs) {
		Ln.d("fc_tmp", "SCProfilePicture.onInit()");
		initAttributes(attrs);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		Ln.d("fc_tmp", "SCProfilePicture.onDetachedFromWindow()");
		// Unsubscribing stops update events from starting new loads once the view is detached, and
		// cancel(true) requests that any load in progress stop.
		SCCoreFacade.instance().unsubscribe(this);

		if(_loadingTask != null) {
			_loadingTask.cancel(true);
		}
		
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onAttachedToWindow() {
		Ln.d("fc_tmp", "SCProfilePicture.onAttachedToWindow()");
		super.onAttachedToWindow();
		// The subscription makes the annotated onEvent below receive profile updates, marked
		// sticky and on the main thread, and each delivery starts a new load.
		SCCoreFacade.instance().subscribe(this);
	}
	
	@SCEventCallback(isSticky=true, threadMode = SCThreadMode.MainThread)
	private void onEvent(SCProfileUpdateEvent evt) {
		Ln.d("fc_tmp", "SCProfilePicture.onEvent() - evt: %s", evt);
		onLoadPicture();
	}

	protected void onLoadPicture() {
		
		// The previous task is cancelled first, so an older load does not run alongside the newest
		// one.
		if (_loadingTask != null)
			_loadingTask.cancel(true);

		_loadingTask = new SimpleAsyncTask<File>(getContext(), -1L, null, null) {
			@Override
			protected File doInBackground(Void... params) {
				// Exceptions are printed and a null file is returned.
				File file = null;
				try {
					Ln.d("fc_tmp", "SCProfilePicture.onInit() - doInBackground...");
					file = getOrDownloadUserPicture();
					Ln.d("fc_tmp", "SCProfilePicture.onInit() - doInBackground... - done.");
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				return file;
			}

			@Override
			protected void onSuccess(File file) {
				Ln.d("fc_tmp", "SCProfilePicture.onSuccess() - %s", file);
				// A read or decode error is printed, and the current image is left in place.
				try {
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
					Bitmap bmp = BitmapFactory.decodeStream(bis);
					bis.close();
					setImageBitmap(bmp);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		};
		_loadingTask.execute();

	}
	
	/**
	 * Only a view inflated from XML gets a default picture, taken from the attribute or from a
	 * built-in contact drawable; built in code, _defaultPicture stays null.
	 */
	private void initAttributes(AttributeSet attrs) {
		// Init from XML attributes
		if(attrs != null) {
			TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SCProfilePicture, 0, 0);
			try {
				_defaultPicture = a.getDrawable(R.styleable.SCProfilePicture_sc_profile_defaultPicture);
				if(_defaultPicture == null) {
					_defaultPicture = getResources().getDrawable(R.drawable.sc_std_picture_contact_src);
				}
			}
			finally {
				a.recycle();
			}
		}
	}
	
	/**
	 * Returns the picture file, or null when there is no profile, the large-image key is empty or
	 * any step throws; the last two cases also post the default picture. The file path is built
	 * from the profile id and the key's host, and a download is tried only when that file does not
	 * exist yet, so an existing file is reused as it is.
	 */
	public File getOrDownloadUserPicture() {
		File mediaFile = null;
		try {
			SCProfile profile = SCCoreFacade.instance().getProfile();
			if(profile == null) {
				return mediaFile;
			}
			
			Ln.d("fc_tmp", "SCProfilePicture.getOrDownloadUserPicture() - %s", profile.toXml());
			
			String key = profile.getLargeImage();
			if(StringExtra2.isEmpty(key)) {
				setDefaultPicture();
				return mediaFile;
			}
			else {
				String host = UriUtils.getHost(key);
				mediaFile = MediaUtil.getProfileMediaFile(profile.getId(), host);
				
				if(!mediaFile.exists()) {
					mediaFile = tryDownloadImage(profile);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			setDefaultPicture();
			mediaFile = null;
		}
		
		return mediaFile;
	}
	
	private File tryDownloadImage(SCProfile profile) {
		File mediaFile = null;
		if (profile == null) {
			Ln.w("fc_tmp", "* * * Warning: SCProfileDecorator.tryDownloadImage() - profile is null!");
		} else {
			String key = profile.getLargeImage();
			Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - %s", key);
			if (!StringExtra2.isEmpty(key)) {
				String host = UriUtils.getHost(key);
				// The download target is the same path getOrDownloadUserPicture checks for an
				// existing file. A non-empty returned path counts as success and an empty one as
				// failure.
				String mediaPath = MediaUtil.getProfileMediaFile(
						profile.getId(), host).getAbsolutePath();
				mediaPath = SCDownloadManager.instance().startDownload(key,
						mediaPath, SCDownloadType.UserImage, null, false,
						null);
				if (!StringExtra2.isEmpty(mediaPath)) {
					Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - Download success: %s", mediaPath);
					mediaFile = new File(mediaPath);
				} else {
					Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - Download failed; key: %s", key);
				}
			}
		}
		return mediaFile;
	}

	private void setDefaultPicture() {
		// Called from the loading task's background thread; the view is changed on the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				setImageDrawable(_defaultPicture);
			}
		});
	}
	
	private Drawable _defaultPicture;
	private SimpleAsyncTask<File> _loadingTask;
}
