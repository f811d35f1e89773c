/*
 * Bridges a native RTP session to the SDK's video call handling. Integer sub-events from the
 * native layer arrive through onNativeEvent and are routed to capture start and stop, video
 * display, disposal or periodic progress handling, and each one is then reposted on the event bus.
 * String sub-events carry local or remote status text, which is parsed, passed to the video
 * quality handler and folded into capture statistics. Most video work goes to the video slave,
 * which is looked up from VideoCallManager on each call rather than held in a field. Quality
 * change events, received while subscribed to the core facade, drive bitrate, quantizer and
 * resolution changes in the slave.
 */
package com.belmevia.sdk.pub.video;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.android.nativertp.core.INativeRtpEventListener;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativertp.core.NativeRtpEventHandler;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VStream;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.lib.video.VideoHandler;
import com.belmevia.lib.video.VideoHandlerDelegate;
import com.belmevia.lib.xml.VStat;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.callevent.CallStateNotifier;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.MemoryUtils;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.common.ConnectionMode;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.C2callConfig;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCVideoCallProgressEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoQualityChangeEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Serves as native event listener, context state listener and VideoHandler at once; several
 * VideoHandler methods are unsupported and throw or return fixed values.
 */
public class NativeRtpVideoHandler implements INativeRtpEventListener, NativeRtpContext.IStateListener, VideoHandler {
	private RTPSession _rtpSession = null;
	private final NativeRtpContext _rtpContext;
	private boolean _isActive = false;
	private boolean _hasCaptureStarted = false;
	/**
	 * Last parsed local status; it stays null until the first local status event arrives.
	 */
	private SCVideoCallStatus _localVStat;
	/**
	 * Last parsed remote status; it stays null until the first remote status event arrives on a
	 * device with video.
	 */
	private SCVideoCallStatus _remoteVStat;
	/**
	 * One mutable statistics record, reused on every update and handed to
	 * CaptureSettings.applyState.
	 */
	private final CaptureSettings.SettingsState _statData = new CaptureSettings.SettingsState();
	private final WeakReference<IVideoMaster> _videoMaster = new WeakReference<IVideoMaster>(null);
	/**
	 * Makes sure the quality handler is switched on only once from local status updates, and only
	 * after peer checking has finished.
	 */
	private boolean _isVideoQualityManagerStarted;
	/**
	 * Maps ssrc to stream info from the latest remote group status; each update replaces the map
	 * rather than merging into it.
	 */
	private Map<Long, SCGroupCallStreamInfo> _groupCallInfos;
	/**
	 * -1 means not yet known; updateOwnSsrc searches only while the value is negative, so the
	 * first match is kept.
	 */
	private long _ownSsrc = -1;
	private int _keyFrameDistance;
	/**
	 * Running sum of received fps values from local status reports; startVideoCapture resets it on
	 * devices with video.
	 */
	private long _receivedFrameCount;

	private FrameInfo _frameInfo;

	/**
	 * Static handle shared by all instances; the last instance to start capture or show frames
	 * replaces it.
	 */
	private static NativeRtpVideoHandler __runningInstance;

	private boolean _isHangupInitiated = false;
	/**
	 * AEC quality seen on the previous progress event, used to detect changes.
	 */
	private int _aecQuality;

	/**
	 * Registers as the context's state listener and binds the context to the video slave. If no
	 * slave exists yet, one is recreated through resetVideoSlave so that the binding still takes
	 * place.
	 */
	public NativeRtpVideoHandler(RTPSession session, NativeRtpContext context) {
		_rtpSession = session;
		_rtpContext = context;
		_rtpContext.setStateListener(this);
		IVideoSlave slave = getVideoSlave();
		if(slave == null) {
			Ln.w("fc_nativertp", "* * * Warning: NativeRtpVideoHandler.<init> - video slave is null -> re-initialize!");
			VideoCallManager mgr = VideoCallManager.getInstance();
			slave = mgr.resetVideoSlave();
		}
		slave.setRtpContext(_rtpContext);
	}

