package com.belmevia.sdk.pub.facade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AccountType;
import com.belmevia.sdk.core.management.affiliate.data.C2CallFeature;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.FlagDrawables;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.lib.ringback.CallManager;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.sip.AndroidSipHandler;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.storage.SCDefaultBitmapListener;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.video.CamOrientation;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.NativeRtpVideoHandler;
import com.belmevia.sdk.pub.video.SCFaceDetectionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Observer;

/**
 * <p>
 * Facade for all media handling functions of c2call.
 * </p>
 *
 */
public final class SCMediaFacade {
    /**
     * Eager singleton created when the class loads. The constructor is private, so this is the
     * only instance and the `_camRotation` state below is shared by all callers.
     */
    private static final SCMediaFacade __instance = new SCMediaFacade();
    public static final SCMediaFacade instance() {
        return __instance;
    }

    /**
     * Camera rotation saved by `startScreenSharingForView` and restored by `stopScreenSharing`. It
     * is only ever written at the start of sharing, so stopping without a prior start restores 0
     * (the int default), and a second start overwrites the saved value.
     */
    private int _camRotation;

    private SCMediaFacade() {
    }

    /**
     * Assigns a listener, which will get notified when a face was
     * detected in the camera preview.
     *
     * @param listener
     */
    public boolean setFaceDetectionListener(Object listener) {
        return CameraManager.getInstance().setFaceDetectionListener(listener);
    }

    /**
     * Enables or disables face detection.
     *
     * @param enable true = enable, false = disable.
     */
    public void enableFaceDetection(boolean enable) {
        CameraManager.getInstance().setFaceDetectionEnabled(enable);
    }
    /**
     * The SDK uses by default the Android FaceDetector class for detecting faces in the camera preview.
     * Set a Custom SCFaceDetector to replace the internal.
     *
     * @param faceDetector - The custom face detector
     * @param resetCamera - Restart camera immediately.
     */
    public void setCustomFaceDetector(SCFaceDetectionHandler<?> faceDetector, boolean resetCamera) {
        CameraManager.getInstance().setCustomFaceDetector(faceDetector, resetCamera);
    }

    /**
     * Starts the camera with the given resolution.
     */
    public boolean startCamera(Camera.PreviewCallback previewCb, int frontCamera, int minWidth, int minHeight, int fps) {
        // Passes the caller's values through unchanged, together with a fixed trailing true flag.
        return CameraManager.getInstance().startCaptureDevice(previewCb, frontCamera, minWidth, minHeight, fps, true);
    }

    /**
     * Adds a callback which will receive a camera preview frame.
     */
    public void addPreviewCallback(Camera.PreviewCallback previewCb) {
        CameraManager.getInstance().addPreviewCallback(previewCb);
    }

    /**
     * Removes a callback from the list assigned to receive camera preview frames.
     */
    public void removePreviewCallback(Camera.PreviewCallback previewCb) {
        CameraManager.getInstance().removePreviewCallback(previewCb);
    }

    /**
     * Returns the number of callbacks assigned to receive camera preview frames.
     */
    public int getNumberOfPreviewCallbacks() {
        // Counts the callbacks registered at the time of the call. Adding the same callback twice
        // may or may not raise the count, depending on the camera manager's list.
        return CameraManager.getInstance().getPreviewCallbacks().size();
    }

    /**
     * Adds an observer to the camera.
     */
    public void addCameraObserver(Observer o) {
        CameraManager.getInstance().addObserver(o);
    }

    /**
     * Updates the camera to the current device rotation. Call this method if
     * the rotation of the device has been changed.
     *
     * @return New rotation value assigned to the camera.
     */
    public int updateCamToDeviceRotation(int newRotation) {
        return CameraManager.getInstance().updateCamToDeviceRotation(newRotation);
    }

    /**
     * Removes an Observer from the Observer list.
     */
    public void deleteCameraObserver(Observer o) {
        CameraManager.getInstance().deleteObserver(o);
    }

