/*
 * Chooses video settings for calls from what the device can do, and during a call adapts encoder
 * quality from paired local and remote status reports. The outer handler caches a default
 * resolution index for each call type. It derives fixed limits (maximum remote and local
 * resolution, frame rate, coder thread counts) from CPU feature level and screen size, and passes
 * every quality call on to a QualityAdapter. The adapter changes nothing until initVideoQuality
 * hands it a resolution list, and reset throws it away with all its queues and counters. Each
 * matched pair of reports updates smoothed ratios that pick at most one bitrate or resolution
 * step; the step runs on a new thread and is announced on the EventBus.
 */
package com.belmevia.sdk.pub.video;

import android.content.Context;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.CpuUsage;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.lib.contact2.CpuFeatureState;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.capture.util.VideoQualityDefaults;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.events.SCVideoBitrateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoFramerateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoMaxQuantizerEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoResolutionEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SCVideoQualityHandler implements IVideoQualityHandler{
	/**
	 * Holds all adaptation state for the current call. reset swaps in a fresh instance, so
	 * initVideoQuality must be called again before any adapting happens.
	 */
	private QualityAdapter _qualityAdapter = new QualityAdapter();
	/**
	 * -1 means not yet computed. Once a non-negative index is stored it is returned for the life
	 * of this handler, and reset does not clear it.
	 */
	private int _defaultResolutionIdx = -1;
	private int _defaultGroupCallResolutionIdx = -1;

    @Override
    public synchronized int getDefaultResolutionIdx(final Context context, boolean groupCall){
        Ln.d("fc_globalcam", "SCVideoQualityHandler.getDefaultResolutionIdx()");
        return groupCall ? getGroupCallResolutionIdx(context) : getSingleCallResolutionIdx(context);
    }

    private synchronized int getSingleCallResolutionIdx(final Context context){

		Ln.d("fc_globalcam", "SCVideoQualityHandler.getSingleCallResolutionIdx() - _defaultResolutionIdx: %d", _defaultResolutionIdx);

        // A negative result from getMaxResolutionIdx is not cached, so the lookup runs again on
        // the next call.
        if(_defaultResolutionIdx >= 0){
            return _defaultResolutionIdx;
        }


    	SCResolutionList resList = CameraManager.getInstance().getSupportedResolutions();
        // The preferred value is a pixel count, such as 320*240 = 76800, and the camera's
        // resolution list maps it to an index.
        _defaultResolutionIdx = resList.getMaxResolutionIdx(getPreferredResolution(context, false));

        Ln.d("fc_globalcalm", "GlobalCam.getSingleCallResolutionIdx() - resolution idx: %d, resolutions: %s", _defaultResolutionIdx, resList);

        return _defaultResolutionIdx;
    }
	
	/**
	 * Group-call counterpart of the single-call lookup. It has its own cache field, so the two
	 * call types can settle on different indexes.
	 */
	protected synchronized int getGroupCallResolutionIdx(final Context context){
		Ln.d("fc_globalcam", "SCVideoQualityHandler.getGroupCallResolutionIdx()");

		if(_defaultGroupCallResolutionIdx >= 0){
			return _defaultGroupCallResolutionIdx;
		}

		SCResolutionList list = CameraManager.getInstance().getSupportedResolutions();
		_defaultGroupCallResolutionIdx = list.getMaxResolutionIdx(getPreferredResolution(context, true));
		return _defaultGroupCallResolutionIdx;
    }


	@Override
	public int getPreferredResolution(final Context context, boolean groupCall){
		return groupCall ? getPreferredGroupCallResolution(context) : getPreferredSingleCallResolution(context);
	}

	/**
	 * Returns 176*144 = 25344 pixels below the advanced CPU level, 400*400 = 160000 on extra-large
	 * screens, and 320*240 = 76800 otherwise. Screen size is checked on the SDK's own context, not
	 * on the argument.
	 */
	protected synchronized int getPreferredSingleCallResolution(final Context context){
		return !CpuFeatureState.isAdvancedLevel() ? (176 * 144) : (DeviceInfo.isXLargeScreen(C2CallSdk.instance().getContext())) ? (400 * 400) : (320 * 240);
	}

	public int getPreferredGroupCallResolution(final Context context){
		// Returns 320*240 = 76800 pixels at the advanced CPU level, else 176*144 = 25344.
		return CpuFeatureState.isAdvancedLevel() ? (320 * 240) : (176 * 144);
	}

	@Override
	public SCResolutionList getInitializedResolutions() {
		return _qualityAdapter.getResolutions();
	}

	@Override
	public boolean isInitialized() {
		return _qualityAdapter.isInitialized();
	}

	@Override
	public void reset(final Context context) {
		_qualityAdapter = new QualityAdapter();
	}

	@Override
	public void initVideoQuality(SCResolutionList resList, int idx){
		_qualityAdapter.initVideoQuality(resList, idx);
	}
	
	@Override
	public void handleVideoStatus(final Context context, final IVideoMaster video, SCVideoCallStatus status){
		if(status.isRemote()){
			_qualityAdapter.handleRemoteStatus(video, status);
		}
		else {
			_qualityAdapter.handleLocalStatus(video, status);
		}			
	}
	
	@Override
	public void forceDisabled(boolean flag) {
		_qualityAdapter.setForceDisabled(flag);
	}

	@Override
	public void activate(boolean start){
		_qualityAdapter.activate(start);
	}

	
	@Override
	public void setTargetFramerate(int framerate, boolean send) {
		_qualityAdapter.setTargetFramerate(framerate, send);		
	}
	
	@Override
	public void setMaxQuantizer(int maxQuantizer, boolean send) {
		_qualityAdapter.setMaxQuantizer(maxQuantizer, send);
		
	}

	@Override
	public void setTargetBitrate(int kbit, boolean send){
		_qualityAdapter.setTargetBitrate(kbit, send);
	}

	
	@Override
	public void setResolutionIdx(int idx, boolean send){
		_qualityAdapter.setResolutionIdx(idx, send);
	}
	
	@Override
	public SCResolution getMaxRemoteResolution(final Context context){
		// The checks run in order, and one specific manufacturer and model is pinned to 320x240
		// before any screen or CPU check.
		if("samsung".equals(DeviceInfo.getManufacturer()) && "Galaxy Nexus".equals(DeviceInfo.getModel())){
			return new SCResolution(320, 240);
		}
		
		// Extra-large screens get 640x480 at the advanced level and 240x160 below it. Other
		// screens on CPUs that are not ARMv7 always get 240x160.
		if(DeviceInfo.isXLargeScreen(context)) {
			return CpuFeatureState.isAdvancedLevel() ? new SCResolution(640, 480) : new SCResolution(240, 160);
		}
		else if(!NativeCpuFeatures.instance().safeIsARMv7()){
			return  new SCResolution(240, 160);
		}

		return CpuFeatureState.isAdvancedLevel() ? new SCResolution(480, 400) : new SCResolution(240, 160);
	}

	@Override
	public SCResolution getMaxLocalResolution(final Context context){
		return new SCResolution(480, 480);
	}
	
	@Override
	public int getMaxFrameRate(final Context context) {
		// initVideoQuality passes this as the frame-rate ceiling of the new VideoQuality,
		// alongside the 10 fps floor.
		return CpuFeatureState.isAdvancedLevel() ? 20 : 8;
	}
	
	@Override
	public int getVideoDecodingThreads(final Context context){
		// Two decoding threads only above feature level 3; at level 3 or below, one.
		return (CpuFeatureState.getFeatureLevel() > 3 ? 2 : 1);
	}

    @Override
    public int getVideoEncodingThreads(final Context context) {
        // Encoding gets a second thread from level 2 up, a lower bar than decoding.
        return (CpuFeatureState.getFeatureLevel() > 1 ? 2 : 1);
    }

	/**
	 * Local and remote reports are queued separately and used in pairs by process. Every gap
	 * between adjustments is counted in processed pairs (_statCount), not in time.
	 */
	private static class QualityAdapter {
		private enum Action{
			None,
			IncreaseBitrate,
			DecreaseBitrate,
			IncreaseResolution,
			DecreaseResolution,
			IncreaseFramerate,
			DecreaseFramerate,			
		}
		/**
		 * The oldest entry is dropped only when the size already exceeds 50 before an add, so a
		 * queue can hold 51 reports.
		 */
		private final List<SCVideoCallStatus> _localVideoStatQueue = Collections.synchronizedList(new LinkedList<SCVideoCallStatus>());
		private final List<SCVideoCallStatus> _remoteVideoStatQueue = Collections.synchronizedList(new LinkedList<SCVideoCallStatus>());
		private VideoQuality _quality;
		private long _statCount = 0;
		/**
		 * Step sizes are the number of pairs that must pass after the last increase or decrease
		 * before the next one. A move doubles the opposite step size, up to 32, and divides its
		 * own by 1.5, down to 5.
		 */
		private int _nextIncreaseStepsize = 5;
		private int _nextDecreaseStepsize = 5;
		/**
		 * Counts bitrate increases since the last decrease or resolution increase. More than 4
		 * turns the next increase into a resolution increase.
		 */
		private int _increaseBitrateCount = 0;
		/**
		 * The _statCount value at the last recorded increase (and, below, the last recorded
		 * decrease). Both start at 0.
		 */
		private long _increaseMark;
		private long _decreaseMark;
		private VStatRatio _statRatio = null;
		private boolean _isActive = true;
		/**
		 * Smoothed sent frame rates for each side, both starting at 10.
		 */
		private float _remoteFps = 10, _localFps = 10;
		/**
		 * Goes up once per slow-encoder pair and down once per pair where the encoder is not in
		 * the slowest level, never below 0. Going past 20 forces a resolution decrease.
		 */
		private int _badFrameRateCount = 0;
		private boolean _allowResolutionIncrease = true;
		/**
		 * From the second forced resolution decrease on, resolution increases stay off until reset
		 * replaces the adapter. The remote pixel count at that moment is kept in
		 * _maxRemoteResUntilSlow.
		 */
		private int _resolutionDecreaseCount = 0;
		private int _maxRemoteResUntilSlow = -1;

		private static int MAX_QUEUE_SIZE = 50;
        private final int _minFps = 10;

		private boolean _forceDisabled = false;
		public QualityAdapter(){
			this(null, -1);
		}

        private QualityAdapter(SCResolutionList resolutions, int idx) {
            if(resolutions != null){
                initVideoQuality(resolutions, idx);
            }
		}

		public synchronized void initVideoQuality(SCResolutionList resolutions, int idx) {
			log("initVideoQuality()");

			if(resolutions != null) {
				_quality = new VideoQuality(resolutions, idx, _minFps, C2CallSdk.videoQualityHandler().getMaxFrameRate(C2CallSdk.context()), 15, VideoQualityDefaults.initialBitrate, VideoQualityDefaults.maxBitrate, VideoQualityDefaults.maxQuantizer);
				// The four events announce the starting resolution, bitrate, max quantizer and
				// frame rate of the new quality object.
				EventBus.getDefault().post(new SCVideoResolutionEvent(resolutions, idx));
				EventBus.getDefault().post(new SCVideoBitrateEvent(_quality.getBitrate()));
				EventBus.getDefault().post(new SCVideoMaxQuantizerEvent(_quality.getMaxQuantizer()));
				EventBus.getDefault().post(new SCVideoFramerateEvent(_quality.getFramerate()));
			}
		}

		public SCResolutionList getResolutions(){
			return _quality != null ? _quality.getResolutions() : null;
		}
		
		public boolean isActive(){
			return _isActive;
		}
		
		public void setActive(boolean flag){
			_isActive = flag;
		}
		
		
		public boolean isInitialized(){
			return _quality != null;
		}
		
		
		public void setResolutionIdx(int idx, boolean send) {
			if(_quality != null){
				_quality.setResolution(idx, send);
			}						
		}
		
		
		public void setTargetBitrate(int kbit, boolean send){
			if(_quality != null){
				_quality.setTargetBitrate(kbit, send);
			}						
		}
		
		public void setTargetFramerate(int fps, boolean send) {
			if(_quality != null){
				_quality.setFramerate(fps, send);
			}			
		}

		public void setMaxQuantizer(int maxQuantizer,
				boolean send) {
			if(_quality != null){
				_quality.setMaxQuantizer(maxQuantizer, send);
			}						
		}
		
		public void handleRemoteStatus(final IVideoMaster video, SCVideoCallStatus stat){
			
			if(stat != null){
				if(_remoteVideoStatQueue.size() > MAX_QUEUE_SIZE){
					_remoteVideoStatQueue.remove(0);
				}
				_remoteVideoStatQueue.add(stat);
				// process does nothing until both queues hold a report, so a report on one side
				// waits for its counterpart.
				process(video);
				
			}
		}
		
		public void handleLocalStatus(final IVideoMaster video, SCVideoCallStatus stat){
			if(stat != null){
				if(_localVideoStatQueue.size() > MAX_QUEUE_SIZE){
					_localVideoStatQueue.remove(0);
				}
				
				_localVideoStatQueue.add(stat);
				process(video);
			}
		}
		
		/**
		 * Pairs are taken oldest first. They are dequeued and counted even when the adapter is
		 * uninitialized, inactive or force-disabled, so the queues drain and step gaps keep
		 * advancing.
		 */
		public synchronized void process(final IVideoMaster video){
			if(_localVideoStatQueue.isEmpty() || _remoteVideoStatQueue.isEmpty()){
				return;
			}	

			++_statCount;			
			
			final SCVideoCallStatus localVStat = _localVideoStatQueue.remove(0);
			final SCVideoCallStatus remoteVStat = _remoteVideoStatQueue.remove(0);
			
			if(!isInitialized() ||  !_isActive || _forceDisabled){
				return;
			}

			
			final Action action = updateState(localVStat, remoteVStat);
			
			Ln.d("fc_vstat", "----> Next Action: %s", action);
			
			// Connection quality is reported to the video before the action thread starts.
			handleConnectionQuality(video);
			
			// The chosen step runs on its own thread, so process returns without waiting on
			// VideoQuality. Frame-rate changes already happened synchronously in handleFrameRate.
			new Thread(){
				@Override
				public void run(){
					switch(action){
					case None:
						break;
					case IncreaseBitrate:
						{
							_quality.increaseBitrate(true);
							EventBus.getDefault().post(new SCVideoBitrateEvent(_quality.getBitrate()));
						}						
						break;
					case DecreaseBitrate:
						_quality.decreaseBitrate(true);
						EventBus.getDefault().post(new SCVideoBitrateEvent(_quality.getBitrate()));
						break;
					case IncreaseResolution:
						_quality.increaseResolution(true);
						EventBus.getDefault().post(new SCVideoResolutionEvent(_quality.getResolutions(), _quality.getResolution()));
						break;
					case DecreaseResolution:
						_quality.decreaseResolution(true);
						EventBus.getDefault().post(new SCVideoResolutionEvent(_quality.getResolutions(), _quality.getResolution()));
						break;					
					// updateState never returns IncreaseFramerate or DecreaseFramerate, so those
					// would land here.
					default:
						Ln.d("fc_vstat", "* * * Unexpected action: %s", action);
						break;
					}				
				}
			}.start();
		}

		public void setForceDisabled(boolean forceDisabled) {
			_forceDisabled = forceDisabled;
		}
		
		private void handleConnectionQuality(final IVideoMaster video) {
			// Maps the smoothed local-to-remote fps ratio, which is at most 1, to a level from 0
			// to 3. For example, 0.96 gives 3, 0.9 gives 2, 0.75 gives 1 and 0.6 gives 0.
			if(video != null && _statRatio != null){
				final float f = _statRatio.localToRemoteFps;
				int quality;
				if(f > 0.94){
					quality = 3;
				}
				else if(f > 0.85){
					quality = 2;
				}		
				else if(f > 0.70){
					quality = 1;
				}
				else {
					quality = 0;
				}
				
				// Lost packets can only lower a quality of 2 or 3: above 3.0 it gives 1, above 0.1
				// it gives 2.
				if(quality > 1){
					final float lostPackets = CaptureSettings.getInstance().getLostPackets();
					if(lostPackets > 3.0f){
						quality = 1;
					}
					else if(lostPackets > 0.1){
						quality = 2;
					}
				}
				
				Ln.d("fc_vstat", "handleConnectionQuality() - %f / %d", f, quality);
				video.onConnectionQuality(quality);
			}						
		}


		/**
		 * A slow encoder returns early. Otherwise the first match wins among: remote slow, fps
		 * ratio above 0.9 (increase), fps ratio below 0.85 (decrease), and decoder slow (decrease
		 * with no step gap).
		 */
		private Action updateState(SCVideoCallStatus local, SCVideoCallStatus remote){
			Action action = Action.None;
			if(remote != null && local != null){
				updateStatRatio(local, remote);
				// Weights are about 0.8 old and 0.2 new. For example, _remoteFps 10 and a sent
				// rate of 5 give 8.0 + 1.0 = 9.0.
				_remoteFps = (_remoteFps * 0.8f) + (remote.getSentFps() * 0.19999999f);
				_localFps = (_localFps * 0.8f) + (local.getSentFps() * 0.19999999f);
				
				Ln.d("fc_vstat", "Update - fpsRatio: %f, drRatio: %f; incMark/stepsize: %d/%d; decMark/stepsize: %d/%d; remoteFPS: %f; incCount: %d",  _statRatio.localToRemoteFps, _statRatio.localToRemoteDatarate, _increaseMark, _nextIncreaseStepsize, _decreaseMark, _nextDecreaseStepsize, _remoteFps, _increaseBitrateCount);
				
				// The frame rate is reset on every pair, before any action is chosen.
				handleFrameRate();
				
				final boolean decoderSlow = (_statRatio.localToRemoteFps < 0.65) || (CaptureSettings.getInstance().getLostPackets() > 0.5);
				final CpuUsage cpuUsage = CpuUsage.getInstance();						
				Ln.d("fc_tmp", "CpuStat: %s", cpuUsage.toString());
				final float encodingTime = CaptureSettings.getInstance().getEncodingTime();
				// 0 = slowest device level, 3 = fastest
				final int fpsLevel = encodingTime > 35 ? 0 : (encodingTime > 30 ? 1 : (encodingTime > 25 ? 2 : 3));
				// The first 15 pairs never count as a slow encoder.
				final boolean encoderSlow = fpsLevel == 0 && (_statCount > 15);
				
				if(encoderSlow) {
					Ln.d("fc_vstat", "* * * Device is slow: %f", CaptureSettings.getInstance().getEncodingTime());
					++_badFrameRateCount;
					// The first forced decrease only resets the counter. The second and later ones
					// also stop resolution increases.
					if(_badFrameRateCount > 20) {
						_badFrameRateCount = 0;
						++_resolutionDecreaseCount;
						if(_resolutionDecreaseCount > 1){
							_allowResolutionIncrease = false;
							_maxRemoteResUntilSlow = remote.getResHeight() * remote.getResWidth();
						}
						return Action.DecreaseResolution;
					}    	
					
					// This path requests a decrease without moving marks, step sizes or the
					// increase counter.
					return Action.DecreaseBitrate;
				}
				
				if(fpsLevel > 0){
					--_badFrameRateCount;
					if(_badFrameRateCount < 0){
						_badFrameRateCount = 0;
					}			
					
					if((remote.getResHeight() * remote.getResWidth()) < _maxRemoteResUntilSlow){
						_maxRemoteResUntilSlow = -1;
					}
					
				}
										
				
				// The bookkeeping records a bitrate decrease, but the action returned is a
				// resolution decrease.
				if(isRemoteSlow() && _statCount > 20 && isDecreasingAllowed(false)){
						decreaseBitrate();
						action = Action.DecreaseResolution;						
				}
				else if(_statRatio.localToRemoteFps > 0.9 && isIncreasingAllowed() && !decoderSlow){
					increaseBitrate();
					action = Action.IncreaseBitrate;	
					
					final boolean hasMoreCpuPower = fpsLevel > 0;

                    // The counter is incremented before this check, so the fifth increase in a row
                    // becomes IncreaseResolution and the counter restarts at 0.
                    if(_increaseBitrateCount > 4 && hasMoreCpuPower && _allowResolutionIncrease){
						action = Action.IncreaseResolution;
						_increaseBitrateCount = 0;
					}
				}
				else if(_statRatio.localToRemoteFps < 0.85 && isDecreasingAllowed(false)) {
					action = Action.DecreaseBitrate;
					decreaseBitrate();
				}
				else if(decoderSlow && isDecreasingAllowed(decoderSlow)){
						action = Action.DecreaseBitrate;
						decreaseBitrate();						
				}
			}
			
			return action;
		}

		
		private void handleFrameRate(){
			// For example, local 18 and remote 10 differ by 8, so the frame rate is set to 10 + 6
			// = 16. Otherwise it returns to 15.
			if(_localFps - _remoteFps > 5) {
				final int rfps = (int)_remoteFps + 6;
				Ln.d("fc_vstat", "****** FPS force: %d", rfps);
				_quality.setFramerate(rfps, true);
								
			}
			else {
				_quality.setFramerate(15, true);
			}
		}
		
		private void decreaseBitrate(){
			_decreaseMark = _statCount;
            _nextIncreaseStepsize = raiseStepsize(_nextIncreaseStepsize);
            _nextDecreaseStepsize = lowerStepsize(_nextDecreaseStepsize);
			_increaseBitrateCount = 0;
		}
		
		private void increaseBitrate(){
			_increaseMark = _statCount;            
            _nextDecreaseStepsize = raiseStepsize(_nextDecreaseStepsize);
            _nextIncreaseStepsize = lowerStepsize(_nextIncreaseStepsize);
			++_increaseBitrateCount;

		}
		
		private int raiseStepsize(int v){
			// Doubling from 5 gives 10, 20, then 32 because of the cap.
			v = v * 2;
			return v <= 32 ? v : 32;
		}

		private int lowerStepsize(int v){
			// Integer truncation takes 32 to 21, 14, 9, 6, then 5 because of the floor.
			v = (int)((float)v / 1.5);
			return v >= 5 ? v : 5;
		}

		
		private boolean isRemoteSlow(){			
			return _remoteFps < 7;
		}
		
		/**
		 * For example, with a step size of 5 and a decrease at pair 20, the next decrease is
		 * allowed from pair 26.
		 */
		private boolean isDecreasingAllowed(boolean force){
			int stepsize = force ? 0 : _nextDecreaseStepsize;
			return _statCount - _decreaseMark > stepsize;
		}



		private boolean isIncreasingAllowed(){
            // Besides the step gap, lost packets must be under 0.01, which is stricter than the
            // 0.5 decoder-slow threshold.
            return (_statCount - _increaseMark > _nextIncreaseStepsize && CaptureSettings.getInstance().getLostPackets() < 0.01);
		}
		
		private void updateStatRatio(SCVideoCallStatus local, SCVideoCallStatus remote){
			// The first pair sets the ratios directly; later pairs blend into them.
			if(_statRatio == null){
				_statRatio = new VStatRatio(local, remote);
			}
			else {
				_statRatio.update(local, remote);
			}
		}
		
		
		public void activate(final boolean flag){
			
			_isActive = flag;
		}

		public VideoQuality getQuality() {
			return _quality;
		}
		
		private void log(final String s){
			Ln.d("fc_vstat", s);			
		}
	}


}
