/*
 * Finds the most recent image and its rotation. getLastImagePath prefers the path stored in
 * GlobalDepot under KEY_LAST_PHOTO and otherwise asks the MediaStore for the image with the
 * highest _ID. getImageRotation reads the EXIF orientation first and, when that yields 0 or -1,
 * falls back to the MediaStore orientation column, locating the image's content Uri by its file
 * path and inserting a MediaStore row when the file exists but is not indexed.
 */
package com.belmevia.sdk.lib.contact2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.GlobalDepot;

import java.io.File;
import java.io.IOException;

public class PhotoUtils {

	public static String getLastImagePath(Activity context) {
		String path = (String)GlobalDepot.get(GlobalDepot.KEY_LAST_PHOTO);
		if(StringExtra2.isEmpty(path)) {
			String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };

			// Sorting by _ID descending puts the most recently added image first; managedQuery
			// hands the cursor to the activity to manage, so it isn't closed here.
			Cursor cursor = context.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
					MediaStore.MediaColumns._ID + " DESC");

			int imageId = -1;
			// With no images at all, null is returned.
			if (cursor.moveToFirst()) {
				imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				Ln.d("fc_tmp", "getLastImageId::id " + imageId);
				Ln.d("fc_tmp", "getLastImageId::path " + path);
			} else {
				path = null;
			}
		}
		return path;
	}
	
	
	public static int getImageRotation(Context context, final String path) {
		int rotation = getExifRotation(path);
		// 0 is normal EXIF orientation and -1 means no usable EXIF value, so both fall through to
		// the media store, which also returns -1 when its lookup fails.
		if (rotation <= 0)
			rotation = queryMediaRotation(context, path);
		return rotation;
	}

	private static int getExifRotation(final String path) {
		int result = -1;
		try {
			ExifInterface exifReader = new ExifInterface(path);
			int exifRotation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// EXIF codes other than these four, such as mirrored orientations, leave result at -1,
			// as does an IOException while reading the file.
			switch (exifRotation) {
			case ExifInterface.ORIENTATION_NORMAL:
				result = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				result = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				result = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				result = 270;
				break;
			}
		} catch (final IOException ioe) {
			ioe.printStackTrace();
		}

		return result;
	}

	/**
	 * Column 0 is the only requested column, ORIENTATION; any exception, including one from the
	 * Uri lookup, leaves -1.
	 */
	private static int queryMediaRotation(Context context, final String path) {
		int orientation = -1;
		try {
			Uri uri = getMediaUri(context, path);
			if (uri != null) {
				String[] orientationColumn = { Media.ORIENTATION };
				Cursor c = context.getContentResolver().query(uri, orientationColumn, null, null, null);
				if (c != null && c.moveToFirst()) {
					orientation = c.getInt(0);
				}
				if (c != null)
					c.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return orientation;
	}

	private static Uri getMediaUri(Context context, final String path) {
		String[] MEDIA_DATA = { Media._ID };
		String[] arguments = { path };
		Uri result = null;
		// Matches rows whose DATA column equals the path exactly.
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, MEDIA_DATA,
				Media.DATA + "=? ", arguments, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(0);
			result = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
		} else if (new File(path).exists()) {
			ContentValues values = new ContentValues();
			values.put(Media.DATA, path);
			result = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

}
