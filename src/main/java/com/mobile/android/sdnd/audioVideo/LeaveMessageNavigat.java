/*
 * A screen with three tappable panels (audio, video and text) and a date header. Each tap only
 * shows a short toast naming its panel. The layout also has time and weather views, but this code
 * only binds them and never sets their text.
 */
package com.mobile.android.sdnd.audioVideo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LeaveMessageNavigat extends Activity implements
		View.OnClickListener {
	private RelativeLayout relAudio, relvideo, relText;
	private TextView txtWeather, txtDate, txtTime;
	ConnectionDetector cd;
	String s_Pdin;
	String fahrenheit;
	Boolean isInternetPresent = false;
	SharedPreferences sharedpreferences;
	/**
	 * These names match the preferences file and key constants declared in AudioVideoCall.
	 */
	public static final String sdd = "sdd";
	public static final String Pdin = "pdin";
	public static final String s_fahrenheit = "s_fahrenheit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message_navigat);

		relAudio = (RelativeLayout) findViewById(R.id.rel_audio);
		relvideo = (RelativeLayout) findViewById(R.id.rel_video);
		relText = (RelativeLayout) findViewById(R.id.rel_txt);

		txtDate = (TextView) findViewById(R.id.txtdate);
		txtTime = (TextView) findViewById(R.id.txttime);
		txtWeather = (TextView) findViewById(R.id.txtWeather);

		fahrenheit = getIntent().getStringExtra("fahrenheit");

		Calendar c = Calendar.getInstance();
		// The spaces in the pattern pad the date with one space on each side.
		SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
		String strDate = "" + mdformat.format(c.getTime());
		txtDate.setText(strDate);

		relAudio.setOnClickListener(this);
		relvideo.setOnClickListener(this);
		relText.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The panels are told apart by view id; unknown ids are ignored.
		switch (v.getId()) {
		case R.id.rel_audio:
			Toast.makeText(this, "Audio", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rel_video:
			Toast.makeText(this, "video", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rel_txt:
			Toast.makeText(this, "Text", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

}
