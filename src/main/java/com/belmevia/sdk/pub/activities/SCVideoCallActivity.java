/*
 * Runs a full-screen video call. onCreate resets capture state and turns on the speakerphone on a
 * fresh start, then takes the shared video slave from VideoCallManager, re-creating it if none
 * exists. It inflates a layout chosen by the intent and builds a controller through overridable
 * hooks. It then binds the slave to the controller and starts video. The lifecycle, configuration
 * and back-press callbacks are forwarded to the controller, and a Finish event from the controller
 * closes the activity.
 */
package com.belmevia.sdk.pub.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCControllerEventType;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFactory;
import com.belmevia.sdk.pub.video.IVideoSlave;

public class SCVideoCallActivity extends SCBaseActivity implements IControllerRequestListener {

	/**
	 * Stays null until onCreate reaches controller creation; it is still null if the
	 * view-description check throws. That is why the lifecycle forwarders test it for null.
	 */
	private IVideoCallController _controller;

	
	public SCVideoCallActivity(){
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Ln.d("fc_video", "SCVideoCallActivity.onCreate() - this: %s", this);
		super.onCreate(savedInstanceState);
		
    	// This setup runs only on a first creation. An instance recreated from saved state keeps
    	// its capture state and audio routing.
    	if(savedInstanceState == null){
    		CaptureSettings.getInstance().resetState(true);
 
    		// The speakerphone is switched on only when the native audio library is loaded.
    		if(AudioJNI.isLoaded()){
    			AudioUtils.setSpeakerphoneOn(this, true);
    		}
    	}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		
    	// requestWindowFeature throws if the window's content already exists. The exception is
    	// swallowed, so onCreate carries on either way.
    	try{
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	}catch(Exception e){
    		;
    	}

    	// If the manager holds no slave, resetVideoSlave supplies a new one, and the rest of
    	// onCreate uses that instance.
    	IVideoSlave videoSlave = VideoCallManager.getInstance().getVideoSlave();
    	if(videoSlave == null){
    		Ln.w("fc_tmp", "* * * Warning: SCVideoCallActivity.onCreate() - video slave is null -> re-initialize!");
    		videoSlave = VideoCallManager.getInstance().resetVideoSlave();
    	}

    	Ln.d("fc_video", "SCVideoCallActivity.onCreated() - videoSlave: %s", videoSlave);
    	
    	// The caller may choose the layout through this extra; without it the default video call
    	// layout is used.
    	int layout =  getIntent().getIntExtra("com.belmevia.sdk.layout", R.layout.sc_videocall);
    	View decoratedView = LayoutInflater.from(this).inflate(layout, null);

        // This hook must return a description. A null result stops creation with an exception
        // before any controller exists.
        SCViewDescription vd = onCreateViewDescription();
        if(vd == null){
        	throw new IllegalStateException("ViewDescription must not be null!");
        }
        
     	// Order matters here. The controller is built, the view becomes the content view, and the
     	// controller runs onCreate. Then the post-create hook runs, the slave is bound, and only
     	// then does video start, so startVideo sees a bound slave.
     	_controller = onCreateController(decoratedView, vd, videoSlave);
        setContentView(decoratedView);
        _controller.onCreate(this, null);
    	onPostCreateController(_controller);
    	onBindVideoSlave(videoSlave);
    	onStartVideo();
    
    	Ln.d("fc_video", "onCreate() - done.");
	}

    public IVideoCallController getController(){
    	return _controller;
    }

	/**
	 * Empty hook for subclasses. It runs after the controller's onCreate and before the slave is
	 * bound.
	 */
	protected void	onPostCreateController(IVideoCallController controller){
		;
	}
	
	protected void onBindVideoSlave(IVideoSlave videoSlave) {
		_controller.setVideoSlave(videoSlave);		
	}

	
	protected SCViewDescription onCreateViewDescription()
	{
		return C2CallSdk.vd().videoCall();
	}
	
	/**
	 * A factory from getVideoCallFactory takes precedence and receives only the activity and the
	 * view. In this class the factory is always null, so the result is an SCVideoCallController
	 * built from the view and the description.
	 */
	protected IVideoCallController onCreateController(View view, SCViewDescription vd, IVideoSlave videoSlave) 
	{
		SCVideoCallFactory factory = getVideoCallFactory(videoSlave);
		return factory != null ? factory.createController(this, view) : new SCVideoCallController(view, vd);
		
	}
	
	protected void onStartVideo(){
		_controller.startVideo();
	}
	
	/**
	 * The base version returns null, which selects the default controller in onCreateController.
	 */
	protected SCVideoCallFactory getVideoCallFactory(IVideoSlave videoSlave) 
	{
		return null;
	}
	
    @Override
    public void onConfigurationChanged(Configuration config) {
    	Ln.d("fc_video", "SCVideoCallActivity.onConfigurationChanged()");
    	// The null check covers a configuration change arriving when onCreate did not get as far
    	// as creating the controller.
    	if(_controller != null)
    		_controller.onConfigurationChanged(config);
    	super.onConfigurationChanged(config);
    }	
	
	
	@Override
	protected void onDestroy() {
    	Ln.d("fc_video", "SCVideoCallActivity.onDestroy() - this: %s", this);
    	if(_controller != null)
    		_controller.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(_controller != null)
			_controller.onStart();
    	Ln.d("fc_video", "SCVideoCallActivity.onStart() - this : %s", this);
	}
	
	@Override
	protected void onResume() {
        Ln.d("fc_video", "SCVideoCallActivity.onResume() - this: %s", this);
		super.onResume();
		if(_controller != null)
			_controller.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(_controller != null)
			_controller.onPause();
	}
	
	@Override
	protected void onStop() {
		Ln.d("fc_video", "SCVideoCallActivity.onStop() - this: %s", this);
		if(_controller != null)
			_controller.onStop();
		super.onStop();
	}

	@Override
	protected boolean ignoreBackPressedHandling() {
		return false;
	}

	@Override
	protected void onBackButtonPressed() {
		_controller.onBackPressed();
	}
	
	@Override
	public void onLowMemory() {
    	Ln.d("fc_tmp", "******** LOW MEMORY ******* ");
		super.onLowMemory();
	}
	
	
	/**
	 * Only Finish is acted on; every other event type is ignored.
	 */
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		if(event.getEventType() == SCControllerEventType.Finish){
			finish();
		}
	}

	

}
