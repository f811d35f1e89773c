/*
 * Connects a device camera and an RTP session for a video call. Camera preview buffers enter
 * through onPreviewFrame and pass a gate for state, resolution switching and frame rate. Frames
 * that pass are optionally filtered, deinterlaced, copied as the last captured frame and queued to
 * a NativeVideoEncodingThread; getCaptureVideoFrame takes the results from that thread. In the
 * other direction, startVideoStreaming starts a reader thread that waits for setRtpContext, reads
 * decoded frames, queues up to five and reports each new stream source to the weakly held master.
 * Quality settings go to the SDK's video quality handler, and camera changes seen through
 * CameraManager re-initialise it and the filter. dispose stops both threads, wakes a waiting
 * reader, notifies the master and unregisters.
 */
package com.belmevia.sdk.pub.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativevideo.NativeVideo;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.lib.contact2.DisplayRotation;
import com.belmevia.sdk.lib.contact2.ThreadExtra;
import com.belmevia.sdk.lib.reflect.hardware.CameraReflect;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.pub.c2callclient.events.FirstVideoFrameReceivedEvent;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IVideoFilterHandler;
import com.belmevia.sdk.pub.data.IBlockingDataProvider;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCamSwitchEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoFramerateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoMaxQuantizerEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.gpuimage.GPUImageHandler;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class SCVideoSlave implements IVideoSlave {

    /**
     * Used when the capture rate is 0. It also sets the screen-share default: 15 / 5 = 3 fps under
     * integer division.
     */
    public static final int DEFAULT_FRAMERATE = 15;
    /**
     * Starts as a reference to null, so get() can be called safely before setVideoMaster. Callers
     * must still expect null once the master has been collected.
     */
    private WeakReference<IVideoMaster> _videoMaster = new WeakReference<IVideoMaster>(null);
    private NativeRtpContext _rtpContext;
    private int _targetCaptureFrameRate = DEFAULT_FRAMERATE;
    private int _targetScreenShareFrameRate = DEFAULT_FRAMERATE / 5;
    /**
     * Reused copy buffer, reallocated only when the frame length changes. _lastCapturedFrame.data
     * points at this same array, so each captured frame overwrites what earlier readers saw.
     */
    private byte[] _tmpCapturedFrame = new byte[0];
    private RawFrame _lastCapturedFrame;
    private boolean _isLastCapturedFrameDirty;
    private IVideoSlave.State _videoSlaveState = IVideoSlave.State.PlayAndCapture;
    private boolean _isVideoQualityManagerStarted;
    private VideoStreamReaderThread _videoStreamReaderThread;
    private final SCResolution _receiveRes = new SCResolution();
    private final SCResolution _sendRes = new SCResolution();
    /**
     * Starts true. The reader thread blocks in waitUntilFalse until setRtpContext or dispose sets
     * it false.
     */
    private final SimpleLock _rtpContextWaitLock = new SimpleLock(true);
    /**
     * Incremented in the finally of every onPreviewFrame call, early returns included. filterFrame
     * uses it to log timing on every hundredth frame, and dispose resets it.
     */
    private long _previewFrameCount;
    /**
     * Set true only when a reader thread starts running, and set false by dispose. Both the
     * preview path and the reader loop read it, hence volatile.
     */
    private volatile boolean _isActive;
    private long _lastFrameTime;
    /**
     * Milliseconds of lateness carried between frames by handleWaitForFps, kept within 0..100.
     */
    private long _fpsOverhead;
    private boolean _isGroupCall;
    private Object _recoder;
    private Bitmap _glBitmap;
    private View _view;
    private Dimension _previewDimen = new Dimension();
    private final GlobalCamObserver _globalCamObserver = new GlobalCamObserver();
    /**
     * The caller's map is stored as given by setGroupCallInfos. The ConcurrentHashMap exists only
     * as the empty starting point for the first diff.
     */
    private Map<Long, SCGroupCallStreamInfo> _groupCallInfos;
    private long _ownSsrc;
    private boolean _hasCaptureStarted;
    private final CaptureView _captureView;
    /**
     * While true, every preview buffer goes straight back to the camera unprocessed.
     */
    private boolean _prepareResolutionSwitch;
    private long _receivedFrameCount;
    /**
     * Stays null until onStartEncodingThread runs, and dispose clears it again. While it is null,
     * preview buffers are handed back unencoded.
     */
    private NativeVideoEncodingThread _videoEncodingThread;

    /**
     * Registers for camera-change notifications and SDK events. dispose removes both registrations
     * when video is available on the device.
     */
    public SCVideoSlave() {
        CameraManager.getInstance().addObserver(_globalCamObserver);
        SCCoreFacade.instance().subscribe(this);
        _captureView = new CaptureView();

        // The filter is initialised here and again in setupFilterHandler on every camera change.
        if (C2CallSdk.videoFilterHandler() != null) {
            C2CallSdk.videoFilterHandler().init();
        }

    }


    @Override
    public void setRtpContext(NativeRtpContext rtpContext) {
        // The context is stored before the lock is released. A reader woken by the lock then finds
        // it non-null instead of looping again.
        this._rtpContext = rtpContext;
        _rtpContextWaitLock.setValue(false);
    }


    /**
     * Does nothing without an RTP context. Without force, it acts only while the quality handler
     * is not yet initialised, so the per-frame call from checkPreviewProcessCondition is a no-op
     * after the first success. A negative index selects the handler's default for a group or
     * one-to-one call; for example, a camera change carrying Integer 2 calls
     * initVideoQuality(resolutions, 2). An empty or null resolution list leaves the handler
     * untouched.
     */
    private void initQualityManager(boolean force, int resolutionIdx) {

        if (_rtpContext != null && (force || !C2CallSdk.videoQualityHandler().isInitialized())) {
            SCResolutionList resolutions = CameraManager.getInstance().getSupportedResolutions();

            if (resolutions != null && !resolutions.isEmpty()) {
                int option = (resolutionIdx < 0 ?
                        C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(C2CallSdk.context(), isGroup()) :
                        resolutionIdx);
                C2CallSdk.videoQualityHandler().initVideoQuality(resolutions, option);
            }
        }

    }


    @Override
    public SCResolutionList getCamResolutions() {
        // Null when no quality handler is configured.
        return (C2CallSdk.videoQualityHandler() == null ? null : C2CallSdk.videoQualityHandler().getInitializedResolutions());
    }


    @Override
    public IVideoMaster getVideoMaster() {
        return this._videoMaster.get();
    }


    @Override
    public void setFrameProviderChangedListener(IDataChangedListener<IBlockingDataProvider<FrameData>> listener) {
    }


    @Override
    public IBlockingDataProvider<FrameData> getFrameProvider() {
        // The current reader thread, or null before startVideoStreaming and after dispose. A
        // restart replaces it, so a reference held from before the restart still points at the old
        // thread.
        return this._videoStreamReaderThread;
    }


    @Override
    public void setVideoMaster(IVideoMaster videoMaster) {
        Ln.d("fc_video", "SCVideoSlave.setVideoMaster() - %s", videoMaster);
        // Only weakly held, so the slave does not keep the master alive.
        this._videoMaster = new WeakReference<IVideoMaster>(videoMaster);
    }


    @Override
    public void setRotation(int angle) {
        Ln.d("fc_video", "SCVideoSlave.setRotation() - %d, stack: %s", angle, ThreadExtra.currentStackTrace());

        // A rotation set before onStartEncodingThread is not stored anywhere and is lost.
        if (_videoEncodingThread != null) {
            _videoEncodingThread.setRotation(angle);
        }

        Ln.d("fc_video", "SCVideoSlave.setRotation() - done");
    }


    @Override
    public long getReceivedFrameCount() {
        return _receivedFrameCount;
    }


    @Override
    public void setVideoState(State videoSlaveState) {
        // Read on every preview frame. A state that is not playing returns buffers untouched, and
        // screen sharing switches the frame limiter to the screen-share rate.
        this._videoSlaveState = videoSlaveState;
    }


    @Override
    public int getTargetCaptureFrameRate() {
        return _targetCaptureFrameRate;
    }


    @Override
    public void setTargetCaptureFrameRate(int framerate) {
        // Without a quality handler, the rate is neither stored nor announced, so the call has no
        // effect. A stored 0 is later replaced by DEFAULT_FRAMERATE in handleWaitForFps.
        if (C2CallSdk.videoQualityHandler() != null) {
            C2CallSdk.videoQualityHandler().setTargetFramerate(framerate, true);
            _targetCaptureFrameRate = framerate;
            EventBus.getDefault().post(new SCVideoFramerateEvent(framerate));
        }
    }

    @Override
    public void setTargetBitrate(int bitrate, boolean force) {
        if (C2CallSdk.videoQualityHandler() != null) {
            C2CallSdk.videoQualityHandler().setTargetBitrate(bitrate, force);
        }
    }

    @Override
    public void setMaxQuantizer(int quantizer, boolean force) {
        if (C2CallSdk.videoQualityHandler() != null) {
            C2CallSdk.videoQualityHandler().setMaxQuantizer(quantizer, force);
            // The event is posted only after the handler has accepted the value, so listeners
            // never see a quantizer that was not forwarded.
            EventBus.getDefault().post(new SCVideoMaxQuantizerEvent(quantizer));
        }
    }

    @Override
    public void setTargetScreenShareFrameRate(int framerate) {
        // This rate becomes the divisor in handleWaitForFps while screen sharing. Unlike the
        // capture rate, a zero value is not replaced there.
        _targetScreenShareFrameRate = framerate;
    }


    @Override
    public RawFrame getLastCapturedFrame() {
        // The returned object is shared and mutated in place by updateLastCapturedFrame, so its
        // data and size can change after it is returned.
        return _lastCapturedFrame;
    }


    @Override
    public boolean isLastCapturedFrameAvailable() {
        return _lastCapturedFrame != null;
    }


    @Override
    public void setGroupCall(boolean isGroupCall) {
        this._isGroupCall = isGroupCall;
    }


    @Override
    public boolean isGroup() {
        return _isGroupCall;
    }


    @Override
    public void releaseLastCapturedFrame() {
        this._isLastCapturedFrameDirty = true;
    }


    @Override
    public void deleteLastCapturedFrame() {
        // Drops only the wrapper. The next update creates a new RawFrame but still reuses the
        // _tmpCapturedFrame array.
        this._lastCapturedFrame = null;
    }


    @Override
    public void setResolutionIdx(int resolutionIdx, boolean fromUser) {
        if (C2CallSdk.videoQualityHandler() != null) {
            C2CallSdk.videoQualityHandler().setResolutionIdx(resolutionIdx, fromUser);
        }
    }


    @Override
    public void activateVideoQualityManager(boolean activate) {
        // Forwarded only while _isVideoQualityManagerStarted is true; otherwise the request is
        // silently ignored.
        if (C2CallSdk.videoQualityHandler() != null && _isVideoQualityManagerStarted) {
            C2CallSdk.videoQualityHandler().activate(activate);
        }
    }


    @Override
    public void forceDisableVideoQualityManager(boolean disabled) {
        Ln.d("fc_video", "SCVideoSlave.forceDisableVideoQualityManager() - disable: %b, qualityManagerStarted: %b", disabled, _isVideoQualityManagerStarted);
        if (C2CallSdk.videoQualityHandler() == null) {
            Ln.w("fc_video", "* * * WarningSCVideoSlave.forceDisableVideoQualityManager() - _qualityManager is null!");
            return;
        }

        C2CallSdk.videoQualityHandler().forceDisabled(disabled);
    }


    @Override
    public void setGroupCallInfos(Map<Long, SCGroupCallStreamInfo> groupCallInfos) {
        // On the first call, an empty map is created so the snapshot below has something to copy.
        // With an empty old map, no stream can count as removed.
        if (this._groupCallInfos == null) {
            _groupCallInfos = new ConcurrentHashMap<Long, SCGroupCallStreamInfo>();
        }

        // The snapshot must be taken before the field is replaced, otherwise the diff would
        // compare the new map with itself.
        Map<Long, SCGroupCallStreamInfo> oldInfos = new ConcurrentHashMap<Long, SCGroupCallStreamInfo>(this._groupCallInfos); // clone 
        // Stored without copying, so later changes the caller makes to its map show up through
        // getGroupCallInfos.
        this._groupCallInfos = groupCallInfos;
        handleRemovedStreams(oldInfos, _groupCallInfos);
    }


    @Override
    public Map<Long, SCGroupCallStreamInfo> getGroupCallInfos() {
        return _groupCallInfos;
    }


    @Override
    public long getOwnSscr() {
        return _ownSsrc;
    }


    @Override
    public void prepareResolutionSwitch() {
        this._prepareResolutionSwitch = true;
    }


    @Override
    public void commitResolutionSwitch() {
        this._prepareResolutionSwitch = false;
    }


    /**
     * Copies both maps into private HashMaps, so concurrent edits to the originals cannot disturb
     * the key scan. It then collects keys present in the old map but missing from the new one. For
     * example, old {1,2,3} and new {2,4} give removed {1,3}, and the master also receives the
     * remaining keys {2,4}. Added streams are not reported here; the reader thread reports them as
     * frames arrive.
     */
    private synchronized void handleRemovedStreams(Map<Long, SCGroupCallStreamInfo> oldInfos, Map<Long, SCGroupCallStreamInfo> newInfos) {
        Map<Long, SCGroupCallStreamInfo> oldClone = new HashMap<Long, SCGroupCallStreamInfo>();
        Map<Long, SCGroupCallStreamInfo> newClone = new HashMap<Long, SCGroupCallStreamInfo>();

        if (oldInfos != null) {
            oldClone.putAll(oldInfos);
        }

        if (newInfos != null) {
            newClone.putAll(newInfos);
        }

        Ln.d("fc_video", "SCVideoSlave.handleRemovedStreams() - old: %s, new: %s", oldClone, newClone);

        Set<Long> remove = new HashSet<Long>();
        for (Long ssrc : oldClone.keySet()) {
            if (!newClone.containsKey(ssrc)) {
                remove.add(ssrc);
            }
        }

        IVideoMaster master = this._videoMaster.get();

        Ln.d("fc_video", "SCVideoSlave.handleRemovedStreams() - remove: %s, master: %s", remove, master);

        // No callback when nothing was removed or the master has already gone.
        if (master != null && !remove.isEmpty()) {
            master.onVideoStreamsRemoved(remove, new HashSet<Long>(newClone.keySet()));
        }
    }


    /**
     * Filters the buffer in place. Returns true whenever a filter handler exists, even if filter()
     * reported failure; that failure is only logged. Returns false only when no handler is
     * present.
     */
    private boolean filterFrame(byte[] data, int width, int height) {
        boolean filtered = false;
        if (C2CallSdk.videoFilterHandler() != null) {

            long start = System.currentTimeMillis();
            if (!C2CallSdk.videoFilterHandler().filter(data, width, height)) {
                Ln.w("tmp", "* * * Warning: SCVideoSlave.filterFrame() - filtering failed");
            }

            // Logs the timing only for frame counts 0, 100, 200 and so on, to keep per-frame
            // logging down.
            if (_previewFrameCount % 100 == 0) {
                long duration = System.currentTimeMillis() - start;
                Ln.d("fc_tmp", "SCVideoSlave.filterFrame() - duration: %dms", duration);
            }

            filtered = true;
        }
        return filtered;
    }


    /**
     * Camera preview callback. Gate, filter, size check, deinterlace, last-frame copy, then
     * hand-off to the encoder. Each early exit before the size check hands the buffer back to the
     * camera. Exceptions are printed and swallowed, and the frame is always counted in finally.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            if (!checkPreviewProcessCondition(data, camera)) {
                return;
            }

            // Size comes from CameraManager's current resolution, not from the Camera argument.
            int w = CameraManager.getInstance().getResolution().width;
            int h = CameraManager.getInstance().getResolution().height;
            if (_videoEncodingThread == null) {
                CameraManager.getInstance().addCallbackBuffer(data);
                return;
            }

            if (GPUImageHandler.isAvailable() && C2CallSdk.videoFilterHandler() != null) {
                if (!filterFrame(data, w, h)) {
                    Ln.w("fc_tmp", "* * * Warning: SCVideoSlave.onPreviewFrame() - filtering failed");
                    CameraManager.getInstance().addCallbackBuffer(data);
                    return;
                }
            }

            _videoEncodingThread.setCamera(camera);

            // YUV 4:2:0 frame size of 1.5 bytes per pixel, for example 640x480 gives 460800. A
            // shorter buffer means the resolution changed under this callback.
            int size = (int) (w * h * 1.5);
            if (data.length < size) {
                Ln.d("fc_tmp", "SCVideoSlave.onPreviewFrame() - wrong buffer size: %d / %d", data.length, size);
                return;
            }

            // The send resolution changes only after the buffer has passed the size check.
            _sendRes.width = w;
            _sendRes.height = h;

            // Runs before the copy and the encode, so the last captured frame and the encoder both
            // see the converted layout.
            deinterlaceFrame(data, w, h);

            // Copied before hand-off, because once processFrame accepts the buffer the encoding
            // thread owns it.
            updateLastCapturedFrame(data, w, h);

            // False means the encoder queue is full. The frame is dropped and its buffer goes back
            // to the camera immediately.
            if (!this._videoEncodingThread.processFrame(data, w, h, null)) {
                Ln.w("fc_tmp", "* * * Warning: SCVideoSlave.onPreviewFrame() - video encoding queue is full -> dropping frame");
                CameraManager.getInstance().addCallbackBuffer(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ++_previewFrameCount;
        }
    }


    /**
     * Passes the plane sizes to the native routine: for 640x480, y = 307200 luma bytes and uv =
     * 153600 chroma bytes.
     */
    private void deinterlaceFrame(byte[] data, int w, int h) {

        int uv = w * h / 2;
        int y = w * h;
        NativeVideo.instance().deinterlace(data, y, uv);
    }


    /**
     * Copies the frame into the reused _tmpCapturedFrame array. The RawFrame is created once and
     * then mutated in place. A null frame is logged and leaves the previous contents unchanged.
     */
    @Override
    public void updateLastCapturedFrame(byte[] frame, int w, int h) {
        if (frame == null) {
            Ln.w("fc_video", "* * * Warning: SCVideoSlave.updateLastCapturedFrame() - frame buffer is null!");
        } else {
            if (_tmpCapturedFrame.length != frame.length) {
                _tmpCapturedFrame = new byte[frame.length];
            }

            System.arraycopy(frame, 0, _tmpCapturedFrame, 0, frame.length);

            byte[] copy = _tmpCapturedFrame;

            if (_lastCapturedFrame == null) {
                _lastCapturedFrame = new RawFrame(copy, w, h);
            }
            _lastCapturedFrame.data = copy;
            _lastCapturedFrame.width = w;
            _lastCapturedFrame.height = h;
        }
    }


    /**
     * Order matters: resolution switch, inactive cleanup, null data, non-playing state, quality
     * init, frame-rate limiting. Returns true only when the frame should be encoded.
     */
    private boolean checkPreviewProcessCondition(final byte[] data, final Camera camera) {
        // With the camera's callback-buffer scheme, a buffer that is not handed back through
        // addCallbackBuffer is no longer available to the camera. That is why every early exit
        // here returns the buffer first.
        if (_prepareResolutionSwitch) {
            Ln.d("fc_video", "SCVideoSlave.onPreviewFrame() -- resolutionSwitch in progress...");
            CameraManager.getInstance().addCallbackBuffer(data);
            return false;

        }

        // Only clears the preview callback when capture has started. It does not return, so the
        // current frame still goes through the remaining checks.
        if (!_isActive) {
            // releasing cam
            if (_hasCaptureStarted) {
                Ln.x("fc_nativertp", "onPreviewFrame() -- isActive == false -> releasing cam -- this: %s", this);
                CameraReflect.setPreviewCallback(camera, null);
            }
        }

        // A null buffer has nothing to hand back, so it is simply ignored.
        if (data == null) {
            Ln.x("fc_nativertp", "onPreviewFrame() -- data is null (Resolution changed?) -> ignore");
            return false;
        }

        if (!this._videoSlaveState.isPlaying()) {
            CameraManager.getInstance().addCallbackBuffer(data);
            // The limiter still runs in non-playing states, so its timing stays current. Screen
            // sharing captures the view only on frames the limiter lets through.
            if (!handleWaitForFps() && _videoSlaveState.isScreenSharing()) {
                screenCapture();
            }

            return false;
        }

        // Without force, this initialises the quality handler only once, on the first playing
        // frame after an RTP context exists.
        initQualityManager(false, -1);


        if (handleWaitForFps()) {
            CameraManager.getInstance().addCallbackBuffer(data);
            return false;
        }

        return true;
    }


    @Override
    public void onPreStop() {
        // Forwards to the master if present; exceptions thrown by the master are printed and
        // swallowed.
        Ln.d("fc_nativertp", "SCVideoSlave.onPreStop()");
        try {
            if (_videoMaster.get() != null) {
                _videoMaster.get().onVideoPreStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks whether the current frame has to be skipped to keep the target frame rate.
     *
     * @return True if the frame has to be skipped, otherwise false.
     */
    private boolean handleWaitForFps() {
        // A zero rate is replaced and stored as 15. Without this, 1000 / fps below would divide by
        // zero.
        if (_targetCaptureFrameRate == 0) {
            _targetCaptureFrameRate = DEFAULT_FRAMERATE;
        }

        long fps = (_videoSlaveState.isScreenSharing() ? _targetScreenShareFrameRate : _targetCaptureFrameRate);


        // Integer milliseconds per frame: 15 fps gives 66 ms, and 3 fps gives 333 ms.
        long minTime = 1000 / fps;

        // On the first call, the previous frame is treated as exactly minTime ago, so the first
        // frame is accepted.
        if (_lastFrameTime == 0) {
            _lastFrameTime = System.currentTimeMillis() - minTime;
        }
        long time = System.currentTimeMillis() - _lastFrameTime;
        boolean ret = false;

        // Lateness carried over lets later frames through early. With minTime 66, a frame at 80 ms
        // is accepted and overhead becomes 14. A frame 55 ms later is still accepted, since 55 >=
        // 52, and overhead drops by 11 to 3.
        if (time < (minTime - _fpsOverhead)) {
            ret = true;
        } else {
            if (time < minTime) {
                _fpsOverhead -= (minTime - time); // gain some extra time!						
            }

            _lastFrameTime = System.currentTimeMillis();
            if (time > minTime) {
                _fpsOverhead = (time - minTime) + _fpsOverhead;
            }


            // The 0..100 clamp means a long stall can earn at most 100 ms of early frames, not a
            // burst.
            if (_fpsOverhead < 0) {
                _fpsOverhead = 0;
            }
            if (_fpsOverhead > 100) {
                _fpsOverhead = 100;
            }
        }
        return ret;
    }


    @Override
    public VideoFrame getCaptureVideoFrame() {
        // Returns null when no encoding thread exists; otherwise the encoder's processed frame.
        if (this._videoEncodingThread == null) {
            Ln.e("fc_video", "* * * Error: getCaptureVideoFrame() - _videoEncodingThread is null!");
            return null;
        } else {
            return this._videoEncodingThread.takeProcessedFrame();
        }
    }


    @Override
    public boolean isCaptureFrameAvailable() {
        return this._videoEncodingThread != null && this._videoEncodingThread.getAvailableFrameCount() > 0;
    }


    @Override
    public void onStartEncodingThread() {
        // The thread receives whatever context is set at this moment, which is null if
        // setRtpContext has not been called yet.
        this._videoEncodingThread = new NativeVideoEncodingThread(_rtpContext);
        this._videoEncodingThread.start();
    }


    @Override
    public double getAvgEncodingDuration() {
        return this._videoEncodingThread != null ? this._videoEncodingThread.getAvgEncodingDuration() : 0;
    }


    @Override
    public void updateQuality(VideoQuality videoQuality, int vpxQuality) {
        if(this._videoEncodingThread != null) {
            this._videoEncodingThread.updateQuality(videoQuality, vpxQuality);
        }
    }


    @Override
    public void dispose() {
        // Runs in this order: unregister, mark inactive, wake a waiting reader, stop both threads,
        // notify the master, destroy the filter. The finally block runs even on the early return
        // below.
        Ln.x("fc_nativertp", "SCVideoSlave.dispose()");

        try {
            // Returning here skips unregistering and thread shutdown, but finally still resets the
            // counters and clears the VideoCallManager slave.
            if (!VideoManager.isVideoAvailable()) {
                Ln.x("fc_nativertp", "dispose() - there is no video available on this device.");
                return;
            }

            CameraManager.getInstance().deleteObserver(_globalCamObserver);

            SCCoreFacade.instance().unsubscribe(this);
            // Cleared before the lock is released, so a woken reader thread exits its loop instead
            // of waiting again.
            _isActive = false;

            // Setting the value false and calling notifyAll on the lock's monitor wakes a reader
            // blocked in waitUntilFalse. That reader then sees a null context and an inactive
            // flag.
            _rtpContextWaitLock.setValue(false);
            synchronized (_rtpContextWaitLock) {
                _rtpContextWaitLock.notifyAll();
            }

            if (_videoEncodingThread != null) {
                // Deactivated and interrupted, then dropped. Later preview frames then take the
                // null-encoder path and return their buffers.
                _videoEncodingThread.setActive(false);

                _videoEncodingThread.interrupt();
                _videoEncodingThread = null;
            }

            if (_videoStreamReaderThread != null) {
                _videoStreamReaderThread.interrupt();
                _videoStreamReaderThread = null;
            }


            if (_videoMaster.get() != null) {
                Ln.x("fc_nativertp", "SCVideoSlave.dispose() - Calling master.onVideoStopped");

                Ln.x("fc_test", "SCVideoSlave.dispose() - Calling master.onVideoStopped 1 -- %s", this._videoMaster);
                Ln.x("fc_test", "SCVideoSlave.dispose() - Calling master.onVideoStopped 2 -- %s", this._videoMaster.get());

                // The master is told only after both threads have been stopped.
                _videoMaster.get().onVideoStopped();
            }

            if (C2CallSdk.videoFilterHandler() != null) {
                C2CallSdk.videoFilterHandler().destroy();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            _isActive = false;
            _previewFrameCount = 0;
            // Runs on every path, including exceptions and the no-video return.
            VideoCallManager.getInstance().setVideoSlave(null);
        }
    }


    @Override
    public void startVideoStreaming() {
        Ln.x("fc_nativertp", "SCVideoSlave.startVideoStreaming()");

        // Only one reader runs at a time. The old one is interrupted, and the new one sets
        // _isActive true again when it starts.
        if (_videoStreamReaderThread != null) {
            _videoStreamReaderThread.interrupt();
            _videoStreamReaderThread = null;
        }

        _videoStreamReaderThread = new VideoStreamReaderThread();
        _videoStreamReaderThread.start();
    }


    /**
     * Delivered on the posting thread through the subscription made in the constructor. Only the
     * Released state is handled; other states are ignored.
     */
    @SCEventCallback(threadMode = SCThreadMode.PostThread)
    private void onEvent(SCCamSwitchEvent evt) {
        Ln.d("fc_video", "SCVideoSlave.onEvent() - evt: %s", evt);
        switch (evt.getState()) {
            case Released:
                clearLastCapturedFrame();
                break;
        }
    }


    /**
     * Overwrites the shared frame in place with video-range black: luma 16 over width*height bytes
     * and neutral chroma 128 for the rest. For 640x480, 307200 bytes get 0x10 and the remaining
     * bytes get 0x80. Holders of the RawFrame see black once the camera is released.
     */
    private void clearLastCapturedFrame() {
        RawFrame frame = _lastCapturedFrame;
        if (frame != null && frame.data != null) {
            int y = frame.width * frame.height;
            Arrays.fill(frame.data, 0, y, (byte) 0x10);
            Arrays.fill(frame.data, y, frame.data.length, (byte) 0x80);
        }
    }


    /**
     * Re-initialises the filter, then sets flips from the normalised camera-to-device rotation. A
     * back camera at 0 or 180 flips vertically, and at 90 or 270 flips horizontally. A front
     * camera, or any other angle, gets no flip. Rotation is always passed as NORMAL; only the
     * flips vary.
     */
    private void setupFilterHandler() {
        IVideoFilterHandler filter = C2CallSdk.videoFilterHandler();

        if (filter == null) {
            return;
        }

        filter.init();

        int cam2deviceRotation = CameraManager.getInstance().getCamToDeviceRotation();

        int angle = DisplayRotation.normalizeAngle(cam2deviceRotation);


        boolean isFrontFacing = (CameraManager.getInstance().getOrientation().isFrontFacing);

        boolean flipHorizontal = false;
        boolean flipVertical = false;

        if (!isFrontFacing) {
            switch (angle) {
                case 0:
                    flipHorizontal = false;
                    flipVertical = true;
                    break;
                case 180:
                    flipHorizontal = false;
                    flipVertical = true;
                    break;
                case 90:
                    flipHorizontal = true;
                    flipVertical = false;
                    break;
                case 270:
                    flipHorizontal = true;
                    flipVertical = false;
                    break;

                default:
                    break;
            }
        }

        Ln.d("fc_trace_1", "SCVideoSlave.setupFilterHandler() - rotation: %d (%d), isFront: %b, flipH: %b, flipV: %b", cam2deviceRotation, angle, isFrontFacing, flipHorizontal, flipVertical);

        filter.setRotation(Rotation.NORMAL, flipHorizontal, flipVertical);
    }


    @Override
    public Set<Long> getVideoStreams() {
        // Returns the reader thread's live set, which that thread keeps changing, or a fresh empty
        // set when no reader exists.
        return this._videoStreamReaderThread != null ? this._videoStreamReaderThread.getSsrcData() : new HashSet<Long>();
    }


    @Override
    public Dimension getPreviewDimen() {
        return _previewDimen;
    }


    @Override
    public void setPreviewDimen(Dimension dimen) {
        this._previewDimen = dimen;
    }


    /**
     * Runs on each CameraManager notification. An Integer payload is taken as a resolution index;
     * any other payload gives -1, which means the default. Quality init is forced, and filter
     * setup errors are caught, so a filter failure cannot propagate into the notifier.
     */
    private class GlobalCamObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            Ln.d("fc_video", "%%%%% GlobalCam switch %%%%%%");

            int resolutionIdx = (data != null && data instanceof Integer ? (Integer) data : -1);

            initQualityManager(true, resolutionIdx);

            try {
                setupFilterHandler();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Reads decoded frames from the RTP context and serves them to consumers as a blocking
     * provider. The queue holds at most five frames.
     */
    private class VideoStreamReaderThread extends Thread implements IBlockingDataProvider<FrameData> {
        /**
         * Once set by finish, takeData and pollData return null without touching the queue.
         */
        private boolean _finished = false;

        private final ArrayBlockingQueue<FrameData> _processedFrames = new ArrayBlockingQueue<FrameData>(5);
        private final double _avgEncdoingDuration = 0;
        private boolean _isFirstFrame = true;
        /**
         * Grows as new sources appear and is never pruned here. getSsrcData exposes it directly.
         */
        private Set<Long> _ssrcData = new HashSet<Long>();


        @Override
        public void run() {
            Ln.d("fc_nativertp", "VideoStreamReaderThread.run()");
            try {
                // This is the only place _isActive becomes true, so preview frames see an active
                // slave only while a reader thread has started.
                _isActive = true;

                // Also ends once startVideoStreaming, starting a new reader, or dispose interrupts it.
                while (_isActive && !isInterrupted()) {

                    if (_rtpContext == null) {
                        Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - waiting for rtp context...");
                        // Blocks until setRtpContext or dispose releases the lock.
                        _rtpContextWaitLock.waitUntilFalse(0);
                        Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - waiting for rtp context... - done");
                    }

                    // Reached when the wait was ended by dispose or an interrupt rather than by
                    // setRtpContext. The loop condition then ends the thread.
                    if (_rtpContext == null) {
                        Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - rtp context is still null");
                        continue;
                    }
                    int orientation;
                    FrameInfo frameInfo = new FrameInfo();

                    ByteBuffer buffer;
                    buffer = _rtpContext.readDecodedVideoFrame(frameInfo);

                    long ssrc = frameInfo.getSsrc();

                    Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - read... - done. - src: %d - %dx%d", frameInfo.getSsrc(), frameInfo.getWidth(), frameInfo.getHeight());

                    // A null buffer ends the thread outright. No sentinel is queued, so a consumer
                    // in takeData can stay blocked.
                    if (buffer == null) {
                        Ln.x("fc_nativertp", "VideoStreamReaderThread.run() - read -> returned buffer is null!.");
                        break;
                    }

                    orientation = frameInfo.getOrientation();

                    final FrameData data = new FrameData(buffer, frameInfo, orientation);
                    data.ssrc = ssrc;
                    data.nativeContext = _rtpContext;

                    _receiveRes.width = frameInfo.getWidth();
                    _receiveRes.height = frameInfo.getHeight();

                    // Incoming size and orientation are pushed to CaptureSettings on every frame,
                    // not only when they change.
                    CaptureSettings.getInstance().setIncomingResolution(_receiveRes.width, _receiveRes.height, false);
                    CaptureSettings.getInstance().setRotation(frameInfo.getOrientation(), true);

                    // offer does not block. When five frames are already queued, the new frame is
                    // dropped.
                    this._processedFrames.offer(data);

                    // Fires once per reader thread, so restarting streaming fires the event again.
                    if (_isFirstFrame) {
                        _isFirstFrame = false;
                        Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - fire FirstVideoFrameReceivedEvent");
                        C2CallServiceMediator.getInstance().dispatchEvent(new FirstVideoFrameReceivedEvent());
                    }


                    if (!_ssrcData.contains(ssrc)) {
                        Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - add ssrc: %d", ssrc);
                        _ssrcData.add(ssrc);

                        IVideoMaster videoMaster = getVideoMaster();
                        if (videoMaster != null) {
                            // The master receives the live set, which already contains the new
                            // source.
                            videoMaster.onVideoStreamAdded(ssrc, _ssrcData);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - done.");
        }


        /**
         * Blocks until a frame arrives. On interrupt it prints the exception and returns null.
         */
        public FrameData takeProcessedFrame() {
            FrameData data = null;
            try {
                data = this._processedFrames.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return data;
        }


        @Override
        public FrameData takeData() {
            return _finished ? null : takeProcessedFrame();
        }


        /**
         * Returns null on timeout, on error, or once finish has been called.
         */
        @Override
        public FrameData pollData(long ms, TimeUnit timeUnit) {
            if (_finished) {
                return null;
            }

            FrameData frameData = null;

            try {
                frameData = this._processedFrames.poll(ms, timeUnit);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return frameData;
        }


        /**
         * A consumer already blocked in take is released only through the null-buffer sentinel.
         * The sentinel is added only when the queue is empty; otherwise the consumer still
         * receives the queued frames.
         */
        @Override
        public void finish() {
            Ln.d("fc_video", "VideoStreamReaderThread::finish() - %d", _processedFrames.size());

            _finished = true;

            if (_processedFrames.isEmpty()) {
                try {
                    _processedFrames.add(new FrameData((ByteBuffer) null, null, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        public Set<Long> getSsrcData() {
            return _ssrcData;
        }

    }  // END VideoStreamReaderThread


    @Override
    public void startScreenCapture(View view) {
        // Frames of the view are captured only from preview callbacks through
        // checkPreviewProcessCondition, so the camera preview must keep running.
        _view = view;
        _videoSlaveState = State.ScreenSharing;
    }


    @Override
    public void stopScreenCapture() {
        // Always returns to PlayAndCapture, overriding any state set earlier through
        // setVideoState.
        _view = null;
        _videoSlaveState = State.PlayAndCapture;
    }


    @Override
    public void startScreenRecorder(Activity activity, View view, String appId, String callerId) {
        // Throws below API 18. A second start while a recorder exists is ignored.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new UnsupportedOperationException("This method is only available for Androdid SDK Level 18+");
        }

        if (_recoder == null) {
            _recoder = new VideoRecoder(activity, view, appId, callerId);
            ((VideoRecoder) _recoder).start();
        }
    }


    @Override
    public void stopScreenRecorder() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new UnsupportedOperationException("This method is only available for Androdid SDK Level 18+");
        }

        // Stopping with no recorder running does nothing.
        if (_recoder != null) {
            ((VideoRecoder) _recoder).stopRecoder();
            _recoder = null;
        }
    }


    @Override
    public void setGlImage(Bitmap image) {
        this._glBitmap = image;
    }


    @Override
    public Bitmap getGlImage() {
        return this._glBitmap;
    }


    @Override
    public SCResolution getSendResolution() {
        // Live object, updated in place by onPreviewFrame.
        return _sendRes;
    }


    @Override
    public SCResolution getReceiveResolution() {
        // Live object, updated in place by the reader thread for each frame.
        return _receiveRes;
    }


    /**
     * Skipped while no view is set or the view has no size. The captured NV12 buffer is passed
     * both as an array and as the buffer itself, and a frame the encoder rejects is dropped
     * without logging.
     */
    private void screenCapture() {
        if (_view == null || _view.getWidth() == 0 || _view.getHeight() == 0) {
            return;
        }

        ByteBuffer buffer = _captureView.capture(_view, CaptureView.OutputFormat.NV12);

        if (buffer != null) {
            _videoEncodingThread.processFrame(buffer.array(), _captureView.getWidth(), _captureView.getHeight(), buffer);
        }
    }


}
