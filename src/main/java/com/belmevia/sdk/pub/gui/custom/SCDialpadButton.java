/*
 * Dialpad key built by inflating a number label, a letters label and an underline into this
 * centered LinearLayout, then styling them from XML attributes. Construction inflates and looks up
 * the children before the attributes are applied, since the styling writes to those child views.
 * The base color tints the underline and also yields a state-list background that turns a more
 * opaque shade of that color when pressed or focused. If an image attribute is set, the inflated
 * children are replaced by a single image tinted with the number color.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;

public class SCDialpadButton extends LinearLayout {

	public SCDialpadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		
	}

	public SCDialpadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SCDialpadButton(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Attributes are applied only when the view comes from XML; a button built in code keeps the
	 * inflated layout's own look and has no state-list background.
	 */
	protected void init(AttributeSet attrs) {
		setGravity(Gravity.CENTER);
		inflate(getContext(), R.layout.sc_dialpad_button, this);
		onInitChildren();
		if(attrs != null) {
			initAttributes(attrs);
		}
	}
	
	private Drawable createBackground(int colorRgb) {
		// Pressed/focused color: base color with its alpha raised by 85, at most 255
		int colorArgba = Color.argb(Math.min(255, 85 + ((colorRgb >> 24) & 0xff)), (colorRgb >> 16) & 0xff, (colorRgb >> 8) & 0xff, (colorRgb)&0xff);
		Ln.d("fc_tmp", "SCDialpadButton.createBackground() - baseColor: %s, pressedColor: %s", Integer.toString(colorRgb, 16), Integer.toString(colorArgba));
		
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable takes the first state set that matches. The empty set matches any
		// state, so it must stay last or it would hide the pressed and focused colors.
		drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorArgba));
		drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(colorArgba));
		drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

		return drawable;
	}

	private void onInitChildren() {
        _txtNumber = (TextView) findViewById(R.id.sc_dialpad_button_txt_number);
        _txtLetters = (TextView) findViewById(R.id.sc_dialpad_button_txt_letters);
        _viewUnderline = findViewById(R.id.sc_dialpad_button_underline);
	}

	
	private void initAttributes(AttributeSet attrs) {
		// Each attribute falls back to a resource default when absent, except letters and text,
		// which have no fallback and may be null. The TypedArray is recycled in finally even if a
		// lookup throws.
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SCDialpadButton, 0, 0);
		
		try {
			
			_showLetters = a.getBoolean(R.styleable.SCDialpadButton_sc_dialpad_showLetters, true);
			_baseColor = a.getColor(R.styleable.SCDialpadButton_sc_dialpad_baseColor, getResources().getColor(R.color.sc_dialpad_base_color));
			_lettersColor = a.getColor(R.styleable.SCDialpadButton_sc_dialpad_lettersColor, getResources().getColor(R.color.sc_dialpad_letters_color));
			_numberColor = a.getColor(R.styleable.SCDialpadButton_sc_dialpad_textColor, getResources().getColor(R.color.sc_dialpad_text_color));
			_letters = a.getString(R.styleable.SCDialpadButton_sc_dialpad_letters);
			_text = a.getString(R.styleable.SCDialpadButton_sc_dialpad_text);
			_numberSize = a.getDimension(R.styleable.SCDialpadButton_sc_dialpad_textSize, getResources().getDimension(R.dimen.sc_dialpad_text_size));
			_lettersSize = a.getDimension(R.styleable.SCDialpadButton_sc_dialpad_letterSize, getResources().getDimension(R.dimen.sc_dialpad_letters_size));
			_image = a.getDrawable(R.styleable.SCDialpadButton_sc_dialpad_image);
			
			setBackgroundDrawable(createBackground(_baseColor));
			SCBaseDecorator.setVisibility(_txtLetters, _showLetters);
			SCBaseDecorator.setTextColor(_txtLetters, _lettersColor);
			SCBaseDecorator.setTextColor(_txtNumber, _numberColor);
			SCBaseDecorator.setBackgroundColor(_viewUnderline, _baseColor);
			SCBaseDecorator.setText(_txtNumber, _text);
			SCBaseDecorator.setText(_txtLetters, _letters);
			SCBaseDecorator.setTextSize(_txtNumber, _numberSize);
			SCBaseDecorator.setTextSize(_txtLetters, _lettersSize);
			
			// With an image, every inflated child is removed, so the number, letters and underline
			// styled above are no longer shown. SRC_ATOP keeps the image's shape and paints it in
			// the number color.
			if(_image != null) {
				removeAllViews();
				ImageView imageView = new ImageView(getContext());
				imageView.setImageDrawable(_image);
				imageView.setColorFilter(_numberColor, PorterDuff.Mode.SRC_ATOP);
				addView(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
			}
			
		} finally {
			a.recycle();
		}
		
	}
	
	private Drawable _image;
	private TextView _txtLetters;
	private View 	 _viewUnderline;
	private TextView _txtNumber;
	private boolean	 _showLetters;
	private String	 _letters;
	private String	 _text;
	private int 	_baseColor;
	private int		_lettersColor;
	private int		_numberColor;
	private float	_numberSize;
	private float	_lettersSize;


}
