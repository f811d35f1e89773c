/*
 * Hands video recording to the system camera app, pointing it at a fresh timestamped file. It
 * reports back that file's Uri on success and RESULT_CANCELED otherwise. The target path survives
 * recreation through the saved state, so the result handler still knows where the video was
 * written.
 */
package com.mobile.android.sdnd.audioVideo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Records a video message into Pictures/Morphicon/VID_<time>.mp4 and returns its file:// Uri
 * as the result data.
 */
public class AndroidVideoCaptureExample extends Activity {
	private static final int REQUEST_VIDEO = 1;
	private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated while the camera app is open: the saved path is reused instead of starting a
		// second recording.
		if (savedInstanceState != null && savedInstanceState.getString("file") != null) {
			mFile = new File(savedInstanceState.getString("file"));
			return;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Morphicon");
		dir.mkdirs();
		mFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, REQUEST_VIDEO);
		} else {
			// No app handles ACTION_VIDEO_CAPTURE, so the caller gets a cancel at once.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("file", mFile.getPath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK)
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(mFile)));
		else
			setResult(RESULT_CANCELED);
		finish();
	}
}
