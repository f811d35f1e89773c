/*
 * Runs an in-call video screen: it binds the view holder's video surface, buttons and draggable
 * preview overlay to handlers, and serves as video master for the slave that VideoCallManager
 * supplies. onCreate registers observers for call-state audio quality and video-slave changes and
 * subscribes to call events, and onDestroy removes them. Starting video runs a background thread
 * that, under this controller's monitor, hands the slave's frame provider to the GL surface and
 * starts camera capture; camera switches take the same monitor. Callbacks that touch views
 * (connection quality, slot updates, bad audio) are posted to the handler first, and the overlay's
 * margins are saved to the activity's private preferences on touch-up and restored on bind.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.sip.AndroidSipHandler;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.lib.contact2.DisplayRotation;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.KeyguardUtils;
import com.belmevia.sdk.lib.contact2.MemoryUtils;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.lib.callevent.CallStateNotifier;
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
import com.belmevia.sdk.pub.gui.custom.ViewVideoCallSlotContext;
import com.belmevia.sdk.pub.gui.videocall.decorator.IVideoCallDecorator;
import com.belmevia.sdk.pub.gui.videocall.decorator.SCVideoCallDecorator;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.GlSurface;
import com.belmevia.sdk.pub.video.IVideoMaster;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class SCVideoCallController extends SCBaseController<IVideoCallViewHolder> implements IVideoCallController, IVideoMaster {
    /**
     * Keys for the four preview-overlay margins; all four are written together on ACTION_UP and
     * read back in onLoadOverlayPosition.
     */
    private static final String PREF_PREVIEW_LEFT = "pref_preview_left";
    private static final String PREF_PREVIEW_RIGHT = "pref_preview_right";
    private static final String PREF_PREVIEW_TOP = "pref_preview_top";
    private static final String PREF_PREVIEW_BOTTOM = "pref_preview_bottom";
    /**
     * Starts at -1 so that the first reported quality other than -1 counts as a change and reaches
     * the decorator.
     */
    private int _connectionQuality = -1;
    private final IVideoCallDecorator _decorator  = new SCVideoCallDecorator();
    private final AudioQualityObserver _audioObserver = new AudioQualityObserver();
    private final int _camId = 1;
    /**
     * True from a toggle-camera click until the switch thread's finally block clears it;
     * onButtonToggleCamClicked reads it to reject overlapping switches.
     */
    private final SimpleLock _camSwitchLock = new SimpleLock(false);
    private boolean _enableFaceDetection = false;
    /**
     * Regions behind the slot views built last; null until generateVideoContextViews first
     * succeeds, and isNewVideoSlot compares incoming regions against it.
     */
    private ArrayList<SCVideoCallRegion> _currentVideoSlots;

    public void enableFaceDetection(boolean enable){
        // The request is honoured only on API level 14 (ICE_CREAM_SANDWICH) or later; otherwise
        // the flag stays false whatever is passed.
        _enableFaceDetection = enable && DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    @Override
    public boolean enablePreviewAnimation(){
        // With false, setVideoSlave and StartVideoThread both switch start animations off; a
        // subclass can return true to allow them when no frame has been received yet.
        return false;
    }
    public boolean isFaceDetectionEnabled(){
        return _enableFaceDetection;
    }
    /**
     * Forwards the platform camera face callback to the overridable onFaceDetection.
     */
    private class FaceDetectionListener implements android.hardware.Camera.FaceDetectionListener{
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            SCVideoCallController.this.onFaceDetection(faces, camera);
        }
    }
    /**
     * The array is cast to Camera.Face[] only on API level 14 or later, where that type exists;
     * this base version just logs the face count.
     */
    protected void onFaceDetection(Object[] faces, Camera camera){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            Ln.d("fc_video", "## ## ## FaceDetectionListener.onFaceDetection() - faces: %d", ((Camera.Face[]) faces).length);
        }
    }
    /**
     * Drags a view by shifting all four RelativeLayout margins by the finger's travel: left and
     * top grow by the delta, right and bottom shrink by it, so the view moves without resizing.
     * Example: down at x=100 with leftMargin 20 and rightMargin 300, move to x=130 gives
     * leftMargin 50 and rightMargin 270.
     */
    protected class PreviewTouchListener implements View.OnTouchListener{
        private int _dLeft;
        private int _dRight;
        private int _dTop;
        private int _dBottom;
        private int _dx;
        private int _dy;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Raw screen coordinates are used because they do not shift as the dragged view moves,
            // so the delta from the down point stays correct.
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();

            Ln.d("perch", "VideoCallController.onTouch() - action: %d, x: %d, y: %d", event.getAction(), X, Y);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();

            // The params are expected to be RelativeLayout params; when there are none the event
            // is still consumed but nothing moves.
            if (lParams == null)
                return true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    _dLeft = lParams.leftMargin;
                    _dRight = lParams.rightMargin;
                    _dTop = lParams.topMargin;
                    _dBottom = lParams.bottomMargin;
                    _dx = X;
                    _dy = Y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Saves the dropped position synchronously, so onLoadOverlayPosition can
                    // restore it the next time the overlay is bound.
                    getContext().getPreferences(Activity.MODE_PRIVATE)
                            .edit()
                            .putInt(PREF_PREVIEW_LEFT, lParams.leftMargin)
                            .putInt(PREF_PREVIEW_RIGHT, lParams.rightMargin)
                            .putInt(PREF_PREVIEW_TOP, lParams.topMargin)
                            .putInt(PREF_PREVIEW_BOTTOM, lParams.bottomMargin)
                            .commit();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each margin is start margin plus travel since ACTION_DOWN, not since the
                    // previous move, so rounding errors do not build up.
                    lParams.leftMargin = _dLeft + (X - _dx);
                    lParams.rightMargin = _dRight + (_dx - X);
                    lParams.topMargin = _dTop + (Y - _dy);
                    lParams.bottomMargin = _dBottom + (_dy - Y);
                    view.setLayoutParams(lParams);
                    break;
            }

            // Consuming every event, ACTION_DOWN included, is what keeps the move and up events
            // coming to this listener.
            return true;
        }

    }
    /**
     * Each time VideoCallManager notifies, the current slave is fetched again and this controller
     * attaches itself as its master.
     */
    private final Observer _videoCallManagerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            Ln.d("fc_video", "SCVideoCallController.onCreate() - update video slave...");
            setVideoSlave(getVideoSlave());
        }
    };

    /**
     * Registered in onResume and removed in onStop; on each CaptureSettings change the decorator
     * redraws call statistics and then the setScaleMethod hook runs. Exceptions are printed rather
     * than thrown back into the notifying code.
     */
    private final Observer _callStatObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            try {
                CaptureSettings cs = CaptureSettings.getInstance();

                if (_decorator != null) {
                    _decorator.decorateCallStatistics(SCVideoCallController.this, cs);
                    setScaleMethod();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * Applies saved margins to the view's existing layout params and returns true only if a saved
     * position was found; a null view or no saved position returns false and leaves the view as it
     * is.
     */
    protected boolean onLoadOverlayPosition(View view) {
        boolean loaded = false;
        if (view != null) {
            final SharedPreferences prefs = getContext()
                    .getPreferences(Activity.MODE_PRIVATE);
            final int left = prefs.getInt(PREF_PREVIEW_LEFT, Integer.MIN_VALUE);
            final int right = prefs.getInt(PREF_PREVIEW_RIGHT, Integer.MIN_VALUE);
            final int top = prefs.getInt(PREF_PREVIEW_TOP, Integer.MIN_VALUE);
            final int bottom = prefs.getInt(PREF_PREVIEW_BOTTOM, Integer.MIN_VALUE);
            // Integer.MIN_VALUE is the not-saved sentinel; checking only the left key is enough
            // because the four keys are always written together.
            if (left != Integer.MIN_VALUE) {
                final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                lParams.leftMargin = left;
                lParams.rightMargin = right;
                lParams.topMargin = top;
                lParams.bottomMargin = bottom;
                loaded = true;
            }
        }
        return loaded;
    }



	//====================================================================================
	// Construction / Initialisation
	//====================================================================================
    public SCVideoCallController(final View view, final SCViewDescription description){
        super(view, description);

    }

    @Override
    protected IVideoCallViewHolder onCreateViewHolder(View view, SCViewDescription description) {
        return new SCVideoCallViewHolder(view, description);
    }

    @Override
    protected void onBindViewHolder(IVideoCallViewHolder holder) {
        // Each control is bound by its own protected method, so a subclass can override the
        // binding of one control without touching the others.
        onBindSurfaceVideo(holder);
        onBindButtonHangup(holder);
        onBindButtonFillScreen(holder);
        onBindButtonRotatePreview(holder);
        onBindButtonSpeaker(holder);
        onBindButtonMic(holder);
        onbindButtonToggleCam(holder);
        onBindPreviewOverlay(holder);
    }
    /**
     * The drag listener is attached first, then any saved position is applied to the same overlay
     * view.
     */
    protected void onBindPreviewOverlay(IVideoCallViewHolder holder){
        final View overlay = holder.getItemPreviewOverlay();
        bindTouchListener(overlay, new PreviewTouchListener());
        onLoadOverlayPosition(overlay);
    }
    protected void onBindSurfaceVideo(IVideoCallViewHolder holder){
        final GlSurface surface = holder.getItemSurfaceVideo();
        if(surface != null) {
            bindClickListener(surface, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSurfaceVideoClicked(view);
                }
            });
            // The renderer is given the preview overlay view, and the surface's click sound is
            // turned off; the button bindings below turn it off the same way.
            surface.getRenderer().setPreviewOverlay(holder.getItemPreviewOverlay());
            surface.setSoundEffectsEnabled(false);
        }

    }
    protected void onBindButtonHangup(IVideoCallViewHolder holder){
        bindClickListener(holder.getItemButtonHangup(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonHangupClicked(view);
            }
        });
        if(holder.getItemButtonHangup() != null ) {
            holder.getItemButtonHangup().setSoundEffectsEnabled(false);
        }
    }
    protected void onBindButtonFillScreen(IVideoCallViewHolder holder){
        bindClickListener(holder.getItemButtonFillScreen(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonFillSrceenClicked(view);
            }
        });
        if(holder.getItemButtonFillScreen() != null ) {
            holder.getItemButtonFillScreen().setSoundEffectsEnabled(false);
        }
    }
    protected void onBindButtonRotatePreview(IVideoCallViewHolder holder){
        bindClickListener(holder.getItemButtonRotatePreview(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonRotatePreviewClicked(view);
            }
        });
        if(holder.getItemButtonRotatePreview() != null ) {
            holder.getItemButtonRotatePreview().setSoundEffectsEnabled(false);
        }
    }
    protected void onBindButtonSpeaker(IVideoCallViewHolder holder){
        bindClickListener(holder.getItemButtonSpeaker(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSpeakerClicked(view);
            }
        });
        if(holder.getItemButtonSpeaker() != null ) {
            holder.getItemButtonSpeaker().setSoundEffectsEnabled(false);
        }
    }
    protected void onBindButtonMic(IVideoCallViewHolder holder){
        bindClickListener(holder.getItemButtonMic(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonMicClicked(view);
            }
        });
        if(holder.getItemButtonMic() != null ) {
            holder.getItemButtonMic().setSoundEffectsEnabled(false);
        }
    }
    protected void onbindButtonToggleCam(IVideoCallViewHolder holder){
        bindClickListener(holder.getItemButtonToggleCam(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonToggleCamClicked(view);
            }
        });
        if(holder.getItemButtonToggleCam() != null ) {
            holder.getItemButtonToggleCam().setSoundEffectsEnabled(false);
        }
    }
    /**
     * Called when the current video stream has stopped.
     */
    @Override
    public void onVideoStopped() {
        Ln.d("fc_video", "ViewVideoCall.onVideoStopped()");
        // A null view holder only skips the surface; the slave is still cleared and capture still
        // stopped.
        if(getViewHolder() != null) {
            final GlSurface surface = getViewHolder().getItemSurfaceVideo();

            if (surface != null) {
                surface.onVideoStopped();
            }
        }
        else{
            Ln.w("fc_video", "* * * Warning: SCVideoCallController.onVideoStopped() - view holder is null");
        }
        VideoCallManager.getInstance().clearVideoSlave();
        CameraManager.getInstance().stopCapture();

    }

    /**
     * Starts the video of the current video slave on a background thread.
     */
    @Override
    public void onStartVideo() {
        Ln.d("fc_video", "ViewVideoCall.onStartVideo()");

        // The slave is read at call time and handed to the thread; if it is null the thread
        // returns without starting anything.
        new StartVideoThread(getVideoSlave()).start();
    }


    @Override
    public void onConnectionQuality(final int quality) {
        // Only changed values go on. Example: reports 3, 3, 2 post two decorations; the decorator
        // then runs on the handler's thread with the latest stored value.
        if (quality != _connectionQuality) {
            _connectionQuality = quality;
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onupdateConnectionQuality();
                }
            });


        }
    }

    protected void onupdateConnectionQuality() {
        if (_decorator != null) {
            _decorator.decorateConnectionQuality(this, _connectionQuality);
        }

    }


    @Override
    public void onVideoStreamAdded(long ssrc, Set<Long> videoStreams) {
    }


    @Override
    public void onVideoStreamsRemoved(Set<Long> addedStreams,
                                      Set<Long> removedStreams) {

    }

    @Override
    public void onUpdateVideoSlots(final ArrayList<SCVideoCallRegion> regions) {
        Ln.d("fc_video", "SCvideoCallController.onVideoStreamAdded()");
        // The string builder gathers each region's rect only for the debug log; the slot views are
        // rebuilt in a posted runnable.
        final StringBuilder sb = new StringBuilder();
        for(SCVideoCallRegion region : regions){
            sb.append(String.format(Locale.getDefault(), "[%d, %d, %d, %d]", region.rect.left, region.rect.top, region.rect.right, region.rect.bottom));
            sb.append("\n");

        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                generateVideoContextViews(regions);
            }
        });
        Ln.d("fc_video", " + + + SCvideoCallController.onVideoStreamAdded() - handleslotSizeChanged: \n%s", sb.toString());
    }
    @Override
    public void onVideoPreStop() {
        Ln.d("fc_video", "SCvideoCallController.onVideoPreStop()");
    }

    @Override
    public IVideoSlave getVideoSlave() {
        return VideoCallManager.getInstance().getVideoSlave();
    }

    @Override
    public void setVideoSlave(final IVideoSlave slave) {
        Ln.d("fc_video", "SCVideoCallController.setVideoSlave() - %s", slave);
        // A null slave is ignored. Start animations need enablePreviewAnimation, zero received
        // frames and a non-group slave; in this class the first of these is false.
        if (slave != null) {
            slave.setVideoMaster(this);
            Ln.d("fc_video", "###################################### SCvideoCallController.setVideoSlave() - %d", slave.getReceivedFrameCount());

            boolean enableAnimation = enablePreviewAnimation() && slave.getReceivedFrameCount() == 0 && !slave.isGroup();
            if (getViewHolder().getItemSurfaceVideo() != null) {
                getViewHolder().getItemSurfaceVideo().enableStartAnimations(enableAnimation);
            }
        }
    }

    @Override
    public void startVideo() {
        Ln.d("fc_video", "ViewVideoCall.startVideo()");
        // onStartVideo only starts a thread, so the proximity handler is stopped and the proximity
        // lock released before capture is running.
        onStartVideo();

        C2CallSdk.instance().getProximityHandler().stop();
        WakeLockManager.getInstance().releaseProximityLock();
    }


    @Override
    public boolean onConfigurationChanged(Configuration newConfig) {

        // Recomputes the camera-to-device rotation from the current screen rotation and passes it
        // to the slave; returning true reports the change as handled.
        CameraManager.getInstance().updateCamToDeviceRotation(
                DisplayRotation.getDisplayRotation(DeviceInfo.getScreenRotation(getContext())));
        IVideoSlave slave = getVideoSlave();

        if (slave != null) {
            slave.setRotation(CameraManager.getInstance().getCamToDeviceRotation());
        }

        return true;
    }

    /**
     * The current visibility of the controls container decides the new state; without that
     * container nothing changes.
     */
    public void toggleOverlays() {
        final View controls = getViewHolder().getItemContainerControls();

        if (controls != null) {
            showControls(controls.getVisibility() != View.VISIBLE);
        }

    }

    /**
     * Controls, the rotate-preview button and the info area follow bShow, while the slot container
     * does the opposite, so slot overlays show only while the controls are hidden.
     */
    public void showControls(boolean bShow) {
        if(getViewHolder() != null) {
            final View controls = getViewHolder().getItemContainerControls();
            final RelativeLayout slots = getViewHolder().getItemContainerSlots();
            final View info = getViewHolder().getItemContainerInfo();

            if (controls != null) {
                setVisibility(controls, bShow);
                setVisibility(getViewHolder().getItemButtonRotatePreview(), bShow);

                if(slots != null){
                    setVisibility(slots, !bShow);
                }
                if(info != null){
                    setVisibility(info, bShow);

                }
            }
        }
    }

    /**
     * Rebuilds the slot overlays: it removes every child, then adds one view per region.
     * _currentVideoSlots is replaced only after the loop, so isNewVideoSlot compares each region
     * with the previous set; null regions or a missing container keep the old views and list.
     */
    private void generateVideoContextViews(final ArrayList<SCVideoCallRegion> regions) {
        final RelativeLayout slots = getViewHolder().getItemContainerSlots();
        if (regions != null && slots != null) {
            slots.removeAllViews();
            for (SCVideoCallRegion region : regions) {
                addVideoContextView(region);
            }
            _currentVideoSlots = regions;
        }
    }

    /**
     * The slot layout is inflated without a parent and then added to the RelativeLayout, so its
     * params are the container's default RelativeLayout params, which are then sized and placed
     * from the rect. Example: rect (10, 20, 330, 260) gives a 320x240 view at leftMargin 10,
     * topMargin 20.
     */
    private void addVideoContextView(final SCVideoCallRegion region) {
        final RelativeLayout slots = getViewHolder().getItemContainerSlots();
        if (region != null && region.rect != null && slots != null) {
            final ViewVideoCallSlotContext slotContext = (ViewVideoCallSlotContext) LayoutInflater.from(getContext())
                    .inflate(R.layout.sc_videocall_slot_context, null);
            slots.addView(slotContext);
            final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) slotContext.getLayoutParams();
            lParams.width = region.rect.width();
            lParams.height = region.rect.height();
            lParams.leftMargin = region.rect.left;
            lParams.topMargin = region.rect.top;
            slotContext.setLayoutParams(lParams);
            slotContext.requestLayout();
            slotContext.setData(region, isNewVideoSlot(region));
        }
        else {
            Ln.w("fc_video", "addVideoContextView() - invalid data: %s / %s", region, slots);
        }
    }

    /**
     * A slot is new if none of the current slots shows the same ssrc.
     */
    private boolean isNewVideoSlot(final SCVideoCallRegion region) {
        // A region without info is never treated as new; when no slots have been built yet, every
        // region with info is new.
        if (region == null || region.info == null) {
            return false;
        }
        if (_currentVideoSlots == null) {
            return true;
        }
        for (SCVideoCallRegion slot : _currentVideoSlots) {
            if (slot != null && slot.info != null && slot.info.ssrc == region.info.ssrc) {
                return false;
            }
        }
        return true;
    }




	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
        // The base onCreate runs first, then the screen is kept on with an indefinite full wake
        // lock, the keyguard is disabled if locked, and the volume keys are routed to the
        // voice-call stream.
        super.onCreate(activity, dispatcher);

        final WindowManager wm = (WindowManager) activity.getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        WakeLockManager.getInstance().releaseProximityLock();
        WakeLockManager.getInstance().acquireFullWakeLockIndefinitely();

        KeyguardUtils.disableKeyguardIfLocked(activity);
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        final CallStateNotifier notifier = CallStateNotifier.getInstance();
        // The audio observer, the video-manager observer and the event subscription added here are
        // all removed in onDestroy.
        notifier.addObserver(_audioObserver);

        try {
            WakeLockManager.getInstance().releaseProximityLock();

        } catch (Exception e) {
            e.printStackTrace();
        }

        VideoCallManager.getInstance().addObserver(_videoCallManagerObserver);
        // Subscribing is what lets onEvent receive call events.
        SCCoreFacade.instance().subscribe(this);

        Ln.d("fc_video", "SCvideoCallController.onCreate() - done.");


    }

	@Override
	public void onDestroy() {
		Ln.d("fc_video", "onDestroy()");
        // Event delivery is stopped before the surface is told that the activity is destroyed and
        // before the observers are removed.
        SCCoreFacade.instance().unsubscribe(this);
        final GlSurface surfaceVideo = getViewHolder().getItemSurfaceVideo();
        if (surfaceVideo != null) {
            surfaceVideo.onActivityDestroyed();
        }
        VideoCallManager.getInstance().deleteObserver(_videoCallManagerObserver);

		final CallStateNotifier notifier = CallStateNotifier.getInstance();

		notifier.deleteObserver(_audioObserver);

		MemoryUtils.releaseMemory();
		super.onDestroy();

	}



    @Override
    public void onStart() {
        super.onStart();
        // Removing the stats observer here and adding it in onResume means the observer is active
        // only between onResume and onStop.
        CaptureSettings.getInstance().deleteObserver(_callStatObserver);
        Ln.d("fc_video", "onStart()");
    }

	@Override
	public void onResume() {
        Ln.d("fc_video", "onResume()");
		super.onResume();

        try {
            // Pairs with onStop: the stats observer is added and the slave set to PlayAndCapture
            // here, then removed and set to Pause there.
            CaptureSettings.getInstance().addObserver(_callStatObserver);
            final GlSurface surfaceVideo = getViewHolder().getItemSurfaceVideo();

            if (surfaceVideo != null) {
                surfaceVideo.onResume();
            }

            final IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();

            if(slave != null){
                slave.setVideoState(IVideoSlave.State.PlayAndCapture);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the warning is shown even when resuming the surface or the
        // slave fails.
        handleHandsFreeNotSupported();
    }
    /**
     * Delivered on the main thread; any termination status finishes the activity, and a null
     * status is ignored.
     */
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(final SCCallEvent evt){
        Ln.d("fc_video", "SCVideoCallController.onEvent() - evt: %s, context: %s", evt, getContext());
        if(evt.getStatus() != null && evt.getStatus().isTerminationStatus()){
            Activity a = getContext();
            if(a != null){
                a.finish();
            }
        }
    }

    private void handleHandsFreeNotSupported(){
        // Only below API level 9 (GINGERBREAD) is the native-audio warning toast shown, centred on
        // screen.
        if(DeviceInfo.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            Toast toast = Toast.makeText(getContext(), R.string.sc_msg_call_native_audio_unsupported, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
	public void onPause() {
		super.onPause();

        // Pauses the GL surface to pair with the onResume call in onResume.
        final GlSurface surfaceVideo = getViewHolder().getItemSurfaceVideo();
		if(surfaceVideo != null) {
			surfaceVideo.onPause();
		}

	}

	@Override
	public void onStop() {
		Ln.d("fc_video", "SCVideoCallController.onStop()");
        try {
            // The slave is paused and the stats observer removed inside the try, so a failure
            // there still lets super.onStop run.
            final IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
            if (slave != null) {
                slave.setVideoState(IVideoSlave.State.Pause);
            }
            CaptureSettings.getInstance().deleteObserver(_callStatObserver);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();

	}

    protected void setScaleMethod(){
    }

	/**
	 * Back only toggles the overlays; returning true consumes the press.
	 */
	@Override
	public boolean onBackPressed() {
        toggleOverlays();
		return true;
	}


    /**
     * Background start of capture for one slave captured at construction; the view holder and
     * surface are checked before any work is done.
     */
    private class StartVideoThread extends Thread {
        final private IVideoSlave _videoSlave;

        public StartVideoThread(final IVideoSlave slave) {
            _videoSlave = slave;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            final IVideoCallViewHolder viewHolder = getViewHolder();
            if(viewHolder == null){
                return;
            }
            try {
                final GlSurface surfaceVideo = viewHolder.getItemSurfaceVideo();
                // Holds the controller's monitor, the same one onButtonToggleCamClicked's thread
                // takes, while the surface is wired and capture starts.
                synchronized (SCVideoCallController.this) {
                    if (surfaceVideo == null || _videoSlave == null) {
                        return;
                    }
                    boolean enableAnimation = enablePreviewAnimation() && _videoSlave.getReceivedFrameCount() == 0;
                    surfaceVideo.enableStartAnimations(enableAnimation);
                    surfaceVideo.setFrameProvider(_videoSlave.getFrameProvider());

                    // The default resolution index for a non-group call selects an entry from the
                    // camera's supported list; any exception, an out-of-range index included, is
                    // caught and printed below.
                    final int idx = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), false);
                    SCResolutionList resolutions = CameraManager.getInstance().getSupportedResolutions(_camId);
                    Ln.d("fc_video", "SCVideoCallController.StartVideoThread() - idx: %d, reolutions: %s", idx, resolutions);

                    final SCResolution resolution = resolutions.get(idx);

                    CameraManager.getInstance().startCaptureWithSize(_videoSlave, _camId, resolution.width, resolution.height, 15);

                    // Rotation is computed and pushed to the slave after capture has started, as
                    // onConfigurationChanged does.
                    final int deviceRot = DisplayRotation.getDisplayRotation(DeviceInfo.getScreenRotation(getContext()));
                    CameraManager.getInstance().updateCamToDeviceRotation(deviceRot);
                    _videoSlave.setRotation(CameraManager.getInstance().getCamToDeviceRotation());

                    // The maximum face count is read only for the debug log.
                    final int maxFaceCount = CameraManager.getInstance().getMaxFaceCount();
                    Ln.d("fc_video", "## ## ## FaceDetection - max faces: %d", maxFaceCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

	/**
	 * Reacts to audio-quality notifications from CallStateNotifier: a value of 0 posts a toast,
	 * turns the speakerphone off and redraws the button states on the handler's thread.
	 */
	private class AudioQualityObserver implements Observer {

		@Override
		public void update(Observable observable, final Object data) {

			final Integer audioquality = (Integer) data;

			// The null check comes before the comparison, so a null value is not unboxed.
			if (audioquality != null && audioquality == 0) {
                getHandler().post(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getContext(),
								R.string.sc_msg_call_bad_audio, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 0, 0);

						toast.show();
                        AudioUtils.setSpeakerphoneOn(SCVideoCallController.this.getContext(), false);

						if (_decorator != null) {
                            _decorator.decorateButtonStates(SCVideoCallController.this);
						}
					}
				});

			}

		}

	}

    @Override
    public void onButtonHideClicked(View v) {
    }

    @Override
    public void onSurfaceVideoClicked(View v) {
        // Tapping the video surface shows or hides the controls, the same toggle as the back key.
        Ln.d("fc_video", "SCvideoCallController.onSurfaceVideoClicked");
        toggleOverlays();
    }



    @Override
    public void onButtonFillSrceenClicked(View v) {
        // Fill-screen is a toggle held by the renderer; each click flips it.
        if(getViewHolder().getItemSurfaceVideo() != null){
            getViewHolder().getItemSurfaceVideo().getRenderer().toggleFillScreen();
        }
    }

    @Override
    public void resetFixedPosition() {
    }

    @Override
    public void onButtonHangupClicked(View v) {
        // Teardown runs on a new thread: native RTP is stopped if a SIP handler exists, then the
        // service hangs up and an analytics event is logged. The activity is finished at once,
        // without waiting for that thread.
        Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - context: %s", getContext());
        (new Thread(){

            @Override
            public void run() {
                try {
                    final AndroidSipHandler sipHandler = (AndroidSipHandler)SipMediator.getSipHandler();
                    Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - sipHandler: %s", sipHandler);
                    if(sipHandler != null){
                        Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - stopping native session...");
                        sipHandler.stopNativeRtp();
                        Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - stopping native session... - done.");

                    }
                    C2CallServiceMediator.getInstance().hangup();
                    Flurry.onEvent(FlurryEventType.VideoCallHangupClicked);

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

        }).start();

        getContext().finish();

    }

    @Override
    public synchronized void onButtonToggleCamClicked(View v) {
        Ln.d("fc_video", "ViewVideoCall.onButtonToggleCamClicked()");
        // A click before the switch thread has started is dropped instead of queued; one during
        // the switch waits for this monitor until the switch has ended, then switches again.
        if (_camSwitchLock.isTrue()) {
            Ln.w("fc_video", "ViewVideoCall.onButtonToggleCamClicked() - switching cam is already in progress -> ignore");
            return;
        }
        _camSwitchLock.setValue(true);

        final int currentCam = CameraManager.getInstance().getCurrentCameraId();
        final int nCams = CameraManager.getInstance().getCameraCount();
        // Picks the next camera with wrap-around. Example: with 2 cameras and current id 1, idx is
        // (1 + 1) % 2 = 0.
        final int idx = (currentCam + 1) % nCams;
        (new Thread() {

            @Override
            public void run() {
                // The switch holds this controller's monitor, as StartVideoThread does, so it never
                // interleaves with the start of capture.
                synchronized (SCVideoCallController.this) {
                    try {
                        // A group call passes true, so it may get a different default resolution
                        // index than a one-to-one call.
                        boolean isGroup = getVideoSlave() != null && getVideoSlave().isGroup();
                        final int resolutionIdx = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), isGroup);
                        CameraManager.getInstance().switchCam(getContext(), idx, resolutionIdx);
                        // After the switch, the slave gets the new camera's rotation so its video
                        // is oriented correctly.
                        getVideoSlave().setRotation(CameraManager.getInstance().getCamToDeviceRotation());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        _camSwitchLock.setValue(false);
                    }
                }

            }
        }).start();
    }
    @Override
    public void onButtonMicClicked(View v) {
        // Mic state comes from Capture's global silence flag; both that flag and the media
        // facade's mute-play-file flag are set to the opposite of the old state.
        final boolean bIsMute = Capture.isGlobalSilence();
        Capture.setGlobalSilence(!bIsMute);
        SCMediaFacade.instance().setMutePlayFile(!bIsMute);

        if (_decorator != null) {
            _decorator.decorateButtonStates(this);
        }

        // The toast names the new state: if the mic was live, muting it shows the mic-off message.
        int id = !bIsMute ? R.string.sc_msg_call_mic_off : R.string.sc_msg_call_mic_on;
        ToastExtra.showToast(getContext(), id, Toast.LENGTH_SHORT, Gravity.CENTER);
    }




    @Override
    public void onButtonSpeakerClicked(View v) {
        // toggleSpeakerphone returns the new speaker state, which picks the toast after the
        // buttons are redrawn.
        final boolean bIsEnabled = AudioUtils.toggleSpeakerphone(getContext());
        if (_decorator != null) {
            _decorator.decorateButtonStates(this);
        }

        int id = bIsEnabled ? R.string.sc_msg_call_speaker_on : R.string.sc_msg_call_speaker_off;
        ToastExtra.showToast(getContext(), id, Toast.LENGTH_SHORT, Gravity.CENTER);

    }

    @Override
    public void onButtonRotatePreviewClicked(View v) {
        Ln.d("fc_tmp", "SCVideoCallController.onButtonRotateClicked()");
        // The camera is rotated clockwise first, then the slave gets the updated rotation; the
        // analytics event is logged only when a slave exists.
        CameraManager.getInstance().rotateClockwise(getContext());
        IVideoSlave slave = getVideoSlave();

        if (slave != null) {
            Flurry.onEvent(FlurryEventType.VideoCallRotateCamClicked);
            slave.setRotation(CameraManager.getInstance().getCamToDeviceRotation());
        }
    }

}
