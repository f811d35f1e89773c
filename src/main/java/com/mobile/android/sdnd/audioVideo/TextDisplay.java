/*
 * A fragment that shows one text message. newInstance packs the id, media type and text into an
 * arguments Bundle, and onCreateView reads them back and puts the text into the layout's TextView.
 */
package com.mobile.android.sdnd.audioVideo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.android.sdnd.R;

public class TextDisplay extends Fragment {
	TextView txtMessage;
	String id, mediatype, text;

	/**
	 * Build the fragment through this method; a fragment made any other way has no arguments, and
	 * onCreateView would throw.
	 */
	public static TextDisplay newInstance(String id, String mediatype, String text) {
		TextDisplay f = new TextDisplay();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("mediatype", mediatype);
		args.putString("text", text);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.textdisplay, container, false);

		id = getArguments().getString("id");
		mediatype = getArguments().getString("mediatype");
		text = getArguments().getString("text");

		txtMessage = (TextView) view.findViewById(R.id.txt_Messget);
		txtMessage.setText(text);
		return view;
	}

}