	/**
	 * Looks up the slave afresh on every call, so the result may be null or a different object
	 * between calls; most callers check for null.
	 */
	public IVideoSlave getVideoSlave() {
		final VideoCallManager mgr = VideoCallManager.getInstance();
		final IVideoSlave slave = mgr.getVideoSlave();
		if(slave == null) {
			Ln.w("fc_nativertp", "* * * Warning: NativeRtpVideoHandler.getVideoSlave() - video slave is null");
		}
		return slave;
	}

	public static NativeRtpVideoHandler getRunningInstance() {
		return __runningInstance;
	}

	public static void clearRunningInstance() {
		__runningInstance  = null; 
	}

	public void initiateHangup() {
		_isHangupInitiated = true;
	}

	public boolean isHangupInitiated() {
		return _isHangupInitiated;
	}

	@Override
	public void onPreStop() {
		Ln.d("fc_nativertp", "NativeRtpVideoHandler.onPreStop()");
		IVideoSlave slave = getVideoSlave();
		if(slave != null) {
			slave.onPreStop();
		}
	}

	@Override
	public boolean isInitialized() {

		return _rtpContext != null && _rtpContext.getState() == NativeRtpContext.State.Initialized;
	}

	@Override
	public boolean isCaptureFrameAvailable() {
		final IVideoSlave slave = getVideoSlave();
		return slave != null ? slave.isCaptureFrameAvailable() : false;
	}

	@Override
	public boolean isActive() {

		return _isActive;
	}

	@Override
	public VideoFrame getCaptureVideoFrame() {
		final IVideoSlave slave = getVideoSlave();
		return slave != null ? slave.getCaptureVideoFrame() : null;
	}

	@Override
	public void setDelegate(VideoHandlerDelegate newDelegate) {
		// not used

	}

	/**
	 * Marks the handler active and clears the hangup flag even on devices without video. Only when
	 * video is available does it reset the frame count, become the running instance and subscribe
	 * for quality change events, which arrive in onEvent.
	 */
	@Override
	public void startVideoCapture() {
		Ln.d("fc_nativertp", "startVideoCapture()");
		_isActive = true;
		_hasCaptureStarted = true;
		_isHangupInitiated = false;
		if(VideoManager.isVideoAvailable() == false) {
			Ln.x("fc_nativertp", "startVideoCapture() there is no video available on this device.");
		}
		else {


			_receivedFrameCount = 0;
			__runningInstance = this;
			SCCoreFacade.instance().subscribe(this);
		}
	}

	@Override
	public boolean hasCaptureStarted() {
		return _hasCaptureStarted;
	}

	/**
	 * Unsubscribing ends delivery of quality change events; _hasCaptureStarted stays true after a
	 * stop.
	 */
	@Override
	public void stopVideoCapture() {
		Ln.d("fc_nativertp", "stopVideoCapture()");
		_isActive = false;
		__runningInstance = null;
		SCCoreFacade.instance().unsubscribe(this);
	}

	/**
	 * Opens the one-to-one video screen, then starts the slave's encoding thread. The running
	 * instance is set even when the device has no video.
	 */
	@Override
	public void showVideoFrame() {
		internalShowVideoFrame(false);
		IVideoSlave slave = getVideoSlave();
		if(slave != null) {
			slave.onStartEncodingThread();
		}
		__runningInstance = this;

	}
	
	/**
	 * Same sequence as showVideoFrame, but the slave is switched to group mode before streaming
	 * starts.
	 */
	@Override
	public void showGroupVideoFrame() {
		internalShowVideoFrame(true);
		IVideoSlave slave = getVideoSlave();
		if(slave != null) {
			slave.onStartEncodingThread();
		}
		__runningInstance = this;
	}

	@Override
	public void hideVideoFrame() {
		// not used
	}

	/**
	 * Reads the camera's current resolution and returns 0 when no resolution is set.
	 */
	@Override
	public int getFrameWidth() {
		final SCResolution res = CameraManager.getInstance().getResolution();
		return res != null ? res.width : 0;
	}

