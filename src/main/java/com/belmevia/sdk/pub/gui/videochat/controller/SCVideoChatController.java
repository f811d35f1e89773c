/*
 * Runs the screen of a video call: it binds the call buttons, a draggable local preview overlay
 * and a set of remote video slots from a view holder, and it drives camera capture and rendering
 * for the video slave held by VideoCallManager. The slave calls back through the IVideoMaster
 * methods. Those callbacks post work to the handler, which picks a layout from the layout factory,
 * inflates it and assigns each remote SSRC to a free slot controller. The shared state is
 * _ssrcTovideoSlotMap, _videoSlotControllers, _lastSsrcData, _curLayout, _videoStarted and
 * _frameDispatcher. onCreate registers the observers and replays the current streams. onStartVideo
 * must set _videoStarted before any renderer will start, and onVideoPreStop, onVideoStopped and
 * onDestroy tear this down again.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.DisplayRotation;
import com.belmevia.sdk.lib.contact2.KeyguardUtils;
import com.belmevia.sdk.lib.contact2.MemoryUtils;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.contact2.ViewExtra;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.callevent.CallStateNotifier;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.lib.frame.source.DispatcherFrameSource;
import com.belmevia.sdk.lib.frame.source.ThrottledFrameSource;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.lib.render.gl.VideoRenderer;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.sip.AndroidSipHandler;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.common.SCVideoCallRegion;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.videochat.decorator.IVideoChatDecorator;
import com.belmevia.sdk.pub.gui.videochat.decorator.SCVideoChatDecorator;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.IVideoChatLayoutFactory;
import com.belmevia.sdk.pub.video.IVideoMaster;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.SCGroupCallStreamInfo;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the slave's master because setVideoSlave hands this instance to the slave through
 * setVideoMaster, so stream and quality callbacks arrive here.
 */
public class SCVideoChatController extends SCBaseController<IVideoChatViewHolder> implements IVideoChatController, IVideoMaster {

    /**
     * Starts camera capture for one slave off the UI thread. It holds the controller's monitor, so
     * it cannot interleave with the synchronized methods such as onButtonToggleCamClicked or
     * onInitVideoStreams.
     */
    private class StartPreviewThread extends Thread {
        private final IVideoSlave _videoSlave;

        public StartPreviewThread(IVideoSlave videoSlave) {
            _videoSlave = videoSlave;
        }

