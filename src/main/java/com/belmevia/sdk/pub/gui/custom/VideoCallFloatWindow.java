/*
 * Hosts a floating video-call window as an inflatable layout. Once its children are inflated, it
 * resets capture state and turns the speakerphone on when the audio library is loaded. It then
 * obtains or re-creates the video slave, builds a controller from a view description, and drives
 * that controller through create, bind, start-video, start and resume. The protected on* hooks let
 * a subclass supply another description or controller, or react after creation. Detaching from the
 * window ends the controller's lifecycle with pause, stop and destroy, and configuration changes
 * are forwarded to the controller while it exists.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFloatWindowController;
import com.belmevia.sdk.pub.video.IVideoSlave;

public class VideoCallFloatWindow extends RelativeLayout implements IControllerRequestListener {
	/**
	 * Created in onFinishInflate. The bind and start hooks and every public method below
	 * dereference it, so they must only run after inflation has finished.
	 */
	private IVideoCallController _controller;

	public VideoCallFloatWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		Ln.d("fc_test", "onFinishInflate()");

		CaptureSettings
			.getInstance()
			.resetState(true);

		//
		// initialize sound system
		//
		if (AudioJNI.isLoaded()) {
			AudioUtils.setSpeakerphoneOn(this.getContext(), true);
		} 

		IVideoSlave videoSlave = VideoCallManager.getInstance().getVideoSlave();
		if(videoSlave == null) {
			Ln.w("fc_tmp", "* * * Warning: SCVideoCallActivity.onCreate() - video slave is null -> re-initialize!");
			// Rather than failing, a missing slave is recreated through the manager before it is
			// handed to the controller.
			videoSlave = VideoCallManager.getInstance().resetVideoSlave();
		}

		//
		// Create controller from viewDescription
		//
		SCViewDescription vd = onCreateViewDescription();
		// A subclass that overrides onCreateViewDescription must return a description, because
		// null aborts inflation with an exception.
		if(vd == null) {
			throw new IllegalStateException("ViewDescription must not be null!");
		}

		_controller = onCreateController(this, vd, videoSlave);
		
		// The cast requires the view to be inflated with an Activity context; with any other
		// context type, inflation fails here with a ClassCastException.
		_controller.onCreate((Activity)this.getContext(), null);
		onPostCreateController(_controller);

		//
		// bind to videoslave
		//

		onBindVideoSlave(videoSlave);

		//
		// start video...
		//
		onStartVideo();
		
		
		if(_controller != null) {
			_controller.onStart();
			_controller.onResume();
		}

		super.onFinishInflate();
	}

	protected void onBindVideoSlave(IVideoSlave videoSlave) {
		_controller.setVideoSlave(videoSlave);
	}

	protected void onStartVideo() {
		_controller.startVideo();
	}

	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().VideoCallFloatWindow();
	}

	protected IVideoCallController onCreateController(View root, SCViewDescription vd, IVideoSlave videoSlave) {
		return new SCVideoCallFloatWindowController(root, vd);
	}

	protected void onPostCreateController(IVideoCallController controller) {

	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {


	}

	public void toggleVideoWindowVisibility() {
		_controller.onButtonHideClicked(null);
	}
	
	public void resetFixedPosition() {
		_controller.resetFixedPosition();
	}

	@Override
	protected void onDetachedFromWindow() {
		Ln.d("fc_test", "onDetachedFromWindow");
		
		// Tears down in the reverse order of the start and resume calls made after inflation, so
		// the controller is paused before it is stopped and destroyed.
		if(_controller != null) {
			Ln.d("fc_test", "controller.onPause()");
			_controller.onPause();
			Ln.d("fc_test", "controller.onStop()");
			_controller.onStop();
			Ln.d("fc_test", "controller.onDestroy()");
			_controller.onDestroy();
		}
		
		super.onDetachedFromWindow();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if(_controller != null) {
			_controller.onConfigurationChanged(newConfig);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	
}
