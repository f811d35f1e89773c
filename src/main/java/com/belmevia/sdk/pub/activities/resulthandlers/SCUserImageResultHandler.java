/*
 * Turns gallery picks, camera captures and crop results into a JPEG profile image and uploads it
 * through the rich messaging manager. One shared instance receives each activity result. A picked
 * or captured image is first turned upright using its stored rotation. It is then handed to the
 * crop library, whose result arrives under its own request code and is written to the profile
 * media file before upload. The system crop path instead reads a bitmap from the result extras,
 * and the crop size and aspect settings feed only the system crop intent.
 */
package com.belmevia.sdk.pub.activities.resulthandlers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.BitmapLoader;
import com.belmevia.sdk.lib.contact2.PhotoUtils;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.thirdparty.soundcloud.android.crop.Crop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SCUserImageResultHandler extends SCBaseResultHandler {
	private static SCUserImageResultHandler __instance = new SCUserImageResultHandler();

	public static SCUserImageResultHandler instance() {
		return __instance;
	}

	private int _cropWidth = 120;
	private int _cropHeight = 120;
	private int _cropAspectX = 1;
	private int _cropAspectY = 1;
	private boolean _doCrop = true;

	/**
	 * Synchronized so results on the shared instance are handled one at a time. Any result other
	 * than RESULT_OK, such as a cancelled pick or crop, is dropped. Each branch catches its own
	 * exception, so a failing step only prints a stack trace. Unknown request codes fall through
	 * with no effect.
	 */
	public synchronized void onActivityResult(Activity activity, Fragment fragment, int reqCode, int resCode, Intent intent, String id) {
		Ln.d("fc_tmp", "UserImageResultHandler.onActivityResult() - %d / %d", reqCode, resCode);
		if(resCode != Activity.RESULT_OK)
			return;


		switch (reqCode) {
		case SCActivityRequestCodes.PICK_IMAGE:
			try {
				handlePickImage(activity, fragment, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SCActivityRequestCodes.TAKE_PHOTO:
			try {
				handleTakePhoto(activity, fragment, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SCActivityRequestCodes.CROP_PHOTO: // system crop intent
			try {
				handleCropPhoto(activity, fragment, intent, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Crop.REQUEST_CROP:
			try {
				handleCrop(activity, fragment, intent, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

    /**
     * Only changes the "crop" extra built in onGenerateCropIntent; the library crop started by
     * forwardToCrop ignores it.
     */
    public void enableCrop(boolean enabled) {
        _doCrop = enabled;
    }

    /**
     * These values are read only by onGenerateCropIntent; forwardToCrop always asks the library
     * for a square crop.
     */
    public void setCropParams(int w, int h, int ax, int ay) {
        _cropWidth = w;
        _cropHeight = h;
        _cropAspectX = ax;
        _cropAspectY = ay;
    }


    /**
     * For id "42" this gives the UserImage prefix followed by "42.jpg". Here it is only logged;
     * the upload uses the plain filename.
     */
    private static String createKey(String id) {
        return SCRichMessageType.UserImage.getPrefix() + id + ".jpg";
    }
	/**
	 * Handles the result of the crop intent.
	 */
	protected void handleCropPhoto(Activity activity, Fragment fragment, Intent data, String id) {

		try {

			Bundle extras = data.getExtras();
			Ln.d("fc_tmp", "handleCropPhoto()");
			if (extras != null) {
				// The bitmap sits in the "data" extra, matching the return-data flag set in
				// onGenerateCropIntent.
				Bitmap bitmap = extras.getParcelable("data");
                handleCropPhoto(id, bitmap);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    private void handleCropPhoto(String id, Bitmap bitmap) throws IOException {
        // For id "42" the file is named "42.jpg" inside the profile media location for that id.
        String filename = id + ".jpg";
        File file = MediaUtil.getProfileMediaFile(id, filename);

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
        // If compress throws, the stream is still closed and the partial file deleted. The
        // exception then propagates, so no upload is attempted.
        boolean written = false;
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bufferedOutputStream);
            written = true;
        } finally {
            bufferedOutputStream.close();
            if (!written) {
                file.delete();
            }
        }


        Ln.d("fc_tmp", "handleCropPhoto() - key: %s, filename: %s, id: %s, path: %s", SCUserImageResultHandler.createKey(id), filename,
                id, file);
        // Uploads by file name and absolute path, not by the prefixed key.
        SCRichMessagingManager.instance().uploadUserImage(filename, file.getAbsolutePath(), true, true);
        Ln.d("fc_tmp", "handleCropPhoto() - done.");
    }

	protected void handleCrop(Activity activity, Fragment fragment, Intent intent, String id) {
		try {
			// The output URI is the one chosen in forwardToCrop: either the source file itself or
			// the cache copy.
			Uri output = Crop.getOutput(intent);
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), output);

            handleCropPhoto(id, bitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles pick from gallery result intent.
	 */
	private void handlePickImage(Activity activity, Fragment fragment, Intent data){
		Uri selectedUri = data.getData();
		if (selectedUri != null) {
			try {
				// Resolves the content URI to a local file path so rotation and cropping can work
				// on a file.
				String path = MediaUtil.getLocalImagePath(activity, selectedUri);
				Ln.d("fc_tmp", "SCUserImageResultHandler: Pick_Image: %s", path);
				path = rotateImage(activity, fragment, path);
				Ln.d("fc_tmp", "SCUserImageResultHandler: Pick_Image (rotated): %s", path);

				forwardToCrop(activity, fragment, path, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the original path when the rotation is 0 or when any step fails. Otherwise it
	 * returns the path of a rotated copy.
	 */
	private String rotateImage(Activity activity, Fragment fragment, String path){
		try {
			int rotation = PhotoUtils.getImageRotation(activity, path);
			Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() - rotation: %d", rotation);
			if(rotation != 0){

				Bitmap bitmap = null;
				// images larger than 1 MB are decoded scaled down
				if( new File(path).length() > 1048576L){
					Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() - scaling large image...");
					bitmap = BitmapLoader.loadScaledBitmap(path, 1024, 1024);

				}
				else{
					bitmap = BitmapLoader.loadBitmap(path);
				}

				Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() -  rotating image...");
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);

				// Filtering is on for a smoother result when rotating by angles such as 90 or 270.
				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

				// The source is recycled as soon as the rotated copy exists, so both bitmaps are
				// not held while compressing.
				bitmap.recycle();

				// Uses a fixed file name, so each rotation overwrites the previous temporary copy.
				String mediaPath = MediaUtil.getMediaPath(SCDownloadType.UserImage, ".c2call_tmp_user_picture_crop.png");
				Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() -  rotating image... path: %s", mediaPath);
				File file = new File(mediaPath);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bufferedOutputStream);

				newBitmap.recycle();
				bufferedOutputStream.close();
				path = mediaPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Handles take photo result.
	 */
	private void handleTakePhoto(Activity activity, Fragment fragment, Intent data) {
		// The camera result intent is not read for the image; the path comes from the last image
		// recorded by PhotoUtils.
		String path = PhotoUtils.getLastImagePath(activity);
		Ln.d("fc_tmp", "SCUserImageResultHandler: handleTakePhoto: %s", path);
		path = rotateImage(activity, fragment, path);
		Ln.d("fc_tmp", "SCUserImageResultHandler: handleTakePhoto (rotated): %s", path);
		forwardToCrop(activity, fragment, path, data);
	}

	/**
	 * Starts crop activity
	 */
	private void forwardToCrop(Activity activity, Fragment fragment, String path, Intent data){
		File file = new File(path);
		Uri uri = Uri.fromFile(file);

		// Without a result intent, the file is cropped in place, with source and destination the
		// same. Otherwise the file is cropped into a separate output file in the cache directory.
		if (data == null) {
			Crop.of(uri, uri).asSquare().start(activity, fragment);
		} else {
			Uri output = Uri.fromFile(new File(activity.getCacheDir(), ".c2call_tmp_user_picture_crop.png"));
			Crop.of(uri, output).asSquare().start(activity, fragment);
		}

	}

	/**
	 * Generates a crop intent. If you override this method, you should call super and add any needed extras.
	 */
	protected Intent onGenerateCropIntent(Context ctx, File file) {
		// With the defaults, this asks for a 120 by 120 output at aspect 1:1. The "crop" flag is
		// passed as the string "true" or "false".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", Boolean.toString(_doCrop));
		intent.putExtra("outputX", _cropWidth);
		intent.putExtra("outputY", _cropHeight);
		intent.putExtra("aspectX", _cropAspectX);
		intent.putExtra("aspectY", _cropAspectY);
		intent.putExtra("scale", true);
		// Makes the crop activity return the bitmap in the result extras, which handleCropPhoto
		// reads.
		intent.putExtra("return-data", true);
		return intent;
	}


}
