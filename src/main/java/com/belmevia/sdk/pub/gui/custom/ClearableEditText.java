/*
 * Text field that shows a clear icon in its right compound-drawable slot while it is focused and
 * holds text; tapping the icon empties the field and notifies an optional OnClearClickedListener.
 * The view registers itself as its own touch and focus listener, so the public setters only store
 * outside listeners, which are called after the view's own handling. Text changes reach it through
 * an EditTextChangeWatcher, and a released back key seen before the input method is reported to an
 * optional BackPressedListener.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.adapter.EditTextChangeWatcher;

public class ClearableEditText extends EditText
    implements
    View.OnFocusChangeListener,
    View.OnTouchListener,
    EditTextChangeWatcher.OnTextChangedListener {

    public interface OnClearClickedListener {
        public void onClearClicked();
    }

    public interface BackPressedListener {
        public void onImeBack(ClearableEditText editText);
    }

    public void setOnClearClickedListener(OnClearClickedListener listener) {
        this.listener = listener;
    }

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A right drawable given in the layout is reused as the clear icon; otherwise a platform
        // icon is used. Bounds are set here because setCompoundDrawables, unlike its
        // intrinsic-bounds variant, draws with the bounds already on the drawable.
        _drawableX = getCompoundDrawables()[2];
        if (_drawableX == null) {
            _drawableX = getResources().getDrawable(
                    android.R.drawable.presence_offline);
        }
        _drawableX.setBounds(0, 0, _drawableX.getIntrinsicWidth(),
                _drawableX.getIntrinsicHeight());
        setClearIconVisible(false);
        // Going through super makes this view the registered listener; the overridden setters
        // below only keep an outside listener, which this view then calls itself.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new EditTextChangeWatcher(this, this));
    }

    @Override
	public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
	public void setOnFocusChangeListener(OnFocusChangeListener f) {
        focusChangeListener = f;
    }

    /**
     * A touch is on the icon when x lies right of width minus right padding minus icon width; for
     * example, width 400, padding 10 and icon 32 give x > 358. The check runs only while the icon
     * is shown. Every action in that area is consumed, so neither the outside listener nor the
     * field's own touch handling sees it, and the text is cleared only on ACTION_UP.
     */
    @Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
        final float x = motionEvent.getX();

        if (getCompoundDrawables()[2] != null) {
            boolean tappedX = x > (getWidth() - getPaddingRight() - _drawableX
                    .getIntrinsicWidth());
            if (tappedX) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    if (listener != null)
                        listener.onClearClicked();
                }
                return true;
            }
        }

        if (touchListener != null) {
            return touchListener.onTouch(view, motionEvent);
        } else {
            return false;
        }
    }

    @Override
	public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus shows the icon only for non-empty text; losing focus always hides it.
        if (hasFocus) {
            setClearIconVisible(!StringExtra.isNullOrEmpty(getText()
                    .toString()));
        } else {
            setClearIconVisible(false);
        }

        if (focusChangeListener != null)
            focusChangeListener.onFocusChange(view, hasFocus);

    }

    @Override
	public void onTextChanged(EditText editText, String text) {
        // A change made while unfocused, such as text set from code, leaves the icon as it is
        // until focus arrives.
        if (isFocused()) {
            setClearIconVisible(!StringExtra.isNullOrEmpty(text));
        }
    }

    protected void setClearIconVisible(boolean visible) {
        // Only the right slot changes; the other three drawables are passed back unchanged.
        Drawable x = visible ? _drawableX : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
    }

    @Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener fires only on the key release, and the event still goes on to the default
        // handling, whose result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (_onImeBack != null)
                _onImeBack.onImeBack(this);
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        _onImeBack = listener;
    }

    private BackPressedListener _onImeBack;

    private Drawable _drawableX;
    private OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;
    private OnClearClickedListener listener;

}
