/*
 * Overlays a video-call slot with a name label that fades in when info is shown and fades out
 * three seconds later. setData stores the region, posts its name into the label and optionally
 * triggers showInfo; the info button also triggers showInfo. A Timer schedules the hide. Both show
 * and hide run as ShowInfo runnables posted through one Handler, so the label is only touched on
 * that handler's thread.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.ui.SetTextRunnable;
import com.belmevia.sdk.pub.common.SCVideoCallRegion;

import java.util.Timer;
import java.util.TimerTask;

public class ViewVideoCallSlotContext extends RelativeLayout {
	private ImageButton _buttonInfo;
	private TextView _labelName;
	/**
	 * Bound to the looper of the thread that constructs the view. Every label update and animation
	 * is posted through it, so the Timer thread never touches views directly.
	 */
	private final Handler _handler = new Handler();
	private SCVideoCallRegion _data;
	/**
	 * Holds the pending hide. It is replaced on each showInfo call, so only the most recent
	 * three-second countdown fires.
	 */
	private Timer _showInfoTimer = null;
	
	public ViewVideoCallSlotContext(Context context) {
		super(context);
	}

	public ViewVideoCallSlotContext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewVideoCallSlotContext(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();
	}

	private void initChildren() {
		_buttonInfo = (ImageButton)findViewById(R.id.view_videocall_slot_context_btn_info);
		_labelName = (TextView)findViewById(R.id.view_videocall_slot_context_label_name);
	
		initActionListeners();
	}
	
	private void initActionListeners() {
		if(_buttonInfo != null) {
			_buttonInfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showInfo();
				}
			});
		}
	}
	
	public void showInfo() {
		Ln.d("fc_video", "------ showInfo: %s", _data);
		// Without region data, both the info button and setData with showInfoNow do nothing.
		if(_data != null) {
			//
			// Show info
			//
			
			if(_showInfoTimer != null) {
				// Cancelling the earlier timer restarts the countdown. For example, with showInfo
				// at 0 ms and again at 2000 ms, the fade-out starts at 5000 ms instead of 3000 ms.
				_showInfoTimer.cancel();
			}
			
			_showInfoTimer = new Timer();
			
			_handler.post(new ShowInfo(true));
			
			_showInfoTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Ln.d("fc_video", "------ showInfoTimer.run()");
					_handler.post(new ShowInfo(false));
				}
			}, 3000);
		}
	}
	
	public void setData(SCVideoCallRegion data, boolean showInfoNow) {
		_data = data;
		updateData();
		if(showInfoNow) {
			showInfo();
		}
	}

	private void updateData() {
		String name = "";
		// A null region or missing info leaves the label text empty rather than failing.
		if(_data != null && _data.info != null) {
			name = StringExtra2.nullToEmpty(this._data.info.name);
		}
		if(_labelName != null) {
			_handler.post(new SetTextRunnable(_labelName, name));
		}
	}
	
	/**
	 * Runs one 500 ms fade, from alpha 0 to 1 when showing and from 1 to 0 when hiding. The final
	 * visibility is applied only when the animation ends.
	 */
	private class ShowInfo implements Runnable {
		private final boolean _show;
		
		public ShowInfo(boolean show) {
			_show = show;
		}

		@Override
		public void run() {
			Ln.d("fc_video", "------ ShowInfo.run()..... %b", _show);
			if(ViewVideoCallSlotContext.this._labelName != null) {
				Animation anim = null;
				if(_show) {
					anim = new AlphaAnimation(0.0f, 1.0f);
				} else {
					anim = new AlphaAnimation(1.0f, 0.0f);
				}
				anim.setDuration(500);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						Ln.d("fc_video", "------ ShowInfo end.....");
						int visibility = _show ? View.VISIBLE : View.GONE;
						ViewVideoCallSlotContext.this._labelName.setVisibility(visibility);
						
					}
				});
				// The label is made visible first so the fade is drawn in both directions. A hide
				// switches it to GONE only after the fade-out completes, so the whole sequence
				// from showInfo ends about 3500 ms later.
				ViewVideoCallSlotContext.this._labelName.setVisibility(View.VISIBLE);
				ViewVideoCallSlotContext.this._labelName.startAnimation(anim);
			}
		}
	}
}
