/*
 * Setting row that inflates a title and subtitle layout into itself and styles it from XML
 * attributes. When a text attribute is absent, the text from the layout stays; when a color
 * attribute is absent, the color falls back to the SDK's color resources. Every constructor ends
 * in init, so the text view fields are set once construction finishes, and setTitle, setSubtitle
 * and setEnabled rely on that.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.sdk.R;

import jp.co.cyberagent.android.gpuimage.log.Ln;

public class SCButtonVideoSetting extends LinearLayout {
	private View _viewRoot;
	private TextView _txtTitle;
	private TextView _txtSubtitle;
	
	public SCButtonVideoSetting(Context context) {
		this(context, null);
	}

	public SCButtonVideoSetting(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SCButtonVideoSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public void init(Context context, AttributeSet attrs){
		// The layout must be attached to this view before the findViewById lookups below, which
		// search this view's children.
		LayoutInflater.from(context).inflate(R.layout.sc_video_settings_button, this, true);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SCButtonVideoSetting);
		String title = typedArray.getString(R.styleable.SCButtonVideoSetting_sc_title_text);
		String subtitle = typedArray.getString(R.styleable.SCButtonVideoSetting_sc_subtitle_text);

		Ln.d("tmp", "SCVideoSettingsButton.init() - title: %s, subtitle: %s", title, subtitle);
		
		int def_title_color = this.getResources().getColor(R.color.sc_video_settings_btn_title);
		int def_subtitle_color = this.getResources().getColor(R.color.sc_video_settings_btn_summary);
		
		int color_title = typedArray.getColor(R.styleable.SCButtonVideoSetting_sc_title_color, def_title_color);
		int color_subtitle = typedArray.getColor(R.styleable.SCButtonVideoSetting_sc_subtitle_color, def_subtitle_color);
		
		// Recycled only after every attribute is read; the TypedArray must not be touched
		// afterwards.
		typedArray.recycle();

		
		_viewRoot = findViewById(R.id.sc_video_settings_btn_root);
		_txtTitle = (TextView) findViewById(R.id.sc_video_settings_btn_title);
		_txtSubtitle = (TextView) findViewById(R.id.sc_video_settings_btn_subtitle);
		
		if(title != null)
			_txtTitle.setText(title);

		if(subtitle != null)
			_txtSubtitle.setText(subtitle);
		
		_txtTitle.setTextColor(color_title);
		_txtSubtitle.setTextColor(color_subtitle);
	}
	
	public void setTitle(String title){
		_txtTitle.setText(title);
	}
	
	public void setSubtitle(String subtitle){
		_txtSubtitle.setText(subtitle);
	}

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner root view gets the same enabled state, so its drawable state follows the
        // button's.
        _viewRoot.setEnabled(enabled);
    }
}
