package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes the "before delivery" photo into <external storage>/before delivery/ (purged by
 * HomeScreen after 14 days), then opens DoorSuccess with imgpath1 / imgname1 and the delivery
 * extras (trackingid, orderid, pdin, fahrenheit, signemail, ccode). Without a camera app the
 * delivery goes on without a photo.
 */
public class AndroidCameraBefore extends Activity {
	private static final int REQUEST_IMAGE = 1;
	private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// the camera app is already open; keep the file it writes to
			mFile = new File(savedInstanceState.getString("mFile"));
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "before delivery");
		dir.mkdirs();
		mFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
		// the door-side camera
		intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
		if (intent.resolveActivity(getPackageManager()) != null)
			startActivityForResult(intent, REQUEST_IMAGE);
		else
			next(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mFile", mFile.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		next(resultCode == RESULT_OK);
	}

	private void next(boolean photo) {
		Intent intent = new Intent(this, DoorSuccess.class);
		intent.putExtras(getIntent());
		intent.putExtra("imgpath1", photo ? mFile.getAbsolutePath() : "");
		intent.putExtra("imgname1", photo ? mFile.getName() : "");
		startActivity(intent);
		finish();
	}
}
