/*
 * Title-less dialog built in code: a text line that echoes pressed keys sits above a grid of
 * buttons taken from KEYS, three per row. Each press appends the key's label to the text and sends
 * the key's value as DTMF through C2CallServiceMediator. Touching outside the dialog cancels it.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.gui.core.common.SCDtmfButtonType;

/**
 * Key pad shown during a call; each key sends its DTMF tone on the active call.
 */
public class SCDtmfDialog extends Dialog {
	/**
	 * Laid out by position in rows of three, so this order gives the pad 1 2 3 / 4 5 6 / 7 8 9 / *
	 * 0 #.
	 */
	private static final SCDtmfButtonType[] KEYS = {
		SCDtmfButtonType.Button1, SCDtmfButtonType.Button2, SCDtmfButtonType.Button3,
		SCDtmfButtonType.Button4, SCDtmfButtonType.Button5, SCDtmfButtonType.Button6,
		SCDtmfButtonType.Button7, SCDtmfButtonType.Button8, SCDtmfButtonType.Button9,
		SCDtmfButtonType.ButtonAsterisk, SCDtmfButtonType.Button0, SCDtmfButtonType.ButtonSharp};

	private final TextView _textDialed;

	public SCDtmfDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		_textDialed = new TextView(context);
		root.addView(_textDialed);
		LinearLayout row = null;
		for(int i = 0; i < KEYS.length; ++i) {
			// Starts a new row at i = 0, 3, 6 and 9; row is never null at addView because i = 0
			// creates the first row.
			if(i % 3 == 0) {
				row = new LinearLayout(context);
				root.addView(row);
			}
			final SCDtmfButtonType type = KEYS[i];
			Button button = new Button(context);
			button.setText(type.toString());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onKey(type);
				}
			});
			// Zero width with weight 1 shares each row's width equally among its three buttons.
			row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	protected void onKey(SCDtmfButtonType type) {
		Ln.d("fc_tmp", "SCDtmfDialog.onKey() - %s", type);
		// The dialed text only grows while the dialog lives; each key's label is appended before
		// its value() code is sent.
		_textDialed.append(type.toString());
		C2CallServiceMediator.getInstance().sendDTMF(type.value());
	}
}
