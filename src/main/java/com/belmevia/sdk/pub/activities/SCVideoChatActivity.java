/*
 * Runs a full-screen video chat with the same creation sequence as the video call activity. It
 * differs in two ways: the layout is always the video chat layout, and the controller is an
 * SCVideoChatController. That controller is given a layout factory taken from the intent or,
 * failing that, the default one. The lifecycle, configuration and back-press callbacks are
 * forwarded to the controller, and a Finish event closes the activity.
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
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFactory;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoChatController;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoChatController;
import com.belmevia.sdk.pub.video.IVideoChatLayoutFactory;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.SCVideoChatLayoutFactory;

public class SCVideoChatActivity extends SCBaseActivity implements IControllerRequestListener {

	/**
	 * Assigned in onCreate. It stays null if onCreate throws before that point, which is why the
	 * forwarders check it.
	 */
	private IVideoChatController _controller;

	
	public SCVideoChatActivity(){
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Ln.d("fc_video", "SCVideoCallActivity.onCreate() - this: %s", this);
		super.onCreate(savedInstanceState);
		
    	// Capture state and speakerphone are set only on a first creation, not when the activity
    	// is recreated from saved state.
    	if(savedInstanceState == null){
    		CaptureSettings.getInstance().resetState(true);
 
    		if(AudioJNI.isLoaded()){
    			AudioUtils.setSpeakerphoneOn(this, true);
    		}
    	}
		// The orientation is fixed and ignores the sensor, and the window is made full screen
		// before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		
    	// A failure to drop the title bar is ignored, so creation continues.
    	try{
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	}catch(Exception e){
    		;
    	}

    	// The same shared slave lookup as for calls: if the manager has none, a fresh slave from
    	// resetVideoSlave is used.
    	IVideoSlave videoSlave = VideoCallManager.getInstance().getVideoSlave();
    	if(videoSlave == null){
    		Ln.w("fc_tmp", "* * * Warning: SCVideoCallActivity.onCreate() - video slave is null -> re-initialize!");
    		videoSlave = VideoCallManager.getInstance().resetVideoSlave();
    	}

    	Ln.d("fc_video", "SCVideoCallActivity.onCreated() - videoSlave: %s", videoSlave);
    	
    	// Unlike the call screen, the caller cannot override the layout through an intent extra.
    	int layout =  R.layout.sc_videochat;
    	
    	View decoratedView = LayoutInflater.from(this).inflate(layout, null);

        SCViewDescription vd = onCreateViewDescription();
        if(vd == null){
        	throw new IllegalStateException("ViewDescription must not be null!");
        }
        Ln.d("fc_video", "SCVideoCallActivityV2.onCreate() - layout: %d, view: %s", layout, decoratedView);
     	// The controller is built before setContentView, and startVideo runs last, after the slave
     	// has been bound through onBindVideoSlave.
     	_controller = onCreateController(decoratedView, vd, videoSlave);
        setContentView(decoratedView);
        _controller.onCreate(this, null);
    	onPostCreateController(_controller);
    	onBindVideoSlave(videoSlave);
    	onStartVideo();
    
    	Ln.d("fc_video", "onCreate() - done.");
	}

    /**
     * Public, so other code can obtain the same layout factory the controller uses.
     */
    public IVideoChatLayoutFactory onCreateLayoutFactory(){
    	// The extra must hold an IVideoChatLayoutFactory; a serializable value of another type
    	// makes this cast throw. When the extra is missing the result is null and the default
    	// factory is used instead.
    	IVideoChatLayoutFactory result = (IVideoChatLayoutFactory)getIntent().getSerializableExtra("com.belmevia.sdk.data_layout_factory");
    	if(result == null){
    		result = SCVideoChatLayoutFactory.getDefault();
    	}
    	return result;
    }

    public IVideoChatController getController(){
    	return _controller;
    }

	/**
	 * Empty hook for subclasses. It runs after the controller's onCreate and before the slave is
	 * bound and video starts.
	 */
	protected void	onPostCreateController(IVideoChatController controller){
		;
	}
	
	protected void onBindVideoSlave(IVideoSlave videoSlave) {
		_controller.setVideoSlave(videoSlave);		
	}

	
	protected SCViewDescription onCreateViewDescription()
	{
		return C2CallSdk.vd().videoChat();
	}
	
	/**
	 * Always builds an SCVideoChatController from the view, the description and the layout
	 * factory. The slave parameter is not used here and is attached afterwards through
	 * onBindVideoSlave.
	 */
	protected IVideoChatController onCreateController(View view, SCViewDescription vd, IVideoSlave videoSlave) 
	{
		IVideoChatLayoutFactory factory = onCreateLayoutFactory();
		return new SCVideoChatController(view, vd, factory);
	}
	
	protected void onStartVideo(){
		_controller.startVideo();
	}
	
	protected SCVideoCallFactory getVideoCallFactory(IVideoSlave videoSlave) 
	{
		return null;
	}
	
    @Override
    public void onConfigurationChanged(Configuration config) {
    	Ln.d("fc_video", "SCVideoCallActivity.onConfigurationChanged()");
    	// The check skips forwarding when onCreate did not create a controller.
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
	 * Only Finish closes the activity; other controller events are ignored.
	 */
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		if(event.getEventType() == SCControllerEventType.Finish){
			finish();
		}
	}

	

}
