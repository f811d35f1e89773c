package com.mobile.android.sdnd.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.mobile.android.sdnd.DeliveredProduct;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes the "after delivery" photo into <external storage>/after delivery/ (purged by HomeScreen
 * after 14 days), then finishes the delivery in DeliveredProduct with the same extras
 * (doorduration, imgpath1, imgname1, trackingid, orderid, pdin, fahrenheit, signemail).
 */
public class CameraAfterDelivery extends Activity {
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
		File dir = new File(Environment.getExternalStorageDirectory(), "after delivery");
		dir.mkdirs();
		mFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
		intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
		if (intent.resolveActivity(getPackageManager()) != null)
			startActivityForResult(intent, REQUEST_IMAGE);
		else
			next();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mFile", mFile.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		next();
	}

	private void next() {
		Intent intent = new Intent(this, DeliveredProduct.class);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
