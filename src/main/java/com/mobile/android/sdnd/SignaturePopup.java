/*
 * Collects an optional signature e-mail before the delivery photo. A dialog that cannot be
 * cancelled comes first. No goes straight to openCamera with an empty e-mail. Yes loads the
 * signature image and leaves the screen to the courier, whose enter button calls openCamera with
 * the typed text. openCamera forwards the delivery extras from the launching intent and finishes
 * this screen.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Asks "Do you want a digital signature". Yes shows the home owner's signature image (m_signature,
 * else the sdd preference digital_signature) and reads the courier's e-mail; then, or on No, the
 * before-delivery camera opens with trackingid, orderid, pdin, fahrenheit, signemail and ccode.
 */
public class SignaturePopup extends Activity {
	public static final String sdd = "sdd";
	public static final String digital_signature = "digital_signature";
	EditText txtemailss;
	ImageView imgSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_popup);
		txtemailss = (EditText) findViewById(R.id.txtemailss);
		imgSign = (ImageView) findViewById(R.id.imgSign);
		Button btnCamera = (Button) findViewById(R.id.enter);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCamera(txtemailss.getText().toString());
			}
		});

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Do you want a digital signature");
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// The preference is only the fallback: any row of m_signature overrides it, and
				// with several rows the last one read wins.
				String signature = getSharedPreferences(sdd, Context.MODE_PRIVATE).getString(digital_signature, "");
				// Opens the app's sdnd database directly and closes it below; the m_signature
				// table must exist in it, or rawQuery throws.
				SQLiteDatabase db = openOrCreateDatabase("sdnd", Context.MODE_PRIVATE, null);
				Cursor c = db.rawQuery("select signatureurl from m_signature", null);
				while (c.moveToNext())
					signature = c.getString(0);
				c.close();
				db.close();
				// An empty result leaves imgSign blank; Picasso loads the image into the view
				// asynchronously.
				if (signature != null && signature.length() > 0)
					Picasso.with(SignaturePopup.this).load(signature).into(imgSign);
			}
		});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Without a signature the e-mail extra is an empty string, not null.
				openCamera("");
			}
		});
		alertDialogBuilder.create().show();
	}

	private void openCamera(String signEmail) {
		Intent intentd = new Intent(this, AndroidCameraBefore.class);
		// Each extra is copied by name; one that is missing is forwarded as a null string.
		intentd.putExtra("trackingid", getIntent().getStringExtra("trackingid"));
		intentd.putExtra("orderid", getIntent().getStringExtra("orderid"));
		intentd.putExtra("pdin", getIntent().getStringExtra("pdin"));
		intentd.putExtra("fahrenheit", getIntent().getStringExtra("fahrenheit"));
		intentd.putExtra("signemail", signEmail);
		intentd.putExtra("ccode", getIntent().getStringExtra("ccode"));
		startActivity(intentd);
		finish();
	}

	@Override
	public void onBackPressed() {
		// the kiosk keeps this screen until it moves on
	}
}
