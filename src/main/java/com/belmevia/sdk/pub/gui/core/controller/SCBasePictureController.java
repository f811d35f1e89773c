/*
 * Base controller for a view that holds one picture. It hands out a bitmap listener whose
 * callbacks go to overridable methods, wires the picture's click to onPictureViewClick, and shows
 * remotely loaded bitmaps. onPictureLoaded skips a url equal to the one last shown; otherwise it
 * posts the update to the controller's handler, where the view is checked again before use.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public abstract class SCBasePictureController<V extends IPictureViewHolder> extends SCBaseController<V> implements IPictureController<V> {

	//******************************************************************************
	//* MEMBERS
	//******************************************************************************	
	public String				_pictureUrl;
	
	/**
	 * Created once per controller, so getRemotePictureListener returns the same instance every
	 * time; it only forwards to this controller's methods.
	 */
	private final SCBitmapManager.IBitmapListener			_pictureListener = new SCBitmapManager.IBitmapListener() {

		@Override
		public void onRemoteBitmapLoaded(Bitmap bitmap, String url) {
			onPictureLoaded(bitmap, url);

		}

		@Override
		public int getDefaultPictureResource() {
			return SCBasePictureController.this.getDefaultPictureResource();
		}

		@Override
		public void onProfileBitmapLoaded() {
			onProfilePictureLoaded();
		}		
	};

	//******************************************************************************
	//* CONSTRUCTORS
	//******************************************************************************
	public SCBasePictureController(View view, SCViewDescription vd) {
		super(view, vd);	
	}


	//******************************************************************************
	//* SERVICE
	//******************************************************************************	
	@Override
	public void onPictureViewClick(View view) {
		
	}


	@Override
	public SCBitmapManager.IBitmapListener getRemotePictureListener() {
		return _pictureListener;
	}

	//******************************************************************************
	//* INTERNAL
	//******************************************************************************	
	@Override
	protected void onBindViewHolder(V vh) {
		onBindPicture(vh);
	}
	
	private void onBindPicture(V vh) {
		// Holders without a picture view get no click listener.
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
	public int getDefaultPictureResource() {
		return R.drawable.sc_std_picture_user_src;
	}

	protected void onPictureLoaded(final Bitmap bitmap, final String url) {
		// Example: after url A is shown, another callback for A is skipped, while a callback for B
		// is posted. The comparison happens before posting, so two callbacks for the same new url
		// that arrive before the first runnable runs are both posted.
		if(StringExtra2.equalsNullSafe(_pictureUrl, url)) {
			Ln.d("fc_tmp", " BasePictureMediator--- no need to update picture - ", url);
		}
		else {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					// Checked when the runnable runs, not when it was posted. If the holder or
					// picture view is gone by then, _pictureUrl stays unchanged, so a later
					// callback for the same url is not skipped.
					if(getViewHolder() != null){
						ImageView iv = getViewHolder().getItemPicture();
						if(iv != null) {
							iv.setVisibility(ImageView.VISIBLE);
							iv.setImageBitmap(bitmap);
							_pictureUrl = url;
						}
					}

				}
			});
		}
	}
	
	protected void onProfilePictureLoaded() {
		
	}
	
}
