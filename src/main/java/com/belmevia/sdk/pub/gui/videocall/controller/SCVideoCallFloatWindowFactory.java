/*
 * Shows a video call in a small overlay window above other apps, through one shared instance.
 * createFloatWindow builds and attaches the window on the UI thread, first removing any window it
 * attached before, so at most one is shown at a time. removeVideoCallFloatView detaches the
 * window, and toggleVideoCallFloatViewVisibility forwards to the window itself. The window and
 * window manager fields are shared state: createFloatWindow sets them, and the other two methods
 * read them.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.custom.VideoCallFloatWindow;

public class SCVideoCallFloatWindowFactory 
{
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static SCVideoCallFloatWindowFactory instance 							= new SCVideoCallFloatWindowFactory();
	
	private VideoCallFloatWindow _floatWindow;
	private WindowManager _windowManager;
	
	private WindowManager.LayoutParams _windowManagerLayoutParams;
	
	
	
	public static SCVideoCallFloatWindowFactory instance()
	{
		return instance;
	}
	
	
	private SCVideoCallFloatWindowFactory()
	{
		
	}

	
	public void createFloatWindow(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				removeVideoCallFloatView();
				LayoutInflater inflater = LayoutInflater.from(activity);
				_floatWindow = (VideoCallFloatWindow)inflater.inflate(R.layout.sc_videocall_window, null);
				
				_windowManager = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				_windowManagerLayoutParams = C2CallSdk.instance().getLayoutParams();
				_windowManagerLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				// Not focusable, so key input keeps going to the windows behind the overlay.
				_windowManagerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				_windowManagerLayoutParams.gravity = Gravity.CENTER;
				_windowManagerLayoutParams.x = 0;
				_windowManagerLayoutParams.y = 0;
				// Both sides are a third of DeviceInfo.getScreenSize, which gives a square: a
				// value of 1080 yields 360 by 360.
				_windowManagerLayoutParams.width = DeviceInfo.getScreenSize(activity) / 3;
				_windowManagerLayoutParams.height = DeviceInfo.getScreenSize(activity) / 3;
				_windowManagerLayoutParams.format = PixelFormat.RGBA_8888; 
				_windowManager.addView(_floatWindow, _windowManagerLayoutParams);
				
			}
		});
	}
	
	
	
	public void removeVideoCallFloatView()
	{
		if(_windowManager != null && _floatWindow != null)
		{
			Ln.d("fc_test", "remove view!");
			_windowManager.removeView(_floatWindow);
			_floatWindow = null;
		}
	}
	
	
	
	public void toggleVideoCallFloatViewVisibility()
	{
		if(_floatWindow != null)
		{
			_floatWindow.toggleVideoWindowVisibility();
		}
	}

}