    /**
     * Stops the camera.
     */
    public boolean stopCamera() {
        return CameraManager.getInstance().stopAndDestroyCapture();
    }
    /**
     * Pauses the camera capture.
     */
    public boolean pauseCamera() {
        return CameraManager.getInstance().stopCapture();
    }

    /**
     * Resumes the camera after {@link #pauseCamera()} was called.
     */
    public boolean resumeCamera() {
        // Stays false when no video handler is running. The camera is then not restarted.
        boolean result = false;

        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.resumeCamera() - VideoHandler is null!");
        }
        else {
            // Restarts with the running handler's frame width, height and frame rate and the same
            // camera index, so the resumed preview matches the call's current video format.
            result = startCamera(
                    NativeRtpVideoHandler.getRunningInstance().getVideoSlave(),
                    CameraManager.getInstance().getCurrentCameraId(),
                    handler.getFrameWidth(),
                    handler.getFrameHeight(),
                    handler.getFrameRate());
        }

        return result;
    }

    /**
     * Returns true if the camera is active, otherwise false.
     */
    public boolean isCameraActive() {
        return CameraManager.getInstance().isCapturing();
    }

    /**
     * Mutes the audio input (microphone).
     */
    public void setMuteMicrophone(boolean mute) {
        // Silence is set globally on `Capture`, so it affects every capture, not one call.
        Capture.setGlobalSilence(mute);
    }

    /**
     * Returns true if the microphone is muted.
     */
    public boolean isMicrophoneMuted() {
        return Capture.isGlobalSilence();
    }

    /**
     * Returns the image orientation of the camera.
     */
    public CamOrientation getCamOrientation() {
        return CameraManager.getInstance().getOrientation();
    }

    /**
     * Starts the ringing.
     */
    public void startRinging() {
        CallManager.getInstance().startRinging();
    }
    /**
     * Stops the ringing.
     */
    public void stopRinging() {
        CallManager.getInstance().stopRinging();
    }
    /**
     * Enables or disables the experimental audio buffer.
     *
     * @param value - true = enable, false = disable.
     */
    public void enableExperimentalAudio(boolean value) {
        Ln.d("fc_tmp", "SCMediaFacade.enableExperimentalAudio() - value: %b", value);

        // The static flag is set even when no SIP handler or native context exists yet. Only the
        // live native context update below depends on them.
        AndroidSipHandler.setExperimentalAudio(value);
        AndroidSipHandler sipHandler = (AndroidSipHandler )SipMediator.getSipHandler();
        if(sipHandler != null) {
            NativeRtpContext context = sipHandler.getNativeRtpContext();
            if(context != null) {
                // Mirrors the flag into the running native RTP context as 1 or 0, so an ongoing
                // session sees the change and not just later ones.
                context.setIntOption1(2, value ? 1 : 0);
                Ln.d("fc_tmp", "SCMediaFacade.enableExperimentalAudio() - success");
            }
        }
    }
    /**
     * Returns the current (as used for video calls) configured preview dimension.
     */
    public Dimension getPreviewDimen() {
        // Null when no video slave is available, for example outside a video call.
        Dimension result = null;
        IVideoSlave vs = VideoCallManager.getInstance().getVideoSlave();
        if(vs != null) {
            result = vs.getPreviewDimen();
        }
        return result;
    }

    /**
     * Returns the currently used video slave (video pipeline) <br>
     * <br>
     * Hint: The VideoSlave is the heart of the video pipeline. It contains a camera preview processor and provide
     * you methods to get processed preview frames.
     */
    public IVideoSlave getVideoSlave() {
        return VideoCallManager.getInstance().getVideoSlave();
    }

    /**
     * <p>
     * Replaces the live camera preview by a screenshot of the view passed to the function
     * and sends this to the receiver(s) as video stream.
     * </p>
     * Note: {@link NativeRtpVideoHandler} must be available
     */
    public void startScreenSharingForView(View v) {
        Ln.d("fc_tmp", "SCMediaFacade.startScreenSharingForView()");
        Log.d("sc_debug", "SCMediaFacade.startScreenSharingForView - Cam: " + CameraManager.getInstance());

        // The camera is checked first. When it is missing, neither the rotation nor the screen
        // capture is touched.
        if(CameraManager.getInstance() == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.startScreenSharingForView() - Cam is null!");
        }
        else {
            // Save the camera rotation before the slave is switched to screen capture and forced
            // to 0, so `stopScreenSharing` can put it back. It is saved even if no video handler
            // is running below.
            _camRotation = CameraManager.getInstance().getCamToDeviceRotation();

            NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
            if(handler == null) {
                Log.e("sc_error", "* * * Error: SCMediaFcade.startScreenSharingForView() - VideoHandler is null!");
            }
            else {
                IVideoSlave vs = handler.getVideoSlave();
                if(vs != null) {
                    vs.startScreenCapture(v);
                    // The shared view image is sent with rotation 0 instead of the camera's
                    // rotation. The camera's value is kept in `_camRotation`.
                    vs.setRotation(0);
                }
            }
        }
    }
    /**
     * Stops screen sharing started by calling {@link #startScreenSharingForView(View)}.
     * Note: {@link NativeRtpVideoHandler} must be available
     */
    public void stopScreenSharing() {
        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        // With no running handler, the saved rotation is not restored. It stays in `_camRotation`
        // for a later stop.
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.stopScreenSharing() - VideoHandler is null!");
        }
        else {
            IVideoSlave vs = handler.getVideoSlave();
            if(vs != null) {
                vs.stopScreenCapture();
                // Restores the rotation saved at the start of sharing. If sharing was never
                // started, this sets 0.
                vs.setRotation(_camRotation);
            }
        }
    }

    /**
     * Replaces the live camera preview by a screenshot of the view passed to the function
     * and sends this to the receiver(s) via video stream. Also the view animation is
     * recorded and saved to a file.
     * <br/>
     * <br/>
     * Note: {@link NativeRtpVideoHandler} must be available<br/>
     * Note: This method is only available on Android Level 18+<br/>
     *
     * @param view - The view to record.
     * @param folder - The folder to store the screen recording.
     * @param filename - The filename (or basename) of the recording file.
     *
     */
    public void startScreenCaptureForView(View view, String folder, String filename) {
        // The API level check runs before argument validation, so on levels below 18 callers
        // always get `UnsupportedOperationException`, even with invalid arguments.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new UnsupportedOperationException("This method is only available for Androdid SDK Level 18+");
        }
        Validate.notNull(view, "view must not be null");
        Validate.notEmpty(folder, "filepath must not be empty");
        Validate.notEmpty(filename, "filename must not be empty");

        // The screen recorder needs the hosting Activity. The cast further down relies on this
        // check, which throws instead of failing with a `ClassCastException`.
        if((view.getContext() instanceof Activity) == false) {
            throw new IllegalArgumentException("view's context must be an Activity but is: " + view.getContext());
        }

        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.startScreenCaptureForView() - VideoHandler is null!");
        }
        else {
            IVideoSlave vs = handler.getVideoSlave();
            if(vs != null) {
                vs.startScreenRecorder((Activity)view.getContext(), view, folder, filename);
            }
        }
    }

    /**
     * Stops a screen recording started by {@link #startScreenCaptureForView(View, String, String)}.
     * Note: {@link NativeRtpVideoHandler} must be available
     */
    public void stopScreenCaptureForView() {
        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.stopScreenCaptureForView() - VideoHandler is null!");
        }
        else {
            IVideoSlave vs = handler.getVideoSlave();
            if(vs != null) {
                vs.stopScreenRecorder();
            }
        }
    }

    /**
     * Disables or enables the VideoQualityManager. The VideoQualityManager
     * is constantly (re-)setting video settings based on bandwidth- and/or cpu-load.
     *
     * @param value - true = force disable, false - enable
     */
    public void disableVideoQualityManager(boolean value) {
        Ln.d("fc_tmp", "SCMediaFacade.disableVideoQualityManager() - disable: %b", value);
        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.disableVideoQualityManager() - VideoHandler is null!");
        }
        else {
            IVideoSlave vs = handler.getVideoSlave();
            if(vs != null) {
                vs.forceDisableVideoQualityManager(value);
            }
        }
    }

    /**
     * For experts only:
     * Overrides the outgoing video encoding bitrate.
     */
    public void setVideoTargetBitrate(int value) {
        // Like the other expert setters, the value is dropped when no video handler or slave is
        // running. It is not stored to apply to a later call.
        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.setVideoTargetBitrate() - VideoHandler is null!");
        }
        else {
            IVideoSlave vs = handler.getVideoSlave();
            if(vs != null) {
                vs.setTargetBitrate(value, true);
            }
        }
    }
    /**
     * For experts only:
     * Overrides the outgoing video encoding resolution.
     */
    public void setVideoResolutionIdx(int resolutionIdx) {
        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.setVideoResolutionIdx() - VideoHandler is null!");
        }
        else {
            IVideoSlave vs = handler.getVideoSlave();
            if(vs != null) {
                vs.setResolutionIdx(resolutionIdx, true);
            }
        }
    }

    /**
     * For experts only:
     * Overrides the value for max quantizer which is applied to the encoding configuration.
     */
    public void setVideoMaxQuantizer(int value) {
        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.setVideoMaxQuantizer() - VideoHandler is null!");
        }
        else {
            IVideoSlave vs = handler.getVideoSlave();
            if(vs != null) {
                vs.setMaxQuantizer(value, true);
            }
        }
    }

    /**
     * For experts only:
     * Overrides the value for target frame rate applied by the video quality manager.
     */
    public void setVideoTargetFramerate(int value) {
        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.setVideoTargetFramerate() - VideoHandler is null!");
        }
        else {
            IVideoSlave vs = handler.getVideoSlave();
            if(vs != null) {
                // Unlike the bitrate, resolution and quantizer setters, this passes only the
                // value, with no second flag.
                vs.setTargetCaptureFrameRate(value);
            }
        }
    }
    /**
     * Returns a sorted (by resolutions) list of all resolutions supported by the currently active camera<br>
     * <br>
     * Note: {@link NativeRtpVideoHandler} must be available
     *
     * @return May be null if active camera reported no resolutions.
     */
    public SCResolutionList getCamResolutions() {
        // Null covers three cases: no running video handler, no video slave, or a camera that
        // reported no resolutions.
        SCResolutionList result = null;

        NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance();
        if(handler == null) {
            Log.e("sc_error", "* * * Error: SCMediaFcade.getCamResolutions() - VideoHandler is null!");
        }
        else {
            IVideoSlave vs = handler.getVideoSlave();
            if(vs != null) {
                result = vs.getCamResolutions();
            }
        }

        return result;
    }

    /**
     * Syncronously loads the picture specified in the given friend data.
     * <br/>
     * <b>Caution:</b> Never call this method from the main thread. May result in an exception.
     *
     * @param friendData - The friend data contain the contact identifier.
     * @param useCache - If true, cached pictures are allowed.
     * @param defaultPictureResource - In case the picture cannot be loaded, this default picture is returned.
     * @param timeout_s - Maximum timespan to wait for the picture to load in seconds.
     */
    public Bitmap getUserPicture(SCFriendData friendData, boolean useCache, final int defaultPictureResource, int timeout_s) {
        final SimpleLock lock;
        Bitmap result = null;

        // Returns null without waiting when `friendData` is null or no picture URL is found for
        // it.
        if(friendData != null) {
            String url = ContactExtra.getPictureUrl(friendData, useCache);
            if(url != null) {
                // The lock starts as true and the waiting caller blocks until the listener flips
                // it to false or the timeout ends. It is declared final so the anonymous listener
                // can capture it.
                lock = new SimpleLock(true);
                SCDefaultBitmapListener listener = new SCDefaultBitmapListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bmp, String url) {
                        // Only releases the waiting caller. The bitmap itself is read back on the
                        // calling thread through `getLoadedBitmap()`.
                        lock.setValue(false);
                    }

                    @Override
                    public int getDefaultPictureResource() {
                        // Lets the bitmap manager fall back to the caller's default picture
                        // resource.
                        return defaultPictureResource;
                    }
                };

                SCBitmapManager.instance().getRemoteBitmap(url, listener, friendData);
                // The `1000L` makes the multiplication long, so large second values cannot
                // overflow int (for example, 5 s becomes 5000 ms). On timeout the method goes on
                // and returns whatever the listener holds at that moment.
                lock.waitUntilFalse(timeout_s * 1000L);
                result = listener.getLoadedBitmap();
            }
        }
        return result;
    }

    /**
     * Sets the root directory where all media will be stored.
     *
     * @throws IOException
     */
    public void setMediaRootDirectory(File rootDirectory) throws IOException {
        MediaUtil.setMediaRootDirectory(rootDirectory);
    }

    /**
     * Returns the directory where all media is stored.
     */
    public File getMediaRootDirectory() {
        return MediaUtil.getMediaRootDirectory();
    }

    /**
     * Builds the full path file name for the given download type
     * based on the media root directory.
     */
    public String getMediaPath(final SCDownloadType downloadType, final String filename) {
        return MediaUtil.getMediaPath(downloadType, filename);
    }

    /**
     * Adds a flag for the specified country to the left hand side of the given textview.
     * The textview must have the flex width but the height needs to be fixed, otherwise
     * the drawable and the text might not be aligned properly.
     *
     * @return false if textview is null.
     */
    public boolean addFlagLeftOfView(final TextView textview, final SCCountry country, final int flagSizePx) {
        // A null textview returns false without touching `FlagDrawables`.
        if(textview == null) {
            return false;
        }else {
            return FlagDrawables.addFlagLeftOfView(textview.getContext(), textview, country, flagSizePx);
        }
    }

    /**
     * Gets file for given size and jid(for user profiles)
     */
    public File getProfileMediaFile(String myJid, String picSize){
        return MediaUtil.getProfileMediaFile(myJid, picSize);
    }


    /**
     * <b>Enterprise Edition ONLY!!</b><br/>
     * Starts a new audio recording.
     *
     * @param fileName - The audio file name.
     * @return Error code grater than or equal to 0 if the recording has started
     *         successfully, otherwise the error is returned.
     *
     * @see #stopRecording()
     */
    public int startRecording(String fileName) {
        // Throws before anything is recorded when the account does not reach enterprise level for
        // audio recording. Stop, query and file lookup do not repeat this check.
        if(!AffiliateManager.instance().ensureAccountLevel(AccountType.AT_ENTERPRISE, C2CallFeature.AudioRecording))
            throw new UnsupportedOperationException(String.format("Feature %s is only supported for account level: %s!", C2CallFeature.AudioRecording, AccountType.AT_ENTERPRISE));

        return C2CallServiceMediator.getInstance().startRecording(fileName);
    }

    /**
     * <b>Enterprise Edition ONLY!!</b><br/>
     * Stops the current recording.
     *
     * @return Error code 0 if successfully stopped otherwise error.
     * @see #startRecording(String)
     */
    public int stopRecording() {
        return C2CallServiceMediator.getInstance().stopRecording();
    }

    /**
     * Returns true if currently a recording is in progress.
     */
    public boolean isRecording() {
        return C2CallServiceMediator.getInstance().isRecording();
    }
    /**
     * <b>Enterprise Edition ONLY!!</b><br/>
     * Returns audio file name including complete path of the
     * file currently recorded. <br/>
     * If no record is in progress (see: {@link #isRecording()}) null is returned.
     *
     * @return Audio file name or null if no record in progress.
     * @see #isRecording()
     */
    public String getRecordingFile() {
        return C2CallServiceMediator.getInstance().getRecordingFile();
    }

    /**
     * Rotates the video call preview clockwise by 0, 90, 180 or 270 gegrees
     * and restarts the associated image capture.
     *
     * @param activity - The hosting activity.
     * @param rotation - The rotation to set.
     */
    public void rotateVideoCallPreviewClockwise(Activity activity, int rotation) {
        // The trailing true is passed unchanged to the camera manager, which restarts the image
        // capture after rotating.
        CameraManager.getInstance().rotateBy(activity, rotation, true);
    }

    /**
     * Loads the system library which allow to access the camera. Since this can take
     * some time, you may want to load the camera lib independent on any call.
     * If an valid camera needs to be opened, this function will use the already preloaded
     * camera lib and speed up the camera access time.<br>
     * <br>
     * <b>Caution:</b> Never call this method from the main (UI) thread if async is false or you might get an exception!
     *
     * @param async - If true, the method call returns instantly and the camera will be initialized in a separate thread. Otherwise the function waits for the initialization process to finish.
     */
    public void preInitializeCam(boolean async) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    // Calling `instance()` is what triggers camera library initialization. Any
                    // exception is only printed, so the caller is never told about a failure.
                    CameraManager.getInstance();
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Each async call starts a new thread. With async false the work runs on the calling
        // thread and blocks it.
        if(async){
            new Thread(r).start();
        }else{
            r.run();
        }
    }
    /**
     * Instructs the SDK to start the call indication
     * based on the given context.
     *
     * @param context - The Activity or Service which launches the call indication.
     */
    public void startCallIndication(Context context) {
        Ln.d("fc_tmp", "SCMediaFacade.startCallIndication()");
        // When the SDK has no call indication configured, start and stop are silent no-ops.
        if(C2CallSdk.callIndication() != null) {
            C2CallSdk.callIndication().startIndication(context);
        }
    }
    /**
     * Stops an active call indication previously started with
     * {@link #startCallIndication(Context)}.
     *
     * @param context - Same context as used to start the call indication.
     */
    public void stopCallIndication(Context context) {
        Ln.d("fc_tmp", "SCMediaFacade.stopCallIndication()");
        if(C2CallSdk.callIndication() != null) {
            C2CallSdk.callIndication().stopIndication(context);
        }
    }

    /**
     * <p>
     * Plays the audio from the given fileName. The audio file must reside locally. Remote URLs
     * are not supported.
     * </p>
     *
     * @param fileName - the name of the file to play. The file must reside locally on the device.
     * @param ms_start - optionally specify a start of the play process in milliseconds.
     * @param ms_duration - optionally specify the play duration in milliseconds.
     * @return A negative number in case of an error (like file not found, file does not exist or internal error). A positive number in case of success. The return value does not represent the recording length!
     */
    public int startPlayingFile(String fileName, float ms_start, float ms_duration) {
        return C2CallServiceMediator.getInstance().startPlayingFile(fileName, ms_start, ms_duration);
    }

    /**
     * Stops the current playing audio file.
     *
     * @return 0 = success, !=0 error number
     */
    public int stopPlayingFile() {
        return C2CallServiceMediator.getInstance().stopPlayingFile();
    }

    /**
     * Returns true if an audio file is currently playing.
     */
    public boolean isPlayingFile(){
        return C2CallServiceMediator.getInstance().isPlayingFile();
    }

    /**
     * Mutes the voice of the playing file. However it may not take effect immediately.
     *
     * @return 0 on success.
     */
    public int setMutePlayFile(boolean mute) {
        return C2CallServiceMediator.getInstance().setMutePlayFile(mute);
    }

    /**
     * Returns a local file path from the given image content uri.
     * @return String path will be null if file not found
     * @throws FileNotFoundException
     */
    public static String getLocalImagePath(final Context context, final Uri dataUri) throws FileNotFoundException {
        return MediaUtil.getLocalImagePath(context, dataUri);
    }
    /**
     * Returns a local real file path from the given video content uri
     *
     * @param dataUri - must be a video uri.
     * @return String of local sd card path
     */
    public static String getLocalVideoPath(final Context context, final Uri dataUri) {
        return MediaUtil.getLocalVideoPath(context, dataUri);
    }
}
