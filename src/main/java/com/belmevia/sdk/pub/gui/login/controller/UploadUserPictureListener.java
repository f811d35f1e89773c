/*
 * Updates the signed-in user's profile pictures from transfer status callbacks. A finished
 * thumbnail stores its file as the profile's small image. Any other finished transfer stores its
 * file as the large image and, if that worked, saves the profile through C2CallServiceMediator and
 * fetches it again. Error states and progress reports change nothing.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;

public class UploadUserPictureListener implements IDownloadListener {

	@Override
	public void onDownloadStatus(String file, String mime, SCDownloadState state, SCDownloadType type, Object... data) {
		Ln.d("fc_tmp", "UploadUserPictureListener.onDownloadStatus() - %s / %s", state, type);
		// Thumb is checked first, so a finished thumbnail never reaches the large-image branch and
		// never triggers a save.
		if(type == SCDownloadType.Thumb && state == SCDownloadState.Finished) {
			updateThumb(file);
		}
		else if(state == SCDownloadState.Finished || state == SCDownloadState.Error) {
			if(state == SCDownloadState.Finished) {
				// The save runs only after the large image was set; a missing profile or an
				// exception in updateImage skips it.
				if(updateImage(file)){
					onSaveProfile();
				}
			}
		}
	}
	
	@Override
	public void onDownloadProgress(String file, int percent, SCDownloadType type) {
			//NO-OP
	}
	
	
	private void updateThumb(String file) {
		Ln.d("fc_tmp", "UploadUserPictureListener.updateThumb() - %s", file);
		
		try {
			SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
			if(profile != null){
				profile.setSmallImage(file);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean updateImage(String file) {
		boolean retValue = true;
		Ln.d("fc_tmp", "UploadUserPictureListener.updateImage() - %s", file);
		
		try {
			SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
			if(profile != null) {
				profile.setLargeImage(file);
			}else{
				retValue = false; 
			}
		}catch (Exception e) {
			e.printStackTrace();
			retValue = false;
		}
		return retValue;
		
	}
	
	public boolean onSaveProfile(){
		boolean retVal = false;
		Ln.d("fc_tmp", "UploadUserPictureListener.onSaveProfile()");
		
		SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
		retVal = C2CallServiceMediator.getInstance().saveProfile(profile);
		Ln.d("fc_tmp", "UploadUserPictureListener.onSaveProfile() - %b / %s", retVal, profile.toXml());
		if(retVal){
			// After a successful save the profile is fetched again through retrieveProfile.
			C2CallServiceMediator.getInstance().retrieveProfile();
		}
		return retVal;
	}
}