        @Override
        public void run() {
            // Returns without starting capture when the controller has no view holder bound.
            IVideoChatViewHolder holder = getViewHolder();
            if (holder == null) {
                return;
            }
            try {
                synchronized (SCVideoChatController.this){
                    // The slave is the one captured when the thread was created, so a null slave
                    // at onStartVideo time means no capture starts here.
                    if(_videoSlave != null){
                        // The result is ignored: capture still starts when the preview renderer
                        // refuses to start, for example because there is no preview slot.
                        startPreviewRenderer();
                        // Picks the resolution index for a non-group call and looks it up in the
                        // resolution list of camera 1. Any exception from these steps is printed,
                        // and the thread ends without calling onPreviewStarted.
                        int idx = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), false);
                        SCResolutionList resolutions = CameraManager.getInstance().getSupportedResolutions(1);
                        Ln.d("fc_video", "SCVideoChatController.StartVideoThread() - index: %d, reolutions: %s", idx, resolutions);
                        SCResolution resolution = resolutions.get(idx);
                        CameraManager.getInstance().startCaptureWithSize(_videoSlave, 1, resolution.width, resolution.height, 15);
                        // Converts the screen rotation to degrees and hands it to CameraManager,
                        // which derives the camera-to-device rotation. The slave receives that
                        // derived value so its frames are turned to match the display.
                        int rotation = DisplayRotation.toRotationDegrees(DeviceInfo.getScreenRotation(getContext()));
                        CameraManager.getInstance().updateCamToDeviceRotation(rotation);
                        _videoSlave.setRotation(CameraManager.getInstance().getCamToDeviceRotation());
                        Ln.d("fc_video", "## ## ## FaceDetection - max faces: %d", CameraManager.getInstance().getMaxFaceCount());
                        onPreviewStarted();
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Drags the preview overlay by shifting the four RelativeLayout margins of the touched view.
     * On release it stores them in the activity preferences under the PREF_PREVIEW_* keys, which
     * onLoadOverlayPosition reads back when binding.
     */
    protected class PreviewTouchListener implements View.OnTouchListener {
        /**
         * Raw touch position and the four margins captured at ACTION_DOWN. Every MOVE is measured
         * against this snapshot, not against the previous MOVE.
         */
        private int _dx;
        private int _dy;
        private int _dLeft;
        private int _dRight;
        private int _dTop;
        private int _dBottom;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used because coordinates relative to the view would shift
            // as the view itself moves under the finger.
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            Ln.d("fc_tmp", "PreviewTouchListener.onTouch() - action: %d, x: %d, y: %d", event.getAction(), rawX, rawY);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) v.getLayoutParams();

            // With no layout params the event is still consumed but nothing moves or is saved.
            if (param != null) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    _dLeft = param.leftMargin;
                    _dRight = param.rightMargin;
                    _dTop = param.topMargin;
                    _dBottom = param.bottomMargin;
                    _dx = rawX;
                    _dy = rawY;
                    break;

                case MotionEvent.ACTION_UP:
                    // The getPreferences call gives a preference file private to the hosting
                    // activity, so the saved position is per activity.
                    SharedPreferences prefs = getContext().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(PREF_PREVIEW_LEFT, param.leftMargin).putInt(PREF_PREVIEW_RIGHT, param.rightMargin)
                            .putInt(PREF_PREVIEW_TOP, param.topMargin).putInt(PREF_PREVIEW_BOTTOM, param.bottomMargin);
                    editor.commit();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Opposite margins move by the same amount in opposite directions, so the size
                    // is kept. Example: down at rawX 100 with left 20 and right 30, then a move to
                    // rawX 140, gives left 60 and right -10.
                    param.leftMargin = _dLeft + (rawX - _dx);
                    param.rightMargin = _dRight + (_dx - rawX);
                    param.topMargin = _dTop + (rawY - _dy);
                    param.bottomMargin = _dBottom + (_dy - rawY);
                    v.setLayoutParams(param);
                    break;
                }
            }
            // Returns true for every action so the view keeps receiving the MOVE and UP events of
            // the gesture.
            return true;
        }

    }


	/**
	 * Preference keys shared by the drag listener, which writes them, and onLoadOverlayPosition,
	 * which reads them.
	 */
	private static final String PREF_PREVIEW_BOTTOM = "pref_preview_bottom";
	private static final String PREF_PREVIEW_TOP = "pref_preview_top";
	private static final String PREF_PREVIEW_RIGHT = "pref_preview_right";
	private static final String PREF_PREVIEW_LEFT = "pref_preview_left";
	/**
	 * Starts at -1, so the first reported quality of any other value triggers a UI update.
	 */
	private int _connectionQuality = -1;
	private final IVideoChatDecorator _decorator = new SCVideoChatDecorator();
	/**
	 * Hook called after each call-statistics decoration; it does nothing by default.
	 */
	protected void setScaleMethod() {}   

	/**
	 * Registered with CallStateNotifier in onCreate and removed in onDestroy.
	 */
	private final AudioQualityObserver _audioObserver = new AudioQualityObserver();
	/**
	 * Created lazily by ensureInitFrameDispatcher from the slave's frame provider. onVideoPreStop
	 * stops it and sets it back to null.
	 */
	private SCVideoFrameDispatcher _frameDispatcher;

	private IVideoSlotController _previewSlotController;
	private final int _camId = 1;
	/**
	 * Set while a camera switch thread runs, so further toggle taps are ignored until that
	 * thread's finally block clears it.
	 */
	private final SimpleLock _camSwitchLock = new SimpleLock(false);
	private boolean _enableFaceDetection = false;
	
	/**
	 * Pool of remote slot controllers in layout order. A slot counts as free while it is not a
	 * value in _ssrcTovideoSlotMap.
	 */
	private List<IVideoSlotController> _videoSlotControllers = new ArrayList<IVideoSlotController>();
	/**
	 * Maps each remote SSRC to the slot that renders it. A ConcurrentHashMap rejects null keys and
	 * values.
	 */
	private Map<Long, IVideoSlotController> _ssrcTovideoSlotMap = new ConcurrentHashMap<Long, IVideoSlotController>();   

	private IVideoSlotControllerFactory _videoSlotFactory = new SCVideoSlotControllerFactory();
	private IVideoChatLayoutFactory _layoutFactory;
	/**
	 * The last set of remote SSRCs, with the own SSRC removed, that a layout decision was made
	 * for. An equal set lets onUpdateVideoSlotLayout skip all view work.
	 */
	private Set<Long> _lastSsrcData = new HashSet<Long>();
	/**
	 * 0 means no slot layout has been inflated yet. The log call checks for it so it never asks
	 * for the resource name of 0.
	 */
	private @LayoutRes int _curLayout;

	/**
	 * The layout factory is used on every layout change, so it has to be non-null before any
	 * stream callback arrives.
	 */
	public SCVideoChatController(View v, SCViewDescription viewDesc, IVideoChatLayoutFactory layoutFactory) {
		super(v, viewDesc);
		Ln.d("c2app", "SCVideoChatController.SCVideoChatController() (v2)");
		_layoutFactory = layoutFactory;
	}

	public void enableFaceDetection(boolean enable) {
		// Stays false below API 14 whatever the caller asks for, because Camera.Face and face
		// detection exist only from that level.
		_enableFaceDetection = enable && DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public boolean isFaceDetectionEnabled() {
		return _enableFaceDetection;
	}

	public void setVideoSlotFactory(IVideoSlotControllerFactory videoSlotFactory) {
		_videoSlotFactory = videoSlotFactory;
	}

	/**
	 * Hook for subclasses. The cast to Camera.Face[] sits behind the same API level check because
	 * that class is missing on older platforms.
	 */
	protected void onFaceDetection(Object[] faces, Camera camera){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            Ln.d("fc_video", "## ## ## FaceDetectionListener.onFaceDetection() - faces: %d", ((Camera.Face[])faces).length);
        }			
	}

	private void onPreviewStarted(){
	}

	@Override
	public boolean enablePreviewAnimation() {
		return false;
	}

	/**
	 * Applies the margins saved by the drag listener to the overlay's RelativeLayout params. Only
	 * the left value is checked against the Integer.MIN_VALUE default, which marks that nothing
	 * was saved. Returns true only when margins were applied.
	 */
	protected boolean onLoadOverlayPosition(View overlay){
		
		boolean ret = false;
		
		if(overlay != null){
			SharedPreferences prefs = getContext().getPreferences(Context.MODE_PRIVATE);
			int left = prefs.getInt(PREF_PREVIEW_LEFT, Integer.MIN_VALUE);
			int right = prefs.getInt(PREF_PREVIEW_RIGHT, Integer.MIN_VALUE);
			int top = prefs.getInt(PREF_PREVIEW_TOP, Integer.MIN_VALUE);
			int bottom = prefs.getInt(PREF_PREVIEW_BOTTOM, Integer.MIN_VALUE);
			if(left != Integer.MIN_VALUE){
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
				param.leftMargin = left;
				param.rightMargin = right;
				param.topMargin = top;
				param.bottomMargin = bottom;
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onSurfaceVideoClicked(View v){
		Ln.d("fc_video", "SCVideoChatController.onSurfaceVideoClicked");
		
		// A tap on the video area flips the visibility of the controls.
		toggleOverlays();
	}
	@Override
	public void onButtonHangupClicked(View v){
		Ln.d("fc_video", "SCVideoChatController.onButtonHangupClicked() - context: %s", getContext());
		// Stops native RTP and hangs up on a worker thread. The activity is finished right after
		// the thread starts, without waiting for the hangup to complete.
		new Thread(){
			@Override
			public void run() {
				try{
					// A handler of another type throws in the cast, and the catch then skips the
					// hangup and the analytics event as well.
					AndroidSipHandler asipHandler = (AndroidSipHandler)SipMediator.getSipHandler();
					Ln.d("fc_video", "SCVideoChatController.onButtonHangupClicked() - sipHandler: %s", asipHandler);
					if(asipHandler != null){
						Ln.d("fc_video", "SCVideoChatController.onButtonHangupClicked() - stopping native session...");
						asipHandler.stopNativeRtp();
						Ln.d("fc_video", "SCVideoChatController.onButtonHangupClicked() - stopping native session... - done.");
					}
					C2CallServiceMediator.getInstance().hangup();
					Flurry.onEvent(FlurryEventType.VideoCallHangupClicked);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
		getContext().finish();
	}
	@Override
	public void onButtonFillSrceenClicked(View v){
		// Needs a bound view holder. Layouts without a preview slot make this button do nothing.
		if(getViewHolder().getItemPreviewSlot() == null) return;
		if(_previewSlotController != null)
			_previewSlotController.toggleScaleType();
	}
	@Override
	public void onButtonRotatePreviewClicked(View v){
		Ln.d("fc_video", "SCVideoChatController.onButtonRotateClicked()");
        
        // Rotates the camera mapping clockwise and then pushes the new camera-to-device rotation
        // to the slave. The analytics event is sent only when a slave exists.
        CameraManager.getInstance().rotateClockwise(getContext());
        IVideoSlave vSlave = getVideoSlave();
        if(vSlave != null){
        	Flurry.onEvent(FlurryEventType.VideoCallRotateCamClicked);
        	vSlave.setRotation(CameraManager.getInstance().getCamToDeviceRotation());
        }
	}
	@Override
	public void onButtonSpeakerClicked(View v){
		// toggleSpeakerphone returns the new state, which picks the toast text. The decorator
		// first refreshes the button visuals to match.
		boolean on = AudioUtils.toggleSpeakerphone(getContext());
		
		if(_decorator != null)
			_decorator.decorateButtonStates(this);			
		
		int msgId= on ? R.string.sc_msg_call_speaker_on : R.string.sc_msg_call_speaker_off;

		ToastExtra.showToast(getContext(), msgId, Toast.LENGTH_SHORT, Gravity.CENTER);

	}
	@Override
	public void onButtonMicClicked(View v){
		// Flips the global capture silence and mirrors it to the media facade's play-file mute.
		// mute is true when the mic was live before the tap.
		boolean mute = !Capture.isGlobalSilence();
		Capture.setGlobalSilence(mute);
		SCMediaFacade.instance().setMutePlayFile(mute);
		
		if(_decorator != null)
			_decorator.decorateButtonStates(this);

		int msgId = mute ? R.string.sc_msg_call_mic_off : R.string.sc_msg_call_mic_on;

		ToastExtra.showToast(getContext(), msgId, Toast.LENGTH_SHORT, Gravity.CENTER);
	}
	@Override
	public synchronized void onButtonToggleCamClicked(View v){
		Ln.d("fc_video", "ViewVideoCall.onButtonToggleCamClicked()");
		if(_camSwitchLock.isTrue()){
			Ln.w("fc_video", "ViewVideoCall.onButtonToggleCamClicked() - switching cam is already in progress -> ignore");
			return;
		}
		_camSwitchLock.setValue(true);
		// Cycles to the next camera index and wraps around. Example: current id 1 with 2 cameras
		// gives (1+1)%2 = 0.
		int nextCam = (CameraManager.getInstance().getCurrentCameraId()+1) % CameraManager.getInstance().getCameraCount();
		
		new Thread(){
			@Override
			public void run() {
				try{
					// The group flag selects the default resolution index meant for group calls or
					// for peer calls.
					boolean group = getVideoSlave() != null && getVideoSlave().isGroup();
					int defaultIdx = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), group);
					CameraManager.getInstance().switchCam(getContext(), nextCam, defaultIdx);
					// Reapplies the rotation after switching so the slave gets the value computed
					// for the newly active camera.
					getVideoSlave().setRotation(CameraManager.getInstance().getCamToDeviceRotation());						
				}
				catch(Exception e){
					e.printStackTrace();
				}
				finally{
					// Releases the switch lock even when switching throws, so later taps are
					// accepted again.
					_camSwitchLock.setValue(false);
				}
			}
		}.start();
	}
	@Override
	public void startVideo(){
		Ln.d("fc_video", "ViewVideoCall.startVideo()");
		onStartVideo();

		C2CallSdk.instance().getProximityHandler().stop();
		WakeLockManager.getInstance().releaseProximityLock();
	}

	@Override
	protected IVideoChatViewHolder onCreateViewHolder(View v, SCViewDescription viewDesc) {
		IVideoChatViewHolder viewHolder = new SCVideoChatViewHolder(v, viewDesc);
		Ln.d("fc_video", "SCVideoChatController.onCreateViewHolder() - v: %s, surface: %s, overlay: %s", v, viewHolder.getItemPreviewSlot(), viewHolder.getItemPreviewOverlay());
		return viewHolder;
	}
	
	public IVideoSlotController getPreviewSlotController() {
		return _previewSlotController;
	}

	public List<IVideoSlotController> getVideoSlotControllers() {
		return _videoSlotControllers;
	}
	public Map<Long, IVideoSlotController> getSsrcTovideoSlotMap() {
		return _ssrcTovideoSlotMap;
	}

	@Override
	protected void onBindViewHolder(IVideoChatViewHolder viewHolder) {
		// Binds the buttons first and then the overlay, the slot container, the preview slot and
		// the remote slots. The slot controllers are created from whatever views the holder
		// provides.
		onBindSurfacePreview(viewHolder);
		onBindButtonHangup(viewHolder);
		onBindButtonFillScreen(viewHolder);
		onBindButtonRotatePreview(viewHolder);
		onBindButtonSpeaker(viewHolder);
		onBindButtonMic(viewHolder);
		onbindButtonToggleCam(viewHolder);

		onBindPreviewOverlay(viewHolder);
		onBindSlotLayoutContainer(viewHolder);
		onBindPreviewSlot(viewHolder);
		onBindVideoSlots(viewHolder);
	}

	/**
	 * Creates one GroupMember slot controller for each view group the holder lists and appends it
	 * to the pool used by getFreeVideoSlot.
	 */
	private void onBindVideoSlots(IVideoChatViewHolder viewHolder) {
		if(viewHolder.getItemVideoSlots() == null) return;
		
		for(ViewGroup parent : viewHolder.getItemVideoSlots()){
			IVideoSlotController ctrl = _videoSlotFactory.create(SCVideoSlotType.GroupMember, parent);
			ctrl.onCreate(getContext(), null);
			_videoSlotControllers.add(ctrl);
		}		
	}

	private void onBindPreviewSlot(IVideoChatViewHolder viewHolder){
		if(viewHolder.getItemPreviewSlot() == null) return;
		
        // The preview slot is fed from a throttled frame source, not from the dispatcher that
        // serves the remote streams.
        _previewSlotController = _videoSlotFactory.create(SCVideoSlotType.Preview, viewHolder.getItemPreviewSlot());
        _previewSlotController.setVideoSource(new ThrottledFrameSource(20));
        _previewSlotController.onCreate(getContext(), null);		
	}

	private void onBindSlotLayoutContainer(IVideoChatViewHolder viewHolder){
		// Clicks on the slot container go to the same handler as a tap on the video surface.
		bindClickListener(viewHolder.getItemContainerSlotLayout(), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onSurfaceVideoClicked(v);
			}
			
		});		
	}
	
	protected void onBindPreviewOverlay(IVideoChatViewHolder viewHolder){
		View overlay = viewHolder.getItemPreviewOverlay();
		Ln.d("fc_video", "SCVideoChatController.onBindPreviewOverlay() - overlay: %s", overlay);
		bindTouchListener(overlay, new PreviewTouchListener());
		// The saved drag position is restored after the listener is attached, so a moved overlay
		// reappears where it was left.
		onLoadOverlayPosition(overlay);
	}

	protected void onBindSurfacePreview(IVideoChatViewHolder v){

	}
	protected void onBindButtonHangup(IVideoChatViewHolder v){
		bindClickListener(v.getItemButtonHangup(), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonHangupClicked(v);
			}
			
		});
		
		// Each button's click sound is turned off. The null check covers layouts that do not
		// contain this button.
		if(v.getItemButtonHangup() != null)
			v.getItemButtonHangup().setSoundEffectsEnabled(false);

	}
	protected void onBindButtonFillScreen(IVideoChatViewHolder v){
		bindClickListener(v.getItemButtonFillScreen(), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonFillSrceenClicked(v);
			}
			
		});
		if(v.getItemButtonFillScreen() != null)
		    v.getItemButtonFillScreen().setSoundEffectsEnabled(false);

	}
	protected void onBindButtonRotatePreview(IVideoChatViewHolder v){
		bindClickListener(v.getItemButtonRotatePreview(), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonRotatePreviewClicked(v);
			}
			
		});
		
		if(v.getItemButtonRotatePreview() != null)
		    v.getItemButtonRotatePreview().setSoundEffectsEnabled(false);
	}

	protected void onBindButtonSpeaker(IVideoChatViewHolder v){
		bindClickListener(v.getItemButtonSpeaker(), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonSpeakerClicked(v);
			}
			
		});
		if(v.getItemButtonSpeaker() != null)
			v.getItemButtonSpeaker().setSoundEffectsEnabled(false);
	}

		protected void onBindButtonMic(IVideoChatViewHolder v){
		bindClickListener(v.getItemButtonMic(), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonMicClicked(v);
			}
			
		});
		if(v.getItemButtonMic() != null)
		    v.getItemButtonMic().setSoundEffectsEnabled(false);
	}
	protected void onbindButtonToggleCam(IVideoChatViewHolder v){
		bindClickListener(v.getItemButtonToggleCam(), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			    onButtonToggleCamClicked(v);
			}
			
		});
        if(v.getItemButtonToggleCam() != null)
            v.getItemButtonToggleCam().setSoundEffectsEnabled(false);
	}

	@Override
	public void onVideoStopped(){
		Ln.d("fc_video", "ViewVideoCall.onVideoStopped()");
		_videoStarted = false;
		
		stopRenderers();  
		
		VideoCallManager.getInstance().clearVideoSlave();
		CameraManager.getInstance().stopCapture();
	}
    
    private boolean _videoStarted = false;

	@Override
	public void onStartVideo(){
		Ln.d("fc_video", "ViewVideoCall.onStartVideo()");
		_videoStarted = true;
		new StartPreviewThread(getVideoSlave()).start();
	}
	
	@Override
	public void onConnectionQuality(final int quality) {
		// Only a changed value is stored and posted. The decorator then redraws on the handler's
		// thread with the value held in the field at that time.
		if(quality != _connectionQuality){
			_connectionQuality = quality;
			getHandler().post(new Runnable(){

				@Override
				public void run() {
					onupdateConnectionQuality();
				}
				
			});
		}
	}

	/**
	 * Replays every current stream through onVideoStreamAdded with the full set each time. The
	 * first posted runnable normally builds the layout for the whole set. Later ones find an
	 * unchanged set and an SSRC already mapped, so they attach nothing.
	 */
	public synchronized void onInitVideoStreams(){
		IVideoSlave vslave = getVideoSlave();
		Ln.d("fc_video", "SCVideoChatController.onInitVideoSlots() - slave: %s", vslave);
		if(vslave != null){
			Set<Long> ssrcData = vslave.getVideoStreams();
			Ln.d("fc_video", "SCVideoChatController.onInitVideoSlots() - video streams: %s", ssrcData);
			for(long id : ssrcData){
				onVideoStreamAdded(id, ssrcData);
			}
		}
	}
	
	@UiThread
	@Override
	public synchronized void onVideoStreamAdded(final long id, final Set<Long> ssrcData) {
		Ln.d("fc_video", "SCVideoChatController.onVideoStreamAdded() - %d", id);

		// Only the post happens under the monitor. The slot and layout work runs later on the
		// handler's thread, as the UiThread annotation asks.
		getHandler().post(new Runnable(){

			@Override
			public void run() {
				boolean updated = false;
				// A stream reported before a slave exists is dropped here. onInitVideoStreams in
				// onCreate replays the streams present at that time.
				if(getVideoSlave() == null){
					Ln.w("fc_video", "* * * Warning: SCVideoChatController.onVideoStreamAdded() - video slave is not initialized, yet");
					return;
				}
				
				// The dispatcher has to exist before any slot gets a DispatcherFrameSource.
				ensureInitFrameDispatcher();
				// When the layout changed, restartRenderers has already assigned every stream,
				// this one included, so nothing is left to do.
				updated = onUpdateVideoSlotLayout(ssrcData);
				if(updated){
					Ln.d("fc_video", "SCVideoChatController.onVideoStreamAdded() - slots already updated.");
					return;
				}

				// Otherwise only this stream is attached, to the first unassigned slot. null means
				// it is already mapped or the pool is exhausted.
				IVideoSlotController slot = getFreeVideoSlot(id);
				if(slot == null){
					Ln.w("fc_video", "* * * Warning: SCVideoChatController.onVideoStreamAdded() - no more video slots available");
				}                
				else{
                    Ln.d("fc_video", "SCVideoChatController.onVideoStreamAdded() - isUpdated: %b", updated);
                    if (!updated) {
                        startVideoRenderer(id, slot);
                        // Called after the renderer starts so the slot recalculates its texture
                        // size.
                        slot.onInvalidateTextureSize();
                    }
				}
			}});
	}
	@Override
	public void onVideoStreamsRemoved(final Set<Long> removed, final Set<Long> ssrcData) {
		Ln.d("fc_video", "SCVideoChatController.onVideoStreamsRemoved() - removed: %s, ssrcData: %s", removed, ssrcData);
		getHandler().post(new Runnable(){

			@Override
			public void run() {
				for(long id : removed){
					IVideoSlotController ctrl = _ssrcTovideoSlotMap.get(id);
					if(ctrl == null) Ln.w("fc_video", "* * * Warning: SCVideoChatController.run() - slotController is null for ssrc: %s", id);
					else{

                        ctrl.onDestroy();

						if(ctrl != null){
							// swap the destroyed slot's view for a fresh TextureView with the same id and layout
							TextureView tv = new TextureView(ctrl.getContext());
							tv.setLayoutParams(ctrl.getView().getLayoutParams());
							tv.setId(ctrl.getView().getId());
							ViewExtra.replaceView(ctrl.getView(), tv);

                            Ln.d("fc_tmp", "SCVideoChatController.run() - replaced view: %s -> %s", ctrl, tv);
                        }
						
						// After this the SSRC can be assigned again, and the destroyed controller
						// can no longer be handed out by getFreeVideoSlot.
						_ssrcTovideoSlotMap.remove(id);
                        boolean removed = _videoSlotControllers.remove(ctrl);
                        Ln.d("fc_video", "SCVideoChatController.onVideoStreamsRemoved() - removed: %b, controller: %s", removed, ctrl);
					}
                }
				// Runs before the layout check so that check works against a holder that reflects
				// the replaced views.
				resetViewHolder();
				
				onUpdateVideoSlotLayout(ssrcData);
			}});
	}

	/**
	 * Returns a copy without the slave's own SSRC so the local stream never takes a remote slot.
	 * Without a slave the input set itself is returned. Example: {11, 22, 33} with own 22 gives
	 * {11, 33}.
	 */
	protected Set<Long> onRemoveOwnSsrc(Set<Long> ssrcData){
		IVideoSlave vs = getVideoSlave();
		Set<Long> ret = ssrcData;
		if(vs == null){
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.onRemoveOwnSsrc() - video slave is null!");
		}
		else{
			Set<Long> tmp = new HashSet<Long>(ssrcData);
			//Remove own ssrc
			tmp.remove(vs.getOwnSscr());
			ret = tmp;
		}
		return ret;
	}

	@UiThread
	protected boolean onUpdateVideoSlotLayout(Set<Long> ssrcData) {
		boolean updated = false;
		
		ssrcData = onRemoveOwnSsrc(ssrcData);
		
		Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - ssrcData: %s", ssrcData);


		

		// An unchanged set short-circuits everything and returns false.
		if(_lastSsrcData.equals(ssrcData)){
			Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - nothing changed");
		}     
		else{
			// The record is replaced with the current remote ids.
			_lastSsrcData.clear();
			_lastSsrcData.addAll(ssrcData);

			IVideoChatViewHolder vh = getViewHolder();
            if(vh == null){
                Ln.w("fc_video", "* * * Warning: SCVideoChatController.onUpdateVideoSlotLayout() - viewHolder is null!");
                return updated;
            }


			ViewGroup parent = vh.getItemContainerSlotLayout();
			if(parent == null){
				Ln.w("fc_video", "* * * Warning: SCVideoChatController.onUpdateVideoSlotLayout() - no container for the video slot layout found");
			}
			else{

                IVideoSlave vs = getVideoSlave();
                if(vs == null){
                    Ln.w("fc_video", "* * * Warning: SCVideoChatController.onUpdateVideoSlotLayout() - video slave is null!");
                }
                else {
                    boolean isGroup = vs.isGroup();
					Map<Long, SCGroupCallStreamInfo> members = vs.getGroupCallInfos();
					// The count passed to the factory is one less than the size of the member map,
					// and 0 when there is no map. Example: 4 members select getGroupLayout(3).
					int count = members != null ? members.size() - 1 : 0;
                    Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - isGroup: %b, count: %d, members: %s", isGroup, count, members);

                    int newLayout;
					if(isGroup)
						newLayout = _layoutFactory.getGroupLayout(count);
					else
						newLayout = _layoutFactory.getPeerLayout();

					// Checks for 0 before asking for the current layout's name, because Resources
					// throws for an unknown id such as 0.
					Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - cur: %s, new: %s", _curLayout != 0 ? getContext().getResources().getResourceName(_curLayout) : null, getContext().getResources().getResourceEntryName(newLayout)  );

					// When the set changed but maps to the same layout, it returns false so
					// onVideoStreamAdded attaches the single new stream itself.
					if(_curLayout == newLayout){
						Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - layout not changed");
					}
					else{
						_curLayout = newLayout;
						updated = true;
						// The renderers are stopped before their views leave the hierarchy. The
						// new layout is then inflated and the holder rebound before renderers are
						// assigned to the new slots.
						stopRenderers();
						parent.removeAllViews();
						onInflateVideoSlotLayout(parent, newLayout);
						// Copied because restartRenderers clears _ssrcTovideoSlotMap. The
						// transition hooks need the old assignment.
						Map<Long, IVideoSlotController> oldSlotControllers = new ConcurrentHashMap<Long, IVideoSlotController>(_ssrcTovideoSlotMap);
						IVideoSlotController oldPreviewSlotController = _previewSlotController;
						resetViewHolder();
						restartRenderers(ssrcData);
                        onHandleSlotTransitions(oldPreviewSlotController, oldSlotControllers, _previewSlotController, _ssrcTovideoSlotMap);
					}

				}
			}
		}
		
		return updated;
	}

    /**
     * Pairs each old slot with the new slot of the same SSRC. Streams that have no slot in the new
     * layout get no transition call.
     */
    private void onHandleSlotTransitions(IVideoSlotController oldPreview, Map<Long, IVideoSlotController> oldSlots, IVideoSlotController newPreview, Map<Long, IVideoSlotController> newSlots ) {
        Ln.d("fc_video", "SCVideoChatController.onHandleSlotTransitions() - preview: %s --> %s", oldPreview, newPreview);
        Ln.d("fc_video", "SCVideoChatController.onHandleSlotTransitions() - slots: %s --> %s", oldSlots, newSlots);

        onPreviewSurfaceTransition(oldPreview, newPreview);
        for(Map.Entry<Long, IVideoSlotController> entry : oldSlots.entrySet()){
            IVideoSlotController newSlot = newSlots.get(entry.getKey());
            if(newSlot  != null)
                onSlotSurfaceTransition(entry.getKey(), entry.getValue(), newSlot);
        }
	}

	/**
	 * Hook for subclasses to animate or hand over the preview surface. By default it only logs.
	 */
	protected void onPreviewSurfaceTransition(IVideoSlotController oldSlot, IVideoSlotController newSlot){
        Ln.d("fc_video", "SCVideoChatController.onSlotSurfaceTransition() - old: %s, new: %s", oldSlot, newSlot);
	}

	/**
	 * Per-stream counterpart of the preview transition hook. By default it only logs.
	 */
	protected void onSlotSurfaceTransition(long ssrc, IVideoSlotController oldSlot, IVideoSlotController newSlot) {
        Ln.d("fc_video", "SCVideoChatController.onSlotSurfaceTransition() - ssrc: %d, old: %s, new: %s", ssrc, oldSlot, newSlot);

    }

	protected void onInflateVideoSlotLayout(ViewGroup parent, @LayoutRes int layout) {
		Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - inflating layout: %s", getContext().getResources().getResourceEntryName(layout));
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns parent itself, so the MATCH_PARENT sizing below
		// applies to the parent's own layout params.
		View slotLayout = inflater.inflate(layout, parent, true);
		final ViewGroup.LayoutParams params = slotLayout.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		slotLayout.setLayoutParams(params);
	}

	/**
	 * Stops all renderers, restarts the preview, clears the map and then assigns the streams in
	 * the set's iteration order. It stops at the first shortage, so any further streams get no
	 * slot.
	 */
	private void restartRenderers(Set<Long> ssrcData) {
		Ln.d("fc_video", "SCVideoChatController.restartRenderers() - ssrcData: %s", ssrcData);

		stopRenderers();

		startPreviewRenderer();
		_ssrcTovideoSlotMap.clear();

		for(long ssrc : ssrcData){
			IVideoSlotController slot = getFreeVideoSlot(ssrc);
			if(slot == null){
				Ln.w("fc_video", "* * * Warning: SCVideoChatController.restartRenderers() - no more video slots available");
				break;
			}
			startVideoRenderer(ssrc, slot);
		}
	}

	/**
	 * Returns null when there is no view holder, when the SSRC is already mapped, or when every
	 * pooled slot is taken. Otherwise it returns the first pooled controller, in pool order, that
	 * is not yet a map value.
	 */
	protected IVideoSlotController getFreeVideoSlot(long id) {
		IVideoSlotController ret = null;
		if(getViewHolder() == null){
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.getFreeVideoSlot() - viewholder is null. this: %s", this);
		}
		else{
			if(_ssrcTovideoSlotMap.containsKey(id)){
				Ln.w("fc_video", "* * * Warning: SCVideoChatController.getFreeVideoSlot() - ssrc already in use: %d", id);
			}
			else{
				for(IVideoSlotController ctrl : _videoSlotControllers){
					if(!_ssrcTovideoSlotMap.containsValue(ctrl)){
						ret = ctrl;
						break;
					}
				}
			}
		}
		return ret;
	}			
    
	@Override
	public void onUpdateVideoSlots(ArrayList<SCVideoCallRegion> videoSlots) {
		Ln.d("fc_video", "SCVideoChatController.onVideoStreamAdded()");
		Ln.w("fc_video", "* * * Warning: SCVideoChatController.onUpdateVideoSlots() - NOT IMPLEMENTED!");
		StringBuilder str = new StringBuilder();
		
		Ln.d("fc_video", " + + + SCVideoChatController.onVideoStreamAdded() - handleslotSizeChanged: \n%s", str.toString());
		
	}
	
	private boolean isNewVideoSlot(SCVideoCallRegion ctx){
		return false;
	}
    
    @Override
    public void onVideoPreStop(){
        Ln.d("fc_video", "SCVideoChatController.onVideoPreStop()");
        _videoStarted = false;
        if(_frameDispatcher != null){
            _frameDispatcher.stop();
            _frameDispatcher = null;
        }
    }

	@Override
	public IVideoSlave getVideoSlave() {
		return VideoCallManager.getInstance().getVideoSlave();
	}

	@Override
	public void setVideoSlave(IVideoSlave videoSlave) {
		Ln.d("fc_video", "SCVideoChatController.setVideoSlave() - %s", videoSlave);
		if(videoSlave != null){
			videoSlave.setVideoMaster(this);
			Ln.d("fc_video", "###################################### SCVideoChatController.setVideoSlave() - %d", videoSlave.getReceivedFrameCount());
			if(enablePreviewAnimation() && videoSlave.getReceivedFrameCount() == 0 && !videoSlave.isGroup()){
			}
        }
	}
	@Override
	public boolean onConfigurationChanged(Configuration newConfig) {
        CameraManager.getInstance().updateCamToDeviceRotation(DisplayRotation.toRotationDegrees(DeviceInfo.getScreenRotation(getContext())));
    	IVideoSlave vSlave = getVideoSlave();
    	if(vSlave != null)
    	{
        	vSlave.setRotation(CameraManager.getInstance().getCamToDeviceRotation());    		
    	}
    	
    	return true;
	}


	/**
	 * Shows the controls when their container is not VISIBLE, whether INVISIBLE or GONE, and hides
	 * them otherwise. Needs a bound view holder.
	 */
	public void toggleOverlays(){
        View controls = getViewHolder().getItemContainerControls();
		if(controls != null)
	        showControls(controls.getVisibility() != View.VISIBLE);
	}

	/**
	 * Sets the controls container, the rotate-preview button and the info container together.
	 * Nothing changes when the layout has no controls container, even if an info container exists.
	 */
	public void showControls(boolean b){
		if(getViewHolder() != null){
	        View controls = getViewHolder().getItemContainerControls();
	        View status = getViewHolder().getItemContainerInfo();
	        if(controls != null){
	        	setVisibility(controls, b);

            	setVisibility(getViewHolder().getItemButtonRotatePreview(), b);
                if(false)
            	    setVisibility(null, !b);
                if(status != null)
                    setVisibility(status, b);
	        }
		}
	}	

	
	/**
	 * Runs on the handler's thread from onConnectionQuality and reads the stored
	 * _connectionQuality.
	 */
	protected void onupdateConnectionQuality(){
		if(_decorator != null){
			_decorator.decorateConnectionQuality(this, _connectionQuality);
		}
	}
	
	

	/**
	 * Reacts to CallStateNotifier updates whose Integer payload is 0. On the handler it shows the
	 * bad-audio toast, turns the speakerphone off and refreshes the button states.
	 */
	private class AudioQualityObserver implements Observer{

		@Override
		public void update(Observable observable, Object data) {
			Integer info = (Integer)data;
			if(info != null && info.intValue() == 0){
				getHandler().post(new Runnable(){

					@Override
					public void run() {
                        Toast w = Toast.makeText(getContext(), R.string.sc_msg_call_bad_audio, Toast.LENGTH_LONG);
                        w.setGravity(Gravity.TOP, 0, 0);
                        w.show();

						
						AudioUtils.setSpeakerphoneOn(getContext(), false);
						if(_decorator != null)
							_decorator.decorateButtonStates(SCVideoChatController.this);
					}});
			}				
		}
		
	}
    
    /**
     * Forwards camera face callbacks to the overridable onFaceDetection hook of the controller.
     */
    private class FaceDetectionListener implements Camera.FaceDetectionListener{

		@Override
		public void onFaceDetection(Camera.Face[] faces, Camera camera) {
			SCVideoChatController.this.onFaceDetection(faces, camera);
		}
    	
    }

	@Override
	public void onCreate(Activity context,
			SCActivityResultDispatcher scActivityResultDispatcher) {
		// The base onCreate runs first and the stream replay runs last, so observers and the event
		// subscription are in place before any stream work.
		super.onCreate(context, scActivityResultDispatcher);

		WindowManager wm= (WindowManager)context.getSystemService(Activity.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		
		WakeLockManager.getInstance().releaseProximityLock();
		// Keeps the screen on with a full wake lock and lifts the keyguard for the length of the
		// call.
		WakeLockManager.getInstance().acquireFullWakeLockIndefinitely();

		KeyguardUtils.disableKeyguardIfLocked(context);
		
		// Points the hardware volume keys at the voice-call stream while this activity is in
		// front.
		context.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);


		CallStateNotifier.getInstance().addObserver(_audioObserver);
		
		try{
			WakeLockManager.getInstance().releaseProximityLock();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		VideoCallManager.getInstance().addObserver(_videoCallManagerObserver);
		// Subscribing makes the event bus deliver SCCallEvent to the annotated onEvent method on
		// the main thread.
		SCCoreFacade.instance().subscribe(this);

		onInitVideoStreams();
		Ln.d("fc_video", "SCVideoChatController.onCreate() - done.");
	}

	@Override
	public void onDestroy() {
		Ln.d("fc_video", "onDestroy()");
		
		onDestroyRenderers();
		
		SCCoreFacade.instance().unsubscribe(this);
		VideoCallManager.getInstance().deleteObserver(_videoCallManagerObserver);
		CallStateNotifier.getInstance().deleteObserver(_audioObserver);

		MemoryUtils.releaseMemory();
		super.onDestroy();
	}

	/**
	 * Calls onDestroy on the preview slot and on every pooled slot. This is the final counterpart
	 * of stopRenderers, which only stops rendering.
	 */
	protected void onDestroyRenderers(){
		Ln.d("fc_video", "SCVideoChatController.onDestroyRenderers()");
		if(_previewSlotController != null)
			_previewSlotController.onDestroy();

		for(IVideoSlotController slot : _videoSlotControllers)
			slot.onDestroy();

	}

	/**
	 * Stops rendering in the preview slot and in every pooled slot but keeps the controllers and
	 * their mapping.
	 */
	protected void stopRenderers(){
		Ln.d("fc_video", "SCVideoChatController.stopRenderers()");
		if(_previewSlotController != null)
			_previewSlotController.stopRenderer();
		for(IVideoSlotController slot : _videoSlotControllers)
			slot.stopRenderer();
	}


    /**
     * Returns true only when video has started and a preview slot exists, in which case its
     * renderer is started.
     */
    private boolean startPreviewRenderer(){

		boolean ret = false;

		Ln.d("fc_video", "SCVideoChatController.startPreviewRenderer()");

		if(!_videoStarted){
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startPreviewRenderer() - video not started");
		}
		else if(_previewSlotController == null){
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startPreviewRenderer() - previewSlotController is null!");
		}
		else{
			_previewSlotController.startRenderer();
			ret = true;
		}
        return ret;
	}

	protected void onPreviewRendererStarted(VideoRenderer renderer) {

	}


	/**
	 * Maps the SSRC before the renderer starts so the slot already counts as taken. The frame
	 * source reads this SSRC's frames from the shared dispatcher. Returns false when video has not
	 * started or the slot is null.
	 */
	private boolean startVideoRenderer(long id, IVideoSlotController ctrl){
        boolean ret = false;
		Ln.d("fc_video", "SCVideoChatController.startVideoRenderer() - ssrc: %d, slot: %s", id, ctrl);
		if(!_videoStarted){
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startVideoRenderer() - video not started");
		}			
		else if(ctrl == null){
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startVideoRenderer() - video slot is null!");
		}
		else{
            ensureInitFrameDispatcher();
			_ssrcTovideoSlotMap.put(id, ctrl);
	        ctrl.setVideoSource(new DispatcherFrameSource(_frameDispatcher, id));
	        ctrl.startRenderer();
			Ln.d("fc_tmp", "SCVideoChatController.startVideoRenderer() - setSurfaceListener, slot: %s", ctrl);
	        ret = true;
        }
	    return ret;
	}

    /**
     * Synchronized lazy creation, so concurrent callers share one dispatcher. It needs a non-null
     * slave whenever a dispatcher still has to be built.
     */
    private synchronized void ensureInitFrameDispatcher() {
        if(_frameDispatcher == null){
            _frameDispatcher = new SCVideoFrameDispatcher(getVideoSlave().getFrameProvider());
            _frameDispatcher.start();
        }
    }

	@Override
	public void onStart() {
		super.onStart();
        // Detaches the statistics observer on start. onResume attaches it and onStop detaches it
        // again.
        CaptureSettings.getInstance().deleteObserver(_callStatObserver);

		Ln.d("fc_video", "onStart()");
	}

	@Override
    public void onResume(){
		Ln.d("fc_video", "onResume()");
		super.onResume();
        try{
            CaptureSettings.getInstance().addObserver(_callStatObserver);
            IVideoSlave vslave = VideoCallManager.getInstance().getVideoSlave();
            if(vslave != null){
				vslave.setVideoState(IVideoSlave.State.PlayAndCapture);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

		handleHandsFreeNotSupported();
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCCallEvent evt){
        Ln.d("fc_video", "SCVideoChatController.onEvent() - evt: %s, context: %s", evt, getContext());

        if(evt.getStatus() != null && evt.getStatus().isTerminationStatus()){
            Activity context = getContext();
            if (context != null) context.finish();
        }	
    }
    
    /**
     * Shows a long centred toast below API 9, where the native audio path is reported as
     * unsupported.
     */
    private void handleHandsFreeNotSupported() {
        int sdkVersion = DeviceInfo.getSdkVersion();
        if(sdkVersion < Build.VERSION_CODES.GINGERBREAD){
            Toast w = Toast.makeText(getContext(), R.string.sc_msg_call_native_audio_unsupported, Toast.LENGTH_LONG);
            w.setGravity(Gravity.CENTER, 0, 0);
            w.show();
        }
    }    

    
    /**
     * On any VideoCallManager notification it re-reads the current slave and re-registers this
     * controller as its master.
     */
    private final Observer _videoCallManagerObserver = new Observer(){

        @Override
        public void update(Observable observable, Object data) {
			Ln.d("fc_video", "SCVideoChatController.onCreate() - update video slave...");
            setVideoSlave(getVideoSlave());
        }

    };
    
	/**
	 * On each capture settings change it redecorates the call statistics and then calls the
	 * setScaleMethod hook. Exceptions are printed and swallowed.
	 */
	private final Observer _callStatObserver = new Observer() {
		
		@Override
		public void update(Observable o, Object arg) {
			try{
				CaptureSettings s = CaptureSettings.getInstance();
				if(_decorator != null){
					_decorator.decorateCallStatistics(SCVideoChatController.this, s);
					setScaleMethod();
				}
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	
	@Override
	public void onPause() {
        super.onPause();
	}



	@Override
	public void onStop() {
		Ln.d("fc_video", "SCVideoChatController.onStop()");
		try{
			IVideoSlave vslave = VideoCallManager.getInstance().getVideoSlave();
			if(vslave != null)
				vslave.setVideoState(IVideoSlave.State.Pause);
			
			CaptureSettings.getInstance().deleteObserver(_callStatObserver);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public boolean onBackPressed(){
		toggleOverlays();
		return true;
	}

    @Override
    public void onButtonHideClicked(View v){

	}
    
	@Override
	public void resetFixedPosition(){

	}

}
