/*
 * Picture-aware list row controller. It adds a picture click hook and a bitmap listener whose
 * callbacks show either a remote bitmap or the current user's profile picture. Remote bitmaps are
 * ignored when the url matches the last one shown, or when it differs from the url set with
 * setPreparedPictureUrl, so the row only shows the picture it expects. Profile pictures come from
 * a cached bitmap, then a local small image, then a stored large image file, then a download, with
 * the default drawable as fallback. View updates are posted to the controller's handler.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.UriUtils;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public abstract class SCBasePictureListItemController<T, V extends IPictureViewHolder & IListItemViewHolder> extends SCBaseListItemController<T, V> implements IPictureListItemController<T, V>{
	
	//******************************************************************************
	//* MEMBERS
	//******************************************************************************	
	private String			_pictureUrl;
	/**
	 * Url this row expects; null means any url is accepted.
	 */
	private String			_preparedPictureUrl;
	/**
	 * Profile picture kept after the first successful decode, so later profile callbacks skip the
	 * file lookup.
	 */
	private Bitmap			_profileBitmap;
	private final SCBitmapManager.IBitmapListener			_pictureListener = new SCBitmapManager.IBitmapListener() {

		@Override
		public void onRemoteBitmapLoaded(Bitmap bitmap, String url) {
			onPictureLoaded(bitmap, url);

		}

		@Override
		public int getDefaultPictureResource() {
			return SCBasePictureListItemController.this.getDefaultPictureResource();
		}

		@Override
		public void onProfileBitmapLoaded() {
			onProfilePictureLoaded();
		}		
	};

	//******************************************************************************
	//* CONSTRUCTORS
	//******************************************************************************
	public SCBasePictureListItemController(View view, SCViewDescription vd, T data) {
		super(view, vd, data);

	}
	
	//******************************************************************************
	//* SERVICE
	//******************************************************************************	
	@Override
	public void reset() {
		// Only this field is cleared; _preparedPictureUrl and _profileBitmap keep their values.
		_pictureUrl = null;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IPictureListItemController#onPictureViewClick(android.view.View)
	 */
	@Override
	public void onPictureViewClick(View view) {
		
	}


	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IPictureListItemController#getRemotePictureListener()
	 */
	@Override
	public SCBitmapManager.IBitmapListener getRemotePictureListener() {
		return _pictureListener;
	}

	//******************************************************************************
	//* INTERNAL
	//******************************************************************************	

	@Override
	protected void onBindViewHolder(V vh) {
		// The base binding for the main view's clicks runs first, then the picture click is wired.
		super.onBindViewHolder(vh);
		onBindPicture(vh);
	}

	@Override
	public void setPreparedPictureUrl(String url) {
		_preparedPictureUrl = url;
	}

	private void onBindPicture(V vh) {
		if(vh.getItemPicture() != null){
			vh.getItemPicture().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPictureViewClick(v);
				}
			});
		}
	}


	//******************************************************************************
	//* CALLBACKS
	//******************************************************************************
	protected int getDefaultPictureResource() {
		return R.drawable.sc_std_picture_user_src;
	}

	protected void onPictureLoaded(final Bitmap bitmap, final String url) {
		if(StringExtra2.equalsNullSafe(_pictureUrl, url)) {
			Ln.d("fc_tmp", " SCBasePictureListItemController--- no need to update picture - url: %s", url);
		}
		else {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					if(getViewHolder() != null && getViewHolder().getItemPicture() != null){
						// Example: with prepared url A, a callback for B logs a warning and leaves
						// the image alone. With no prepared url set, B is accepted.
						if(_preparedPictureUrl != null && !_preparedPictureUrl.equals(url)) {
							Ln.w("fc_tmp", "* * * Warning: SCBasePictureListItemController.run() - wrong picture url (not for us): %s / %s", _preparedPictureUrl, url);
						}
						else {
							/* need to check if the bitmap hasn't been recycled */
							Bitmap cur = bitmap != null && bitmap.isRecycled() ? null : bitmap;
							
							// A null or recycled bitmap falls back to the default resource and
							// leaves _pictureUrl unchanged, so a later good bitmap for the same
							// url is still shown.
							if(cur != null) {							
	
								getViewHolder().getItemPicture().setImageBitmap(cur);
								setVisibility(getViewHolder().getItemPicture(), true);
								_pictureUrl = url;
							}
							else {
								int resId = getDefaultPictureResource();
								getViewHolder().getItemPicture().setImageResource(resId);
							}
						}
					}
				}
			});
		}
	}
	

	protected void onProfilePictureLoaded() {
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if(getViewHolder() != null && getViewHolder().getItemPicture() != null){
					try{
						// A cached bitmap wins over any file, so a changed profile image is not
						// picked up while this controller keeps _profileBitmap.
						if(_profileBitmap != null) {
							getViewHolder().getItemPicture().setImageBitmap(_profileBitmap);
						}
						else {
							// The file lookup, and any download it starts, runs inside this
							// runnable on the handler's thread.
							final File file = getOrDownloadUserPicture();
							if(file == null) {
								getViewHolder().getItemPicture().setImageDrawable(getContext().getResources().getDrawable(R.drawable.sc_std_picture_user_src));
							}
							else {
								/* need to check if the bitmap hasn't been recycled */
								final BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
								final Bitmap cur;
								try {
									cur = BitmapFactory.decodeStream(in);
								}
								finally {
									// The stream is closed whether or not decoding throws. An
									// exception goes to the outer catch, and the image view keeps
									// its previous content.
									in.close();
								}
								// decodeStream returns null for a file it cannot decode, which
								// leads to the default drawable just as a recycled bitmap does.
								_profileBitmap = cur != null && cur.isRecycled() ? null : cur;
								if(_profileBitmap != null) {									
									getViewHolder().getItemPicture().setImageBitmap(_profileBitmap);
								}
								else {
									getViewHolder().getItemPicture().setImageDrawable(getContext().getResources().getDrawable(R.drawable.sc_std_picture_user_src));
								}
							}
						}
					}
					catch (Exception e) {
						// Any failure here, such as an I/O error reading the file, is only
						// printed.
						e.printStackTrace();
					}
				}
			}
		});
		
	}	

	private File getOrDownloadUserPicture() {
		File file;
		try{
			// First choice is the local small image path, used only if a file exists there.
			String path = SCCoreFacade.instance().getProfile().getSmallImage();			
			if(!StringExtra2.isEmpty(path)) {
				file = new File(path);
				if(file.exists())
					return file;
			}
			
			String url = SCCoreFacade.instance().getProfile().getLargeImage();
			
			// The local file name comes from UriUtils.getHost of the large image url, so the same
			// url always maps to the same file for a given profile id.
			String filename = UriUtils.getHost(url);
			
			// Second choice is the file where the large image is stored for this profile id,
			// returned only if it already exists.
			file = MediaUtil.getProfileMediaFile(SCCoreFacade.instance().getProfile().getId(), filename);
			if(file.exists()) {
				return file;
			}

			return tryDownloadImage();
		}
		catch (Exception e) {
			// Any exception along the way makes the method return null, which the caller treats as
			// no picture.
			e.printStackTrace();
		}
		return null;
	}

	private File tryDownloadImage() {
		File file = null;
		String url = SCCoreFacade.instance().getProfile().getLargeImage();
		// No download is attempted when the profile has no large image url.
		if(!StringExtra2.isEmpty(url)) {
			String filename = UriUtils.getHost(url);
			file = MediaUtil.getProfileMediaFile(SCCoreFacade.instance().getProfile().getId(), filename);
			// The target is the same profile media file the lookup above checks, so a finished
			// download is found there on the next lookup.
			String p = SCDownloadManager.instance().startDownload(url, file.getAbsolutePath(), SCDownloadType.UserImage, null, false, null);
			if(!StringExtra2.isEmpty(p)) {
				// The path returned by startDownload is used, not the requested target; an empty
				// result means null.
				return new File(p);
			}					
		}
		return null;
	}	
}
