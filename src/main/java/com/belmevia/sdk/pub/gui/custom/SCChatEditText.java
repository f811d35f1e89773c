/*
 * Chat input field with a lock icon in the left compound-drawable slot and an optional attachment
 * icon in the right slot, each acting as a tap target. Its own touch handling turns an ACTION_UP
 * inside either icon area into a call on the matching listener and consumes every touch there;
 * other touches go to a listener stored through the overridden setOnTouchListener. The lock slot
 * is switched between the two lock drawables by setLockIcon and can be emptied with
 * setLockIconVisible.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belmevia.sdk.R;

public class SCChatEditText extends EditText implements View.OnTouchListener {
	
	public interface OnLockClickedListener {
		void onLockClicked();
	}
	
	public interface OnAttachmentClickedListener {
		void onAttachmentClicked();
	}
	
	
	public void setOnLockClickedListener(OnLockClickedListener listener) {
		this._lockClickedlistener = listener;
	}
	
	public void setOnAttachmentClickedListener(OnAttachmentClickedListener listener) {
		this._attachmentClickedListener = listener;
	}

	public SCChatEditText(Context context) {
		super(context);
		init();
	}
	
	public SCChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SCChatEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	private void init() {
		// A left drawable from the layout is used for both lock states; only when none is given
		// are the open and closed resources loaded.
		_drawableUnlock = _drawableLock = getCompoundDrawables()[0];
        if (_drawableUnlock == null) {
            _drawableUnlock = getResources().getDrawable(R.drawable.sc_security_lock_open);
        }
        
        if (_drawableLock == null) {
        	_drawableLock = getResources().getDrawable(R.drawable.sc_security_lock_close);
        }
        _drawableUnlock.setBounds(0, 0, _drawableUnlock.getIntrinsicWidth(),
        		_drawableUnlock.getIntrinsicHeight());
        _drawableLock.setBounds(0, 0, _drawableLock.getIntrinsicWidth(),
        		_drawableLock.getIntrinsicHeight());
        // Registering through super makes this view its own touch listener; the overridden setter
        // only stores an outside listener.
        super.setOnTouchListener(this);

	}
	
	@Override
	public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
	}
	
	/**
	 * The lock area runs from the left edge to left padding plus the current left drawable's
	 * bounds width; for example, padding 8 and width 24 give x <= 32. The attachment area starts
	 * at width minus right padding minus the right drawable's intrinsic width. The lock is tested
	 * first, so where the two areas overlap on a narrow field, the lock wins.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX();
		if(getCompoundDrawables()[0] != null) {
			boolean tappedLock = x <= getPaddingLeft() + 
					getCompoundDrawables()[0].getBounds().width();
			if(tappedLock) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(_lockClickedlistener != null) {
						_lockClickedlistener.onLockClicked();
					}
				}
				return true;
			}
		}
		
		if(getCompoundDrawables()[2] != null) {
			boolean tappedAttachment = x >= (getWidth() - getPaddingRight() - 
					getCompoundDrawables()[2].getIntrinsicWidth());
			if(tappedAttachment) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(_attachmentClickedListener != null) {
						_attachmentClickedListener.onAttachmentClicked();
					}
				}
				return true;
			}
		}
		if(touchListener != null) {
			return touchListener.onTouch(v, event);
		}
		
		return false;
	}


    /**
     * Showing uses the open drawable. Hiding empties the left slot, so lock taps are no longer
     * detected until an icon is set again.
     */
    public void setLockIconVisible(boolean visible) {
        Drawable lockIcon = visible ? _drawableUnlock : null;
        setCompoundDrawables(lockIcon,
                getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
    }
    
    public void setLockIcon(boolean locked) {
    	Drawable lockIcon = locked ? _drawableLock : _drawableUnlock;
        setCompoundDrawables(lockIcon,
                getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
    }
    
    public void setAttachmentIcon(Drawable attachmentIcon) {
    	// The attachment icon is given the lock icon's intrinsic size, whatever its own size. It
    	// must not be null.
    	attachmentIcon.setBounds(0, 0, _drawableLock.getIntrinsicWidth(),
    			_drawableLock.getIntrinsicHeight());
        // Placing the icon in the right slot makes that side a tap target for the attachment
        // listener.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], attachmentIcon, getCompoundDrawables()[3]);
    }

    private OnLockClickedListener _lockClickedlistener;
    private OnAttachmentClickedListener _attachmentClickedListener;
    private OnTouchListener touchListener;
    private Drawable _drawableLock;
    private Drawable _drawableUnlock;

}