	@Override
	public int getFrameHeight() {
		final SCResolution res = CameraManager.getInstance().getResolution();
		return res != null ? res.height : 0;

	}

	@Override
	public int getFrameRate() {
		IVideoSlave slave = getVideoSlave();
		// Reports the default rate, 15 fps, when no slave exists.
		return  (slave != null) ? slave.getTargetCaptureFrameRate() : SCVideoSlave.DEFAULT_FRAMERATE;
	}

	@Override
	public void setFrameRate(int frameRate) {
		IVideoSlave slave = getVideoSlave();
		if(slave != null) {
			slave.setTargetCaptureFrameRate(frameRate);
		}
	}

	@Override
	public int getKeyframeDistance() {
		return _keyFrameDistance;
	}

	@Override
	public void setKeyframeDistance(int keyframeDistance) {
		_keyFrameDistance = keyframeDistance;
	}

	@Override
	public FrameInfo getFrameInfo() {

		return _frameInfo;
	}

	@Override
	public boolean isLastDecodedFrameKeyframe() {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getDecodedVideoFrame(byte[] buffer, int maxLen) {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getDecodedVideoFrame(byte[] buffer, FrameInfo info, VStream vst, int maxLen) {
		throw new UnsupportedOperationException();
	}

	@Override 
	public NativeVideoContext getVideoContext() {

		return null;
	}

	/**
	 * The flag is set before terminateSession is called, so it already reads true while
	 * termination runs.
	 */
	@Override
	public void hangUp() {
		Ln.x("fc_nativertp", "hangUp()");
		_isHangupInitiated = true;
		_rtpSession.terminateSession();
	}

	/**
	 * Unsubscribes first, then disposes the slave. The finally block marks the handler inactive,
	 * clears the running instance and removes it from the native event handler even if slave
	 * disposal throws. Memory and the full wake lock are released afterwards.
	 */
	@Override public void dispose() {
		Ln.x("fc_nativertp", "NatveVideoHandler.dispose()");
		SCCoreFacade.instance().unsubscribe(this);
		try{
			IVideoSlave slave = getVideoSlave();
			if(slave != null) {
				slave.dispose();
			}
			__runningInstance = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			_isActive = false;
			__runningInstance  = null; 
			NativeRtpEventHandler.instance().removeListener(this);
		}

		MemoryUtils.releaseMemory();
		WakeLockManager.getInstance().releaseFullWakeLock();
	}

	@Override
	public VStat getVideoStatus() {

		return null ; 
	}

	@Override
	public void handleRTPEvent(RTPPacket packet) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void handleVideoStatusEvent(RTPPacket packet) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getLastFrameRotated() {
		return 0;
	}

	/**
	 * Runs only once some status has arrived. Each update zeroes its fields first, so a side with
	 * no status shows zeros rather than old values.
	 */
	private void updateStatistics() {
		try {

			if(_localVStat != null || _remoteVStat != null) {
				updateIncomingStatistics();
				updateOutgoingStatistics();

				// Peer when the context found a direct peer connection, otherwise Relay.
				_statData.connection = _rtpContext.isPeerFound() ? ConnectionMode.Peer : ConnectionMode.Relay; 

				IVideoSlave slave = getVideoSlave();
				if(slave != null) {
					_statData.encodingTime = (float) slave.getAvgEncodingDuration();
					// Truncates the average to a whole number but keeps it in the float field; for
					// example, 12.7 becomes 12.0.
					_statData.encodingTime = (int) _statData.encodingTime;

					Ln.d("fc_video", "updateStatistics() - update()... - resolution: %s", _statData.outgoingResolution);
					// Statistics are only applied to CaptureSettings when a slave exists.
					CaptureSettings.getInstance().applyState(_statData, true);
					Ln.d("fc_video", "updateStatistics() - update()... - done.");
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zeroes the outgoing counters first. When a local status exists, sent fps and data rate come
	 * from it, and the resolution comes from the slave, or is a default SCResolution when there is
	 * none. The encoding time zeroed here is refilled afterwards by updateStatistics.
	 */
	private void updateOutgoingStatistics() {
		_statData.outgoingFps = 0;
		_statData.encodingTime = 0;
		_statData.outgoingDataRate = 0;

		if(_localVStat != null) {
			IVideoSlave slave = getVideoSlave();
			_statData.outgoingResolution = slave != null ? slave.getSendResolution() : new SCResolution(); 
			_statData.outgoingFps = _localVStat.getSentFps();
			_statData.outgoingDataRate = _localVStat.getSentDataRate() ;
		}
	}

	/**
	 * Zeroes the incoming counters first, so they read 0 until a remote status exists. The
	 * resolution is taken from the slave, or is a default SCResolution when there is none.
	 */
	private void updateIncomingStatistics() {
		_statData.incomingFps = 0;
		_statData.incomingDataRate = 0;
		_statData.lostPackets = 0;

		if(_remoteVStat != null) {
			IVideoSlave slave = getVideoSlave();
			_statData.incomingResolution = slave != null ? slave.getReceiveResolution() : new SCResolution(); 

			_statData.incomingFps = _localVStat.getRecFPS();
			_statData.incomingDataRate = _localVStat.getRecDataRate();   
			_statData.lostPackets = _localVStat.getLostPackets();

		}
	}

	/**
	 * Parses the local status, hands it to the quality handler, switches quality management on
	 * once peer checking is done, refreshes statistics and adds up received fps. _localVStat must
	 * be assigned before updateStatistics reads it. Exceptions are printed and swallowed, so event
	 * dispatch goes on.
	 */
	private void onLocalVideoStatus(String status) {
		try { 
			Ln.d("fc_video", "STATUS (local): \n%s", status);
			_localVStat = SCVideoCallStatus.create(false, status);
			C2CallSdk.videoQualityHandler().handleVideoStatus(
					C2CallSdk.context(), 
					_videoMaster.get(),
					_localVStat);

			if(_rtpContext.isPeerCheckingFinished() && _isVideoQualityManagerStarted == false) {
				C2CallSdk.videoQualityHandler().activate(true);
				_isVideoQualityManagerStarted = true;
			}

			updateStatistics();
			// Each positive report adds its fps; for example, reports of 15 and 12 raise the count
			// by 27.
			if(_localVStat.getRecFPS() > 0) {
				_receivedFrameCount += _localVStat.getRecFPS();
			}

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Ignored on devices without video. In a one-to-one call the status goes to the quality
	 * handler and handleGroupStatus does nothing. In a group call only the group stream info is
	 * updated.
	 */
	private void onRemoteVideoStatus(String status) {
		try {
			if(VideoManager.isVideoAvailable() == false) {
				return;

			}

			Ln.d("fc_video", "STATUS (remote): \n%s", status);
			_remoteVStat = SCVideoCallStatus.create(true, status);
			if(!isGroup()) {
				C2CallSdk.videoQualityHandler().handleVideoStatus(
						C2CallSdk.context(),
						_videoMaster.get(), 
						_remoteVStat);
			}
			handleGroupStatus(_remoteVStat);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Returns true only for a non-null status in a group call. In that case it replaces the stream
	 * map, tries to resolve this user's ssrc and pushes the map to the slave.
	 */
	private boolean handleGroupStatus(SCVideoCallStatus scVideoCallStatus) {
		boolean ret = scVideoCallStatus != null && isGroup();
		IVideoSlave slave;
		if(ret) {
			_groupCallInfos  = scVideoCallStatus.getGroupCallInfoMap();
			updateOwnSsrc();
			slave = getVideoSlave();
			if(slave != null) {
				slave.setGroupCallInfos(_groupCallInfos);
			}
		}
		return ret;
	}

	/**
	 * Matches stream userid against the profile id; for example, with id "u1" and streams {7: u1,
	 * 9: u2}, _ownSsrc becomes 7. If nothing matches, it stays -1 and the next status retries.
	 */
	private void updateOwnSsrc() {
		if(_groupCallInfos != null && _ownSsrc < 0 && ServiceAccessors.getUserProfileData() != null && ServiceAccessors.getUserProfileData().getProfile() != null) {
			final String username = ServiceAccessors.getUserProfileData().getProfile().getId();
			for(SCGroupCallStreamInfo info : _groupCallInfos.values()) {
				if(info.userid.equals(username)) {
					_ownSsrc = info.ssrc;
					break;
				}
			}
		}
	}

	/**
	 * Handles sub-event 100. It sends AEC quality to the call state notifier when the quality
	 * changed or the progress value is a multiple of 500, but not while the speaker or Bluetooth
	 * is on. For example, progress 1000 with unchanged quality still notifies.
	 */
	private void onRtpProgress(int progress) {
		Ln.d("fc_nativertp", "-----> onRtpProggress() - %d", progress);
		final int aecQuality = _rtpContext.getAecQuality();
		if(aecQuality != _aecQuality  || progress % 500 == 0) {
			if(AudioUtils.isSpeakerOrBluetoothOn(C2CallSdk.instance().getContext()) == false) {
				CallStateNotifier.getInstance().setState(aecQuality, true);
			}
			Ln.d("fc_nativertp", "-------> AudioQuality: %d", aecQuality);
		}	
		// Stored after the check, so the next event compares against this value.
		_aecQuality = aecQuality;

		// On every multiple of 50, high-aggression AEC is switched on for extra-large screens or
		// when the speakerphone is on, and switched off otherwise.
		if(progress % 50 == 0) {

			AudioManager audioManager = (AudioManager) C2CallSdk.instance().getContext().getSystemService(Context.AUDIO_SERVICE);
			final boolean useSatAec = DeviceInfo.isXLargeScreen(C2CallSdk.instance().getContext()) == true 
					|| audioManager.isSpeakerphoneOn() == true;
			_rtpContext.setHighAggressionAec(useSatAec);
			Ln.d("fc_nativertp", "-------> Audio - HighAgression: %b", useSatAec);
		}
		// Runs on every progress event, keeping the native mic mute in line with the global
		// silence flag.
		final boolean isGlobalSilence = Capture.isGlobalSilence();
		_rtpContext.setMuteMic(isGlobalSilence);
	}

	private boolean isGroup() {
		IVideoSlave slave = getVideoSlave();
		return slave != null && slave.isGroup();
	}

	/**
	 * Only logs on devices without video. Otherwise it sets the slave's group mode, starts
	 * streaming, then opens the call screen: the chat API when the configured video API level is
	 * at least 2 (default 2) and the OS is API 17 or newer, else the older call API.
	 */
	private void internalShowVideoFrame(boolean groupCall) {
		Ln.d("fc_nativertp", "internalShowVideoFrame() - slave: %s, isGroup: %b", getVideoSlave(), groupCall);
		if(VideoManager.isVideoAvailable() == false) {
			Ln.x("fc_nativertp", "internalShowVideoFrame() - there is no video avalailabe on this device.");
		}
		else {
			IVideoSlave slave = getVideoSlave();
			if(slave != null) {
				slave.setGroupCall(groupCall);
				slave.startVideoStreaming();
			}
			Ln.x("fc_nativertp", "internalShowVideoFrame() - starting video call activity...");
			final int videoApiLevel = C2callConfig.getInt(R.integer.sc_video_api_level, 2);
			Ln.d("fc_tmp", "NativeRtpVideoHandler.internalShowVideoFrame() - videoAPiLevel: %d", videoApiLevel);
			// the new video call API needs API level 17
			if(videoApiLevel >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Ln.d("fc_tmp", "NativeRtpVideoHandler.internalShowVideoFrame() - using new video call API");
				C2CallSdk.instance().getStartControl().openVideoChat(
						C2CallSdk.instance().getContext(),
						null,
						R.layout.sc_videocall,
						getVideoSlave(),
						StartType.Activity);
			}
			else {
				Ln.d("fc_tmp", "NativeRtpVideoHandler.internalShowVideoFrame() - using old video call API");
				C2CallSdk.instance().getStartControl().openVideoCall(
						C2CallSdk.instance().getContext(),
						null,
						R.layout.sc_videocall,
						getVideoSlave(),
						StartType.Activity);
			}
			Ln.x("fc_nativertp", "internalShowVideoFrame() - starting video call activity... - done.");
		}
	}

	/**
	 * Sub-events: 1 start capture, 2 stop, 3 show, 4 hide, 5 dispose, 6 show group, 100 progress.
	 * Every event, unknown ones included, is afterwards posted as an SCVideoCallProgressEvent.
	 */
	@Override
	public void onNativeEvent(int subEvent, int progress) {

		Ln.d("fc_nativertp", "NativeRtpVideoHandler.onNativeEvent(%d, %d)",subEvent  , progress);
		switch(subEvent) {
		case 1:
			startVideoCapture();
			break;
		case 2:
			stopVideoCapture();
			break;
		case 3:
			showVideoFrame();
			break;
		case 4:
			hideVideoFrame();
			break;
		case 5:
			dispose();
			break;
		case 100:
			onRtpProgress(progress);
			break;
		case 6:
			showGroupVideoFrame();
			break;
		default:
			Ln.e("fc_nativertp", "onNativeEvent() - invalid event: %d", subEvent );
			break;
		}
		EventBus.getDefault().post(new SCVideoCallProgressEvent(subEvent, progress));
	}

	@Override
	public void onNativeEvent(int subEvent, String status) {
		switch(subEvent) {
		case 8:
			onLocalVideoStatus(status);
			break;
		case 7:
			onRemoteVideoStatus(status);
			break;
		default:
			Ln.e("fc_nativertp", "onNativeEvent() - invalid event: %d", subEvent );
			break;
		}
	}

	@Override
	public void onNativeEvent(int subEvent, Object data) {
		Ln.d("fc_nativertp", "NativeRtpVideoHandler.onNativeEvent(%d, %d)",subEvent  , data);

	}

	@Override
	public long getContextId() {

		return _rtpContext.getId();
	}

	@SCEventCallback(threadMode=SCThreadMode.PostThread)
	private void onEvent(SCVideoQualityChangeEvent event) {
		Ln.d("fc_tmp", "NativeRtpVideoHandler.onEvent() - evt: %s", event);

		C2CallSdk.videoQualityHandler().activate(false);
		final VideoQuality quality = event.getQuality();
		final int changeMask = event.getChangeMask();
		IVideoSlave slave = getVideoSlave();
		if(slave != null) {
			slave.updateQuality(quality, changeMask);
		}
		// bit 2: resolution changed
		if((changeMask & 2) != 0 && slave != null) {
			Ln.d("fc_vstat","QualityObserver.update() - CHANGED_RESOLUTION - %s", quality);
			int idx = quality.getResolution();
			
			Ln.d("fc_vstat","QualityObserver.update() - CHANGED_RESOLUTION - idx: %d", idx);
			SCResolution res = quality.getResolution(idx);
			if(res == null) {
				Ln.d("fc_vstat","******** Resolution idx out of bounds: %d", idx);
			}
			Ln.d("fc_vstat","-------> switching to resolution: %s", res);
			// The resolution switch runs in order: the slave prepares, the stale captured frame is
			// dropped, the camera switches to the index, then the slave commits.
			slave.prepareResolutionSwitch();
			slave.deleteLastCapturedFrame();
			CameraManager.getInstance().switchResolution(idx);
			Ln.d("fc_vstat","<-------> switching to resolution... - done!");

			slave.commitResolutionSwitch();

		}
		C2CallSdk.videoQualityHandler().activate(true);
	}
}
