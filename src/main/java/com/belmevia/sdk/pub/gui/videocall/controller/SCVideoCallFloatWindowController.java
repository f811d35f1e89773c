/*
 * Drives a floating video-call window whose size and position are set through the WindowManager
 * with updateViewLayout. It wires the view holder's buttons and video surface to handlers for
 * hangup, speaker, mic, camera switch, preview rotation, fill-screen and hide, and lets the user
 * drag both the window and the local preview overlay. Lifecycle callbacks add and remove observers
 * on the video call manager, call state notifier and capture settings, and move the video slave
 * between play and pause. Starting video runs on a worker thread that hands the slave's frame
 * provider to the GL surface and starts camera capture. Window size comes from a third of the
 * screen size and the incoming video aspect ratio, and drag offsets are kept separately for
 * portrait and landscape.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.belmevia.sdk.lib.contact2.RotationUtils;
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

public class SCVideoCallFloatWindowController extends SCBaseController<IVideoCallViewHolder>
		implements SensorEventListener, IVideoCallController, IVideoMaster {

	/**
	 * Camera index used by StartVideoThread both to look up supported resolutions and to start
	 * capture.
	 */
	private final int				_camId					= 1;

	/**
	 * When true the window spans MATCH_PARENT in both directions and the surface touch listener
	 * stops moving the window; flipped by the fill-screen button.
	 */
	private boolean _fillScreen;
	/**
	 * Held while a camera switch thread runs so repeated taps on the toggle-cam button are
	 * ignored; set before the thread starts and cleared in its finally block.
	 */
	private final SimpleLock				_camSwitchLock			= new SimpleLock(false);

	/**
	 * Last reported quality; repeats of the same value are dropped before anything is posted.
	 * Starting at -1 means the first report triggers an update unless it is -1 itself.
	 */
	private int _connectionQuality = -1;

	private final IVideoCallDecorator _decorator = new SCVideoCallDecorator();

	/**
	 * Regions from the previous generateVideoContextViews call, used by isNewVideoSlot to tell new
	 * streams from ones already shown.
	 */
	private ArrayList<SCVideoCallRegion> _currentVideoSlots;
	private boolean _enableFaceDetection = false;

	/**
	 * Drags the floating window. On ACTION_DOWN it records, once per orientation, a fix offset
	 * equal to the view's screen origin (raw touch minus in-view touch) minus the current layout
	 * x/y; moves then set x to raw minus in-view start minus that offset. Example: raw X 500,
	 * in-view X 40, params.x 0 gives fix 460; moving to raw 560 gives x = 520 - 460 = 60, so the
	 * window follows the finger by 60 px.
	 */
	private class OnVideoSurfaceTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean ret = false;

			// In fill-screen mode the window is not dragged.
			if (_fillScreen) {
				ret = false;
			} else {
				_x = event.getRawX();
				_y = event.getRawY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						_startX = event.getX();
						_startY = event.getY();

						// The offset is taken only on the first touch in each orientation until
						// resetFixedPosition clears the flags.
						if (_portrait && !_portraitFixed) {
							_portraitFixX = (int) (_x - _startX) - _windowManagerLayoutParams.x;
							_portraitFixY = (int) (_y - _startY) - _windowManagerLayoutParams.y;
							_portraitFixed = true;
						}
						if (!_portrait && !_landscapeFixed) {
							_landscapeFixX = (int) (_x - _startX) - _windowManagerLayoutParams.x;
							_landscapeFixY = (int) (_y - _startY) - _windowManagerLayoutParams.y;
							_landscapeFixed = true;
						}
						break;
					// Applies the final position, then zeroes the in-view start so a stale value
					// cannot leak into the next gesture.
					case MotionEvent.ACTION_UP:
						updateViewPosition();
						_startX = 0;
						_startY = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						updateViewPosition();
						break;
				}
				// Returning false leaves the event unconsumed, so the click and long-click
				// listeners bound to the same surface still fire.
				ret = false;
			}

			return ret;
		}

	}

	/**
	 * On every video call manager notification the current slave is fetched again and this
	 * controller is attached to it as master.
	 */
	private final Observer _videoCallManagerObserver = new Observer() {

		@Override
		public void update(Observable arg0, Object arg1) {
			Ln.d("fc_video", "SCVideoCallController.onCreate() - update video slave...");
			setVideoSlave(getVideoSlave());
		}
	};

	/**
	 * Time of the last handled accelerometer event, for the two-second throttle in
	 * onSensorChanged.
	 */
	private long _lastSensorEvent = 0L;

	/**
	 * Adapter that forwards camera face callbacks to the overridable onFaceDetection.
	 */
	private class FaceDetectionListener implements Camera.FaceDetectionListener {

		@Override
		public void onFaceDetection(Camera.Face[] faces, Camera camera) {
			SCVideoCallFloatWindowController.this.onFaceDetection(faces, camera);
		}

	}

	/**
	 * Takes Object[] and casts back; the log is guarded because Camera.Face exists only from
	 * ICE_CREAM_SANDWICH on.
	 */
	protected void onFaceDetection(Object[] faces, Camera camera) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Ln.d("fc_video", "## ## ## FaceDetectionListener.onFaceDetection() - faces: %d", ((Camera.Face[]) faces).length);
		}
	}

	/**
	 * On each capture-settings change the decorator redraws call statistics and then the
	 * setScaleMethod hook runs; exceptions are printed and swallowed so they do not propagate into
	 * the notifying Observable.
	 */
	private final Observer _callStatObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			try {

				CaptureSettings statistics = CaptureSettings.getInstance();
				if(_decorator != null) {
					_decorator.decorateCallStatistics(SCVideoCallFloatWindowController.this, statistics);
					setScaleMethod();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private WindowManager					_windowManager;
	private Sensor							_accelerometer;
	private SensorManager					_sensorManager;
	private FrameLayout						_framelayout;
	/**
	 * Layout params obtained from C2CallSdk in onBindViewHolder; they are changed in place and
	 * pushed with updateViewLayout by resize, drag and reset.
	 */
	private WindowManager.LayoutParams		_windowManagerLayoutParams;
	/**
	 * Guards calculateLength so _actualLength is computed only once.
	 */
	private boolean							_isCalculated;
	/**
	 * Side length scaled by the incoming video aspect ratio, used for the long side of the window.
	 */
	private int								_actualLength;
	private int								_width;
	private int								_height;
	/**
	 * Set by getWindowWidth and getWindowHeight outside group calls, and read by the drag listener
	 * to choose which fix offsets to use.
	 */
	private boolean							_portrait;
	/**
	 * Touch position inside the view at ACTION_DOWN, reset to zero on ACTION_UP.
	 */
	private float							_startX;
	private float							_startY;
	/**
	 * Latest raw screen coordinates of the dragging finger.
	 */
	private float							_x;
	private float							_y;
	/**
	 * Set once an offset for landscape has been recorded; cleared by resetFixedPosition.
	 */
	private boolean							_landscapeFixed;

	private boolean							_portraitFixed;
	/**
	 * Offset between the view's screen origin and the layout x/y in portrait, subtracted from
	 * every drag position.
	 */
	private int								_portraitFixX					= 0;
	private int								_portraitFixY					= 0;

	private int								_landscapeFixX					= 0;
	private int								_landscapeFixY					= 0;
	/**
	 * Preference keys for the four preview overlay margins, written together on ACTION_UP and read
	 * back in loadOverlayPosition.
	 */
	private static final String PREF_PREVIEW_BOTTOM = "pref_preview_bottom";
	private static final String PREF_PREVIEW_TOP = "pref_preview_top";
	private static final String PREF_PREVIEW_RIGHT = "pref_preview_right";
	private static final String PREF_PREVIEW_LEFT = "pref_preview_left";

	public SCVideoCallFloatWindowController(View root, SCViewDescription viewDesc) {
		super(root, viewDesc);

	}

	/**
	 * Face detection stays off below ICE_CREAM_SANDWICH whatever is passed.
	 */
	public void enableFaceDetection(boolean enable) {
		_enableFaceDetection = (enable && (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH));
	}

	@Override
	public boolean enablePreviewAnimation() {
		return true;
	}

	public boolean isFaceDetectionEnabled() {
		return _enableFaceDetection;
	}

	/**
	 * Restores saved preview margins. Integer.MIN_VALUE marks a missing key, and only left is
	 * checked because all four are stored together. Returns true only when margins were applied;
	 * the overlay must carry RelativeLayout.LayoutParams.
	 */
	private boolean loadOverlayPosition(View overlay) {
		boolean ret = false;
		if (overlay != null) {
			SharedPreferences prefs = getContext().getPreferences(Context.MODE_PRIVATE);
			int left = prefs.getInt(PREF_PREVIEW_LEFT, Integer.MIN_VALUE);
			int right = prefs.getInt(PREF_PREVIEW_RIGHT, Integer.MIN_VALUE);
			int top = prefs.getInt(PREF_PREVIEW_TOP, Integer.MIN_VALUE);
			int bottom = prefs.getInt(PREF_PREVIEW_BOTTOM, Integer.MIN_VALUE);

			if (left != Integer.MIN_VALUE) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
				params.leftMargin = left;
				params.rightMargin = right;
				params.topMargin = top;
				params.bottomMargin = bottom;

				ret = true;
			}

		}

		return ret;
	}

	@Override
	public void onSurfaceVideoClicked(View view) {
		Ln.d("fc_video", "SCvideoCallController.onSurfaceVideoClicked");
		toggleOverlays();
	}

	/**
	 * Hangup runs on a new thread: native RTP is stopped first, then the service hangs up, the
	 * analytics event is logged and the float view is closed. An exception is printed and skips
	 * the remaining steps.
	 */
	@Override
	public void onButtonHangupClicked(View view) {
		Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked()");


		new Thread() {
			public void run() {
				try {
					AndroidSipHandler handler = (AndroidSipHandler) SipMediator.getSipHandler();
					Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - sipHandler: %s", handler);
					if (handler != null) {
						Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - stopping native session...");
						handler.stopNativeRtp();
						Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - stopping native session... - done.");

					}

					C2CallServiceMediator.getInstance().hangup();

					Flurry.onEvent(FlurryEventType.VideoCallHangupClicked);
					C2CallSdk.startControl().closeVideoCallFloatView();

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Flips the mode, then updates the icon and the window size so both match the new state.
	 */
	@Override
	public void onButtonFillSrceenClicked(View v) {

		if (_fillScreen) {

			_fillScreen = false;

		} else {

			_fillScreen = true;

		}
		updateFillScreenButtonState();

		updateViewLayout();

	}

	private void updateFillScreenButtonState() {
		int resId = _fillScreen ? R.drawable.sc_av_return_from_full_screen : R.drawable.sc_av_full_screen;

		ImageButton button = (ImageButton) getViewHolder().getItemButtonFillScreen();
		button.setImageResource(resId);
	}

	/**
	 * Full screen uses MATCH_PARENT; otherwise the width and height are recomputed from
	 * orientation and video ratio before the layout is pushed.
	 */
	private void updateViewLayout() {
		if (_fillScreen) {
			_windowManagerLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			_windowManagerLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			_windowManagerLayoutParams.width = getWindowWidth();
			_windowManagerLayoutParams.height = getWindowHeight();
		}

		_windowManager.updateViewLayout(getView(), _windowManagerLayoutParams);
	}

	/**
	 * Rotates the camera clockwise, then sends the new camera-to-device rotation to the slave;
	 * with no slave only the camera rotates and no analytics event is sent.
	 */
	@Override
	public void onButtonRotatePreviewClicked(View v) {
		Ln.d("fc_tmp", "SCVideoCallController.onButtonRotateClicked()");
		CameraManager.getInstance().rotateClockwise(getContext());
		IVideoSlave slave = getVideoSlave();
		if(slave != null) {
			Flurry.onEvent(FlurryEventType.VideoCallRotateCamClicked);
			slave.setRotation(CameraManager.getInstance().getCamToDeviceRotation());
		}
	}

	@Override
	public void onButtonSpeakerClicked(View view) {

		// toggleSpeakerphone returns the new state, which picks the toast text after the decorator
		// refreshes the buttons.
		boolean isOn = AudioUtils.toggleSpeakerphone(getContext());
		if(_decorator != null)
			_decorator.decorateButtonStates(SCVideoCallFloatWindowController.this);

		int msgId = isOn ? R.string.sc_msg_call_speaker_on : R.string.sc_msg_call_speaker_off;
		ToastExtra.showToast(getContext(), msgId, Toast.LENGTH_SHORT, Gravity.CENTER);

	}

	@Override
	public void onButtonMicClicked(View view) {

		// Reads silence before flipping it: if it was silent the mic is now on, so the on message
		// is shown. The play-file mute follows the new silence value.
		boolean isGlobalSilence = Capture.isGlobalSilence();
		Capture.setGlobalSilence(!isGlobalSilence);

		SCMediaFacade.instance().setMutePlayFile(!isGlobalSilence);

		if(_decorator != null)
			_decorator.decorateButtonStates(SCVideoCallFloatWindowController.this);

		int msgId = isGlobalSilence ? R.string.sc_msg_call_mic_on : R.string.sc_msg_call_mic_off;
		ToastExtra.showToast(getContext(), msgId, Toast.LENGTH_SHORT, Gravity.CENTER);

	}

	/**
	 * The next camera index wraps around; with 2 cameras and current id 1 it is (1 + 1) % 2 = 0.
	 * The switch itself runs on a worker thread so the UI is not blocked.
	 */
	@Override
	public synchronized void onButtonToggleCamClicked(View view) {
		Ln.d("fc_video", "ViewVideoCall.onButtonToggleCamClicked()");
		if (_camSwitchLock.isTrue()) {
			Ln.w("fc_video", "ViewVideoCall.onButtonToggleCamClicked() - switching cam is already in progress -> ignore");
		} else {
			_camSwitchLock.setValue(true);
			final int idx = (CameraManager.getInstance().getCurrentCameraId() + 1) % CameraManager.getInstance().getCameraCount();
			Thread t = new Thread() {
				public void run() {
					try {
						// A group call changes which default resolution index is used for the new
						// camera.
						boolean isGroup = getVideoSlave() != null && getVideoSlave().isGroup();

						int resolutionIdx = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), isGroup);
						CameraManager.getInstance().switchCam(getContext(), idx, resolutionIdx);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The lock is released even if the switch throws, so later taps are
						// accepted again.
						_camSwitchLock.setValue(false);
					}

				}

			};
			t.start();
		}

	}

	@Override
	public void onButtonHideClicked(View view) {
		onToggleHideClicked(view);
	}

	/**
	 * Starts video on its worker thread, then stops the proximity handler and releases the
	 * proximity wake lock.
	 */
	@Override
	public void startVideo() {
		Ln.d("fc_video", "ViewVideoCall.startVideo()");
		onStartVideo();

		C2CallSdk.instance().getProximityHandler().stop();
		WakeLockManager.getInstance().releaseProximityLock();

	}

	@Override
	protected IVideoCallViewHolder onCreateViewHolder(View rootView, SCViewDescription viewDesc) {
		Ln.d("fc_test", "onCreateViewHolder() !!!!!");
		return new SCVideoCallViewHolder(rootView, viewDesc);
	}

	/**
	 * Uses the application context's WindowManager and the shared layout params from C2CallSdk,
	 * sets an initial size of a third of DeviceInfo.getScreenSize per side, binds every control,
	 * and keeps the frame layout used by the hide toggle.
	 */
	@Override
	protected void onBindViewHolder(IVideoCallViewHolder itemViews) {

		_windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		_windowManagerLayoutParams = C2CallSdk.instance().getLayoutParams();

		_width = DeviceInfo.getScreenSize(getContext()) / 3;
		_height = DeviceInfo.getScreenSize(getContext()) / 3;

		onBindSurfaceVideo(itemViews);
		onBindButtonHangup(itemViews);
		onBindButtonFillScreen(itemViews);
		onBindButtonRotatePreview(itemViews);
		onBindButtonSpeaker(itemViews);
		onBindButtonMic(itemViews);
		onBindButtonToggleCam(itemViews);
		onBindButtonHide(itemViews);
		onBindPreviewOverlay(itemViews);

		_framelayout = (FrameLayout) itemViews.getItemFrameLayout();

	}

	/**
	 * Attaches the margin-drag listener and then restores the last saved overlay margins.
	 */
	private void onBindPreviewOverlay(IVideoCallViewHolder viewHolder) {
		View overlay = viewHolder.getItemPreviewOverlay();
		bindTouchListener(overlay, new PreviewTouchListener());
		loadOverlayPosition(overlay);
	}

	/**
	 * The surface gets three listeners: touch to drag the window, click to toggle overlays, and
	 * long click. It also hands the preview overlay to its renderer.
	 */
	private void onBindSurfaceVideo(IVideoCallViewHolder viewHolder) {
		GlSurface surfaceVideo = viewHolder.getItemSurfaceVideo();
		if(surfaceVideo != null) {
			bindTouchListener(surfaceVideo, new OnVideoSurfaceTouchListener());
			bindClickListener(surfaceVideo, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSurfaceVideoClicked(v);
				}
			});
			bindLongClickListener(surfaceVideo, new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Long click toggles only while the info container is shown, so it can only
					// hide overlays; returning true consumes it so a click does not also fire.
					if (getViewHolder().getItemContainerInfo().isShown()) {
						onSurfaceVideoClicked(v);
					}
					return true;
				}
			});

			surfaceVideo.getRenderer().setPreviewOverlay(viewHolder.getItemPreviewOverlay());
			surfaceVideo.setSoundEffectsEnabled(false);
		}
	}

	private void onBindButtonHangup(IVideoCallViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonHangup(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonHangupClicked(v);
			}
		});
		if(viewHolder.getItemButtonHangup() != null) {
			viewHolder.getItemButtonHangup().setSoundEffectsEnabled(false);
		}
	}

	private void onBindButtonFillScreen(IVideoCallViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonFillScreen(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonFillSrceenClicked(v);
			}
		});
		if(viewHolder.getItemButtonFillScreen() != null) {
			viewHolder.getItemButtonFillScreen().setSoundEffectsEnabled(false);
		}
	}

	private void onBindButtonRotatePreview(IVideoCallViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonRotatePreview(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonRotatePreviewClicked(v);
			}
		});
		if(viewHolder.getItemButtonRotatePreview() != null) {
			viewHolder.getItemButtonRotatePreview().setSoundEffectsEnabled(false);
		}
	}

	private void onBindButtonSpeaker(IVideoCallViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonSpeaker(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonSpeakerClicked(v);

			}
		});
		if(viewHolder.getItemButtonSpeaker() != null) {
			viewHolder.getItemButtonSpeaker().setSoundEffectsEnabled(false);
		}
	}

	private void onBindButtonMic(IVideoCallViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonMic(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonMicClicked(v);

			}
		});
		if(viewHolder.getItemButtonMic() != null) {
			viewHolder.getItemButtonMic().setSoundEffectsEnabled(false);
		}
	}

	private void onBindButtonToggleCam(IVideoCallViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonToggleCam(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonToggleCamClicked(v);

			}
		});
		if(viewHolder.getItemButtonToggleCam() != null) {
			viewHolder.getItemButtonToggleCam().setSoundEffectsEnabled(false);
		}
	}

	private void onBindButtonHide(IVideoCallViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonHide(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonHideClicked(v);

			}
		});
		// The hide button is made visible instead of having its click sound turned off.
		if(viewHolder.getItemButtonHide() != null) {
			viewHolder.getItemButtonHide().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the surface, drops the slave from the video call manager, then stops camera capture.
	 */
	@Override
	public void onVideoStopped() {
		Ln.d("fc_video", "ViewVideoCall.onVideoStopped()");
		GlSurface surfaceVideo = getViewHolder().getItemSurfaceVideo();
		if(surfaceVideo != null) {
			surfaceVideo.onVideoStopped();
		}
		VideoCallManager.getInstance().clearVideoSlave();
		CameraManager.getInstance().stopCapture();
	}

	@Override
	public void onStartVideo() {
		Ln.d("fc_video", "ViewVideoCall.onStartVideo()");
		new StartVideoThread(getVideoSlave()).start();
	}

	/**
	 * Only a changed value is stored and redrawn, posted through getHandler() so decoration runs
	 * there.
	 */
	@Override
	public void onConnectionQuality(int connectionQuality) {
		if(connectionQuality != _connectionQuality) {
			_connectionQuality = connectionQuality;
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					onupdateConnectionQuality();
				}
			});
		}

	}

	@Override
	public void onVideoStreamAdded(long videoId, Set<Long> videoIds) {
		Ln.d("fc_video", "SCvideoCallController.onVideoStreamAdded() - %d", videoId);
	}

	@Override
	public void onVideoStreamsRemoved(Set<Long> removedVideoIds, Set<Long> currentVideoIds) {

	}

	/**
	 * Builds a text list of region rectangles for the log and posts the slot rebuild through
	 * getHandler().
	 */
	@Override
	public void onUpdateVideoSlots(final ArrayList<SCVideoCallRegion> regions) {
		Ln.d("fc_video", "SCvideoCallController.onVideoStreamAdded()");
		StringBuilder sb = new StringBuilder();
		for(SCVideoCallRegion r : regions) {
			sb.append(String.format(Locale.getDefault(), "[%d, %d, %d, %d]", r.rect.left, r.rect.top, r.rect.right, r.rect.bottom));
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

	/**
	 * Attaches this controller as master. Start animations are enabled only when allowed, no frame
	 * has been received yet and the call is not a group; e.g. a one-to-one slave with 0 frames
	 * gets them.
	 */
	@Override
	public void setVideoSlave(IVideoSlave slave) {
		Ln.d("fc_video", "SCVideoCallController.setVideoSlave() - %s", slave);
		if(slave != null) {
			slave.setVideoMaster(this);

			Ln.d("fc_video", "###################################### SCvideoCallController.setVideoSlave() - %d", slave.getReceivedFrameCount());
			boolean enablePreviewAnimation = enablePreviewAnimation() && slave.getReceivedFrameCount() == 0 && !slave.isGroup();
			if(getViewHolder().getItemSurfaceVideo() != null) {
				getViewHolder().getItemSurfaceVideo().enableStartAnimations(enablePreviewAnimation);
			}
		}
	}

	/**
	 * Recomputes the camera-to-device rotation from the screen rotation, passes it to the slave,
	 * and recentres the window because saved drag offsets belong to the old orientation.
	 */
	@Override
	public boolean onConfigurationChanged(Configuration newConfig) {
		int rotation = DisplayRotation.toDegrees(DeviceInfo.getScreenRotation(getContext()));
		CameraManager.getInstance().updateCamToDeviceRotation(rotation);

		IVideoSlave slave = getVideoSlave();
		if(slave != null)
			slave.setRotation(CameraManager.getInstance().getCamToDeviceRotation());

		resetFixedPosition();

		return true;
	}

	/**
	 * The controls container drives the toggle: controls, rotate button and info take the flipped
	 * visibility, and slots take the old one, so slots show while controls hide. Example: controls
	 * VISIBLE becomes GONE and slots become VISIBLE.
	 */
	public void toggleOverlays() {
		View vTop = getViewHolder().getItemContainerControls();
		RelativeLayout vSlots = getViewHolder().getItemContainerSlots();
		View vInfo = getViewHolder().getItemContainerInfo();

		if(vTop != null) {
			int visibility = vTop.getVisibility();
			int newVis = visibility == View.GONE ? View.VISIBLE : View.GONE;

			setVisibility(vTop, newVis);
			setVisibility(getViewHolder().getItemButtonRotatePreview(), newVis);
			if(vSlots != null)
				setVisibility(vSlots, visibility);
			if(vInfo != null)
				vInfo.setVisibility(newVis);
		}

	}

	protected void onupdateConnectionQuality() {
		if(_decorator != null)
			_decorator.decorateConnectionQuality(this, _connectionQuality);
	}

	/**
	 * Rebuilds all slot views, then stores the list only after adding them, so isNewVideoSlot
	 * compares each region against the previous set.
	 */
	private void generateVideoContextViews(ArrayList<SCVideoCallRegion> regions) {
		RelativeLayout vSlots = getViewHolder().getItemContainerSlots();
		if(regions != null && vSlots != null) {
			vSlots.removeAllViews();
			for(SCVideoCallRegion region : regions) {
				addVideoContextView(region);
			}
			_currentVideoSlots = regions;
		}
	}

	/**
	 * The slot view is inflated without a parent and then added, so RelativeLayout assigns default
	 * RelativeLayout.LayoutParams and the cast holds. The rect sets size and margins: rect (10,
	 * 20, 110, 95) gives width 100, height 75, left 10, top 20.
	 */
	private void addVideoContextView(SCVideoCallRegion videoRegion) {
		RelativeLayout vSlots = getViewHolder().getItemContainerSlots();
		if(videoRegion != null && videoRegion.rect != null && vSlots != null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			ViewVideoCallSlotContext vSlotContext = (ViewVideoCallSlotContext) inflater.inflate(R.layout.sc_videocall_slot_context, null);
			vSlots.addView(vSlotContext);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vSlotContext.getLayoutParams();

			lp.width = videoRegion.rect.width();
			lp.height = videoRegion.rect.height();
			lp.leftMargin = videoRegion.rect.left;
			lp.topMargin = videoRegion.rect.top;
			vSlotContext.setLayoutParams(lp);
			vSlotContext.requestLayout();
			vSlotContext.setData(videoRegion, isNewVideoSlot(videoRegion));
		} else {
			Ln.w("fc_video", "addVideoContextView() - invalid data: %s / %s", videoRegion);
		}

	}

	/**
	 * A region is new when it has info and no previous region shares its ssrc; null info gives
	 * false, and with no previous list every region with info is new.
	 */
	private boolean isNewVideoSlot(SCVideoCallRegion region) {
		boolean ret = false;
		if(region != null && region.info != null) {
			ret = true;
			if(_currentVideoSlots != null) {
				for(SCVideoCallRegion r : _currentVideoSlots) {
					if(r.info != null && r.info.ssrc == region.info.ssrc) {
						ret = false;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Gets the accelerometer, holds a full wake lock, disables the keyguard if locked, routes
	 * volume keys to the voice-call stream and registers the audio and video-manager observers
	 * that onDestroy removes.
	 */
	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
		super.onCreate(activity, dispatcher);
		_sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		_accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay();

		WakeLockManager.getInstance().releaseProximityLock();
		WakeLockManager.getInstance().acquireFullWakeLockIndefinitely();
		KeyguardUtils.disableKeyguardIfLocked(activity);
		activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		CallStateNotifier.getInstance().addObserver(_audioObserver);
		try {
			WakeLockManager.getInstance().releaseProximityLock();
		} catch (Exception e) {
			e.printStackTrace();
		}

		VideoCallManager.getInstance().addObserver(_videoCallManagerObserver);

		Ln.d("fc_video", "SCvideoCallController.onCreate() - done.");

	}

	/**
	 * Notifies the surface and removes the observers added in onCreate before releasing memory and
	 * calling super.
	 */
	@Override
	public void onDestroy() {
		Ln.d("fc_video", "onDestroy()");

		getViewHolder().getItemSurfaceVideo().onActivityDestroyed();
		VideoCallManager.getInstance().deleteObserver(_videoCallManagerObserver);

		CallStateNotifier.getInstance().deleteObserver(_audioObserver);

		MemoryUtils.releaseMemory();

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		CaptureSettings.getInstance().deleteObserver(_callStatObserver);
		Ln.d("fc_video", "onStart()");

	}

	/**
	 * Adds the statistics observer, registers the accelerometer, resumes the surface and sets the
	 * slave to PlayAndCapture, which onStop reverses. Exceptions are swallowed so the hands-free
	 * check still runs.
	 */
	@Override
	public void onResume() {
		Ln.d("fc_video", "onResume()");
		super.onResume();
		try {
			CaptureSettings.getInstance().addObserver(_callStatObserver);
			_sensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

			GlSurface surfaceVideo = getViewHolder().getItemSurfaceVideo();
			if(surfaceVideo != null)
				surfaceVideo.onResume();

			IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
			if(slave != null) {
				slave.setVideoState(IVideoSlave.State.PlayAndCapture);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		handleHandsFreeNotSupported();
	}

	/**
	 * Below GINGERBREAD a long centred toast reports that native audio is unsupported.
	 */
	private void handleHandsFreeNotSupported() {
		if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
			Toast t = Toast.makeText(getContext(), R.string.sc_msg_call_native_audio_unsupported, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		GlSurface surfaceVideo = getViewHolder().getItemSurfaceVideo();
		if(surfaceVideo != null)
			surfaceVideo.onPause();
	}


	/**
	 * Keeps the slave captured when onStartVideo ran, so a later change in the manager does not
	 * affect this start.
	 */
	private class StartVideoThread extends Thread {
		private final IVideoSlave _videoSlave;

		public StartVideoThread(IVideoSlave videoSlave) {
			_videoSlave = videoSlave;
		}

		public void run() {

			IVideoCallViewHolder viewHolder = getViewHolder();
			if (viewHolder != null) {

				try {
					GlSurface surfaceVideo = viewHolder.getItemSurfaceVideo();

					// Locks the controller, the same monitor held by the synchronized
					// onButtonToggleCamClicked.
					synchronized (SCVideoCallFloatWindowController.this) {
						if (surfaceVideo != null && _videoSlave != null) {
							// Start animation only before any frame has arrived; unlike
							// setVideoSlave, group calls are not excluded.
							boolean enablePreviewAnimation = enablePreviewAnimation() && _videoSlave.getReceivedFrameCount() == 0;
							surfaceVideo.enableStartAnimations(enablePreviewAnimation);
							surfaceVideo.setFrameProvider(_videoSlave.getFrameProvider());

							// The non-group default resolution index selects the capture size from
							// the camera's supported list.
							int res = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), false);
							SCResolutionList resolutions = CameraManager.getInstance().getSupportedResolutions(_camId);

							Ln.d("fc_video", "SCVideoCallController.StartVideoThread() - idx: %d, reolutions: %s", res, resolutions);

							SCResolution resolution = resolutions.get(res);
							CameraManager.getInstance().startCaptureWithSize(_videoSlave, _camId, resolution.width, resolution.height, 15);

							// Rotation is updated after capture starts and then passed to the
							// slave so frames are oriented to the display.
							int rotation = DisplayRotation.toDegrees(DeviceInfo.getScreenRotation(getContext()));
							CameraManager.getInstance().updateCamToDeviceRotation(rotation);

							_videoSlave.setRotation(CameraManager.getInstance().getCamToDeviceRotation());

							Ln.d("fc_video", "## ## ## FaceDetection - max faces: %d", CameraManager.getInstance().getMaxFaceCount());
						}
					}
				} catch(Exception e)   {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hides or shows the window with a one-second zoom. When hiding, the surface goes at once and
	 * the frame and root view go after the animation. When showing, the root is made visible
	 * first, which keeps the frame layout unshown until the animation ends, then the frame and
	 * surface return and the size is reapplied.
	 */
	public void onToggleHideClicked(View view) {
		final GlSurface surfaceVideo = getViewHolder().getItemSurfaceVideo();

		Animation anim = null;
		if (_framelayout.isShown()) {
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.sc_zoom_in);
			surfaceVideo.setVisibility(View.GONE);
		} else {
			getView().setVisibility(View.VISIBLE);
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.sc_zoom_out);

		}
		anim.setDuration(1000);

		// Animation listener controls
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Hide the window when shown, otherwise show it again
			@Override
			public void onAnimationEnd(Animation animation) {

				if (_framelayout.isShown()) {
					_framelayout.setVisibility(View.GONE);
					getView().setVisibility(View.GONE);
				} else {
					_framelayout.setVisibility(View.VISIBLE);
					surfaceVideo.setVisibility(View.VISIBLE);
					updateViewLayout();
				}

			}
		});
		_framelayout.startAnimation(anim);

	}

	/**
	 * Empty hook run after each statistics decoration; subclasses can override it.
	 */
	protected void setScaleMethod() {

	}

	/**
	 * Stops sensor updates, pauses the slave and removes the statistics observer added in
	 * onResume; errors are printed so super.onStop still runs.
	 */
	@Override
	public void onStop() {
		Ln.d("fc_video", "SCVideoCallController.onStop()");
		try {
			_sensorManager.unregisterListener(this);
			IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
			if(slave != null) {
				slave.setVideoState(IVideoSlave.State.Pause);
			}

			CaptureSettings.getInstance().deleteObserver(_callStatObserver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * Moves the window only after a fix offset has been recorded, using the offsets of the current
	 * orientation.
	 */
	private void updateViewPosition() {

		if (_portraitFixed || _landscapeFixed) {
			if (_portrait) {
				_windowManagerLayoutParams.x = (int) (_x - _startX) - _portraitFixX;
				_windowManagerLayoutParams.y = (int) (_y - _startY) - _portraitFixY;
			} else {
				_windowManagerLayoutParams.x = (int) (_x - _startX) - _landscapeFixX;
				_windowManagerLayoutParams.y = (int) (_y - _startY) - _landscapeFixY;
			}
			_windowManager.updateViewLayout(getView(), _windowManagerLayoutParams);
		}

	}

	/**
	 * Handles at most one accelerometer event every 2000 ms and ignores the rest.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		long now = System.currentTimeMillis();

		if (now - _lastSensorEvent >= 2000) {
			_lastSensorEvent = now;

			RotationUtils.getRotation(event.values).counterClockwise();
		}

	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	/**
	 * Registered with CallStateNotifier in onCreate and removed in onDestroy.
	 */
	private final AudioQualityObserver _audioObserver = new AudioQualityObserver();

	/**
	 * On a quality of 0 it posts a bad-audio toast, turns the speakerphone off and refreshes the
	 * buttons; null or any other value is ignored.
	 */
	private class AudioQualityObserver implements Observer {
		@Override
		public void update(Observable arg0, Object data) {
			Integer quality = (Integer) data;

			if (quality != null && quality == 0) {
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						Toast t = Toast.makeText(getContext(), R.string.sc_msg_call_bad_audio, Toast.LENGTH_LONG);
						t.setGravity(Gravity.TOP, 0, 0);
						t.show();
						AudioUtils.setSpeakerphoneOn(getContext(), false);
						if(_decorator != null)
							_decorator.decorateButtonStates(SCVideoCallFloatWindowController.this);
					}
				});

			}

		}

	}

	/**
	 * Drags the preview overlay by shifting margins: left and top follow the finger and right and
	 * bottom move the other way so the size is kept. Example: down at X 300 with left 20 and right
	 * 400, then X 350 gives left 70 and right 350. ACTION_UP commits all four margins, and
	 * returning true keeps the whole gesture here.
	 */
	private class PreviewTouchListener implements View.OnTouchListener {

		private int _dx,_dy;
		private int _dLeft,_dRight,_dTop, _dBottom;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int X = (int) event.getRawX();
			int Y = (int) event.getRawY();
			Ln.d("perch", "VideoCallController.onTouch() - action: %d, x: %d, y: %d", event.getAction(), X, Y);
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

			if(lParams != null) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						_dLeft = lParams.leftMargin;
						_dRight = lParams.rightMargin;
						_dTop = lParams.topMargin;
						_dBottom = lParams.bottomMargin;

						_dx = X;
						_dy = Y;
						break;
					case MotionEvent.ACTION_MOVE:
						lParams.leftMargin = _dLeft + (X-_dx);
						lParams.rightMargin = _dRight + (_dx-X);
						lParams.topMargin = _dTop + (Y - _dy);
						lParams.bottomMargin = _dBottom + (_dy - Y);

						view.setLayoutParams(lParams);
						break;
					case MotionEvent.ACTION_UP:
						getContext().getPreferences(Context.MODE_PRIVATE).edit()
								.putInt(PREF_PREVIEW_LEFT, lParams.leftMargin)
								.putInt(PREF_PREVIEW_RIGHT, lParams.rightMargin)
								.putInt(PREF_PREVIEW_TOP, lParams.topMargin)
								.putInt(PREF_PREVIEW_BOTTOM, lParams.bottomMargin)
								.commit();
						break;
				}
			}
			return true;
		}
	}

	/**
	 * Clears both fix flags so the next touch-down records new offsets, and recentres the window
	 * with gravity CENTER at offset 0.
	 */
	@Override
	public void resetFixedPosition() {
		_portraitFixed = false;
		_landscapeFixed = false;

		_windowManagerLayoutParams.x = 0;
		_windowManagerLayoutParams.y = 0;
		_windowManagerLayoutParams.gravity = Gravity.CENTER;

		_windowManager.updateViewLayout(getView(), _windowManagerLayoutParams);
	}

	/**
	 * Group calls use a third of the screen size. Otherwise portrait uses a third and landscape
	 * the ratio-scaled length. Example: size 1080 and incoming 640x480 give landscape 480 wide by
	 * 360 high, and portrait 360 by 480.
	 */
	private int getWindowWidth() {

		if(getVideoSlave() != null && getVideoSlave().isGroup()) {
			_width = DeviceInfo.getScreenSize(getContext()) / 3;
		} else {
			_portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			calculateLength();
			if(_portrait) {
				_width = DeviceInfo.getScreenSize(getContext()) / 3;
			} else {
				_width = _actualLength;
			}
		}
		return _width;
	}

	/**
	 * Mirror of getWindowWidth: the ratio-scaled length goes to height in portrait and a third of
	 * the screen size in landscape.
	 */
	private int getWindowHeight() {

		if(getVideoSlave() != null && getVideoSlave().isGroup()) {
			_height = DeviceInfo.getScreenSize(getContext()) / 3;
		} else {
			_portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			calculateLength();

			if(!_portrait) {
				_height = DeviceInfo.getScreenSize(getContext()) / 3;
			} else {
				_height = _actualLength;
			}
		}
		return _height;

	}

	/**
	 * Computes the ratio-scaled length once from the incoming resolution at first use; later
	 * resolution changes do not alter it because the flag stays set.
	 */
	private void calculateLength() {

		if (!_isCalculated) {
			float ratio = (float) CaptureSettings.getInstance().getIncomingResolution().width / CaptureSettings.getInstance().getIncomingResolution().height;
			int length = (DeviceInfo.getScreenSize(getContext()) / 3);
			_actualLength = (int) (ratio * length);
			_isCalculated = true;
		}

	}
}
