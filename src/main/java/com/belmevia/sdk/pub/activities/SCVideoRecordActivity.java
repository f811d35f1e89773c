/*
 * Runs a camera screen that shows a filtered GPUImage preview on a GLSurfaceView, records it to
 * the file path passed in the launching intent, and returns that file's URI when the user accepts.
 * onCreate checks for OpenGL ES 3.0, reads the intent extras into the stored preferences, builds
 * the quality map and then calls init(), which inflates the layout, creates the renderer and
 * GPUImage, and creates the CameraLoader. onResume opens the camera through
 * CameraLoader.setUpCamera, which may replace the requested size with the closest one the camera
 * supports and push it back to the renderer. The record button moves a three-value state from Idle
 * to Recording to Confirm, and accept or cancel returns it to Idle. The fields _filename, _state,
 * _width and _height are annotated @SCState, and the activity passes itself to
 * SCActivityStateHandler when saving and restoring instance state.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.capture.device.CameraCompat;
import com.belmevia.sdk.lib.video.VideoEncoder;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.gui.videorecord.SCButtonVideoSetting;
import com.belmevia.sdk.pub.gui.videorecord.SCGPUImageFilterAdapter;
import com.belmevia.sdk.pub.gui.videorecord.SCGPUImageFilterFactory;
import com.belmevia.sdk.pub.gui.videorecord.SCGPUImageRenderer;
import com.belmevia.sdk.pub.gui.videorecord.SCQualityMap;
import com.belmevia.sdk.pub.gui.videorecord.statehandler.SCActivityStateHandler;
import com.belmevia.sdk.pub.gui.videorecord.statehandler.SCState;
import com.belmevia.sdk.pub.gui.videorecord.tuner.SCFilterTuner;
import com.belmevia.sdk.pub.gui.videorecord.tuner.SCFilterTunerFactory;
import com.belmevia.sdk.pub.pref.SCPrefVideoRecording;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

/**
 * Handles clicks on the settings, camera and confirm buttons in one onClick, and forwards seek bar
 * progress to the active filter tuner.
 */
public class SCVideoRecordActivity extends Activity
implements
    View.OnClickListener,
    SeekBar.OnSeekBarChangeListener
{

    /**************************************************************/
    // Constants
    /**************************************************************/

    public static final String EXTRA_FILE       = "com.belmevia.sdk.ActivityCamera_FILE";

    /**
     * Optional parcelable SCResolution extra; when present, its width and height overwrite the
     * stored preference before the preview size is read back.
     */
    public static final String EXTRA_SIZE       = "com.belmevia.sdk.ActivityCamera_SIZE";

    /**
     * Optional int index into the quality options; the default of -1 keeps the stored index, and
     * an index above the last option is clamped to the last option in initQualityMap.
     */
    public static final String EXTRA_QUALITY    = "com.belmevia.sdk.ActivityCamera_QUALITY";

    /**************************************************************/
    // protected classes / enums
    /**************************************************************/

    protected enum State {
        /**
         * Ready to start: record is shown and the size and quality settings are enabled.
         */
        Idle,
        /**
         * Set once the renderer reports recording; the screen orientation is locked while in this
         * state.
         */
        Recording,
        /**
         * Recording has stopped; only accept and cancel are shown until the user keeps or deletes
         * the file.
         */
        Confirm
    }

    /**************************************************************/
    // fields
    /**************************************************************/

    @SCState
    private String                  _filename;

    /**
     * Restoring this value drives updateButtonStates in onRestoreInstanceState, so a recreated
     * activity shows the same buttons.
     */
    @SCState
    private State                   _state                  = State.Idle;

    /**
     * Width used for the renderer input and camera preview; setRendererSize overwrites it when the
     * camera cannot deliver the requested size.
     */
    @SCState
    private int                    _width;

    @SCState
    private int                    _height;

    /**
     * Set only from the intent on a fresh start; stays null on recreation, so the stored
     * preference size wins.
     */
    private SCResolution            _size;

    /**
     * Stays -1 unless EXTRA_QUALITY was supplied, and initPref writes only values of zero or more.
     */
    private int                    _quality                 = -1;

    /**
     * Created at the end of init(), after the renderer exists; tearDown null-checks it because
     * finishing early in onCreate leaves it unset.
     */
    private CameraLoader            _camera;

    private GLSurfaceView           _surfaceView;

    private GPUImage                _gpuImage;

    private View                    _btnAccept;

    private View                    _btnCancel;

    private SCButtonVideoSetting    _btnSize;

    private SCButtonVideoSetting    _btnQuality;

    private SCButtonVideoSetting    _btnFilter;

    private SCButtonVideoSetting    _btnFilterTuner;

    private ImageButton             _btnRecord;

    private SeekBar                 _seekFilterTuner;

    private View                    _btnSwitchCam;

    private View                    _btnSettings;

    private View                    _sectionSettings;

    private View                    _gridSettings;

    /**
     * Ticks once a second while recording to refresh the duration text; it is cancelled on stop
     * and in tearDown.
     */
    private Timer                   _recordingTimer;

    private TextView                _txtRecordingIndicator;

    private Dialog                  _dlgChooseSize;

    private Dialog                  _dlgChooseQuality;

	private Dialog			        _dlgChooseFilter;

	private CameraCompat		    _cameraHelper;

	private Drawable			    _imgRecordingIndicator;

	private GPUImageFilter		    _filter;

	private SCFilterTuner<?>	    _filterTuner;

	/**
	 * Wall-clock milliseconds when recording started; the duration text is computed from it.
	 */
	private long				    _recordStart;

	private SCPrefVideoRecording.Pref       _pref;

	private SCQualityMap                    _qualityMap;

	/**
	 * Replaceable through setFilterTunerFactory; it is consulted every time setFilter runs.
	 */
	private SCFilterTunerFactory            _filterTunerFactory     = new SCFilterTunerFactory();

	/**
	 * True from the start of the shrink animation until the grow animation ends; record clicks are
	 * ignored meanwhile, so quick taps cannot toggle recording twice.
	 */
	private boolean                         _btnRecordAnimActive    = false;

    /********************************************************************************************
     * - Methods -
     *
     ********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without OpenGL ES 3.0 the activity finishes before any view, renderer or camera exists;
        // the return keeps init() from running, and a finish() inside onCreate makes the framework
        // skip onStart and onResume.
        if(!checkGlesVersion()){
            Ln.e("tmp", "* * * Error: ActivityCamera.onCreate() - OpenGL ES 3.0. is not supported on this device");
           finish();
           return;
        }

        // Extras are read only on a fresh start; on recreation _filename and _state come back
        // through onRestoreInstanceState, which runs after onCreate.
        if(savedInstanceState == null){
			initExtras();
		}

		// The filter must exist before init(), because onCreateRenderer wraps it.
		_filter = onCreateDefaultFilter();
		// Overrides the resource name for this first filter only; later default filters from
		// onCreateDefaultFilter keep the resource name.
		_filter.setName("No Filter");

        // Order matters: initQualityMap reads the quality index that initPref may have just
        // written, and init() needs _width, _height and the quality map.
        initPref();
        initQualityMap();
		init();
    }

    @Override
	protected void onResume()
	{
    	Ln.d("tmp", "ActivityCamera.onPause()");
		super.onResume();
		// Paired with onPause, which stops the renderer and releases the camera, so the camera is
		// held only while the activity is in the foreground.
		_camera.onResume();

	}

	@Override
	protected void onPause()
	{
		Ln.d("tmp", "ActivityCamera.onPause()");
		// The camera is released before super.onPause so it is free as soon as the activity leaves
		// the foreground.
		_camera.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		Ln.d("tmp", "ActivityCamera.onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
        // Releases the camera, timer, dialogs, filter and renderer before the framework finishes
        // destroying the activity.
        tearDown();
		super.onDestroy();

	}

    /**
     * Tears down everything init() built: dialogs, the duration timer, the camera, the current
     * filter and the renderer. The renderer is skipped when init() never ran and _gpuImage is null.
     */
    private void tearDown(){
        closeDialogs();
        if(_recordingTimer != null){
            // Stops further duration updates that would otherwise post to a destroyed activity.
            _recordingTimer.cancel();
        }
        if(_camera != null){
            _camera.releaseCamera();
        }
        if(_filter != null){
            _filter.destroy();
        }
        if(_gpuImage != null){
            _gpuImage.getRenderer().onDestroy();
            _gpuImage.getRenderer().stopRecording();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Writes the @SCState-annotated fields into the bundle alongside the framework's own view
        // state.
        SCActivityStateHandler.saveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // The previous values are kept only for the log line that compares them with the restored
        // ones.
        String oldFile = _filename;
        State oldState = _state;
        SCActivityStateHandler.restoreInstanceState(this, savedInstanceState);
        String newFile = _filename;
        State newState = _state;
        // Makes the buttons match the restored state; for example, a restored Confirm shows accept
        // and cancel and hides record.
        updateButtonStates();

        Ln.d("tmp", "ActivityCamera.onRestoreInstanceState() - file: %s -> %s, state: %s -> %s",
             oldFile,
             newFile,
             oldState,
             newState);
    }

    /**
     * Throws IllegalArgumentException when there are no extras or EXTRA_FILE is null or empty;
     * size and quality are optional.
     */
    private void initExtras(){
        Bundle extras = getIntent().getExtras();
        if(extras == null){
            throw new IllegalArgumentException("The following extra data must be set: " + EXTRA_FILE);
        }else{
            _filename = extras.getString(EXTRA_FILE);
            Ln.d("tmp", "ActivityCamera.initExtras() - file: %s", _filename);

            if(_filename == null || _filename.isEmpty()){
                throw new IllegalArgumentException("The following extra data must be set: " + EXTRA_FILE);
            }

            // Null when absent, which leaves the stored width and height untouched in initPref.
            _size = extras.getParcelable(EXTRA_SIZE);

            _quality = extras.getInt(EXTRA_QUALITY, -1);

        }
    }

    /**
     * reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
     * lower bits, so 0x30000 means 3.0. For example, 0x20000 (2.0) fails and 0x30001 (3.1) passes.
     */
    private boolean checkGlesVersion(){
        ActivityManager activityManager =
                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        Ln.d("tmp", "ActivityCamera.checkGlesVersion() - gles version: %s", Integer.toHexString(configurationInfo.reqGlEsVersion));
        return configurationInfo.reqGlEsVersion >= 0x30000;
    }

    /**
     * Writes the supplied extras into the preference first, so they persist for later launches. It
     * then always reads the working width and height back from the preference.
     */
    private void initPref(){
        _pref = SCPrefVideoRecording.get(this);
        if(_size != null){
            _pref.setWidth(_size.width);
            _pref.setHeight(_size.height);

        }
        if(_quality >= 0){
            _pref.setQualityIdx(_quality);
        }

        _width = _pref.getWidth();
        _height = _pref.getHeight();
    }

    /**
     * Also rerun by onSwitchResolutionRequest after tearDown, so it rebuilds the views, renderer
     * and camera loader from the current _width and _height.
     */
    private void init(){
        setContentView(R.layout.sc_video_record);
        // Must exist before initChildren and updateButtonStates, both of which ask it for the
        // camera count.
        _cameraHelper = new CameraCompat(this);

        initChildren();

		onInitRenderer(onCreateRenderer(_filter));

		_camera = new CameraLoader(_width, _height);

        // Runs last because it needs the views from initChildren and the camera helper.
        updateButtonStates();
    }

    /**
     * Subclass hook passed to SCQualityMap; this class returns 1.0.
     */
    protected double getMaxBitrateFactor(){
        return 1.0;
    }

    public void setFilterTunerFactory(SCFilterTunerFactory f){
        _filterTunerFactory = f;
    }

    public SCFilterTunerFactory getFilterTunerFactory(){
        return _filterTunerFactory;
    }

    private void initQualityMap(){
        int qualityIdx = _pref.getQualityIdx();
        Ln.d("tmp", "ActivityCamera.initQualityMap() - savedQualityIdx: %d", qualityIdx);
        String[] options = getResources().getStringArray(R.array.sc_dlg_quality_options);
        // Clamps to the last option: with three options, a stored index of 5 becomes 2.
        int selectedIdx = qualityIdx > options.length - 1 ? options.length - 1 : qualityIdx;
        _qualityMap = new SCQualityMap(options.length, getMaxBitrateFactor());
        _qualityMap.selectQuality(selectedIdx);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            showRecordingIndicator(isRecording());
        }
    }

    /**
     * Reloads the indicator drawable on every call, sets it as the text view's start drawable,
     * runs or stops its frames if it is an AnimationDrawable, and shows or hides the text view.
     */
    private void showRecordingIndicator(boolean show){
        Ln.d("tmp", "ActivityCamera.showRecordingIndicator() - show: %b", show);
        _imgRecordingIndicator = getResources().getDrawable(R.drawable.sc_ic_recording);
        _txtRecordingIndicator.setCompoundDrawablesRelativeWithIntrinsicBounds(_imgRecordingIndicator, null, null, null);
        if(_imgRecordingIndicator instanceof AnimationDrawable){
            if(show){
                Ln.d("tmp", "ActivityCamera.onWindowFocusChanged() - start animation");

                ((AnimationDrawable) _imgRecordingIndicator).start();
            }else{
                Ln.d("tmp", "ActivityCamera.onWindowFocusChanged() - start animation");

                ((AnimationDrawable) _imgRecordingIndicator).stop();
            }
        }

        setvisible(_txtRecordingIndicator, show);

    }

    /**
     * Looks up the views from the layout and attaches this activity or small inner listeners to
     * them; it must run after setContentView.
     */
    private void initChildren() {

        findViewById(R.id.sc_view_recording_btn_settings).setOnClickListener(this);

        _seekFilterTuner = (SeekBar)findViewById(R.id.sc_video_seek_tuner);
        _seekFilterTuner.setOnSeekBarChangeListener(this);

        _surfaceView = (GLSurfaceView)findViewById(R.id.surfaceView);
        _surfaceView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onSurfaceClicked();
            }
        });

        _btnRecord = (ImageButton) findViewById(R.id.button_record);
        _btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onRecordClicked();
            }
        });

        _txtRecordingIndicator = (TextView)findViewById(R.id.sc_view_recording_indicator);
        _sectionSettings = findViewById(R.id.sc_view_recording_section_settings);
        _gridSettings = findViewById(R.id.sc_view_recording_grid_settings);

        _btnSettings = findViewById(R.id.sc_view_recording_btn_settings);

        _btnSwitchCam = findViewById(R.id.sc_video_btn_switch_cam);
        _btnSwitchCam.setOnClickListener(this);
        // Hidden up front for single-camera devices; updateButtonStates applies the same
        // two-camera rule on each state change.
        if(_cameraHelper.getCameraCount() < 2){
            _btnSwitchCam.setVisibility(View.GONE);
        }

        // Done / Cancel
        _btnAccept = findViewById(R.id.sc_video_btn_accept);
        _btnCancel = findViewById(R.id.sc_video_btn_cancel);

        // settings section
        _btnSize = (SCButtonVideoSetting) findViewById(R.id.sc_view_recording_btn_size);
        _btnQuality = (SCButtonVideoSetting) findViewById(R.id.sc_view_recording_btn_quality);
        _btnFilter = (SCButtonVideoSetting) findViewById(R.id.sc_view_recording_btn_filter);
        _btnFilterTuner = (SCButtonVideoSetting) findViewById(R.id.sc_view_recording_btn_filter_tuner);

        _btnSize.setOnClickListener(this);
        _btnQuality.setOnClickListener(this);
        _btnFilter.setOnClickListener(this);
        _btnFilterTuner.setOnClickListener(this);

        _btnAccept.setOnClickListener(this);
        _btnCancel.setOnClickListener(this);
    }

    /**
     * A tap on the preview only closes the settings grid; when the grid is hidden it does nothing.
     */
    private void onSurfaceClicked(){
        if(_gridSettings.isShown()){
            setvisible(_gridSettings, false);
        }
    }

    /**
     * Subclass hook that destroys the previous renderer, if any, before a new GPUImage replaces
     * it. The new renderer gets the quality map's bitrate factor and the current input size, so
     * the quality map must already be built.
     */
    protected void onInitRenderer(SCGPUImageRenderer r){
		if(_gpuImage != null && _gpuImage.getRenderer() != null){
            _gpuImage.getRenderer().onDestroy();
		}
		// Init render
		r.setBitrateFactor(_qualityMap.getSelectedQuality());
		r.setInputSize(_width, _height);
		r.setScaleType(GPUImage.ScaleType.CENTER_CROP);

        // init GPUImage
        _gpuImage = new GPUImage(this, r);
		_gpuImage.setGLSurfaceView(_surfaceView);
	}

	/**
	 * Subclass hook for supplying a different SCGPUImageRenderer around the given filter.
	 */
	protected SCGPUImageRenderer onCreateRenderer(GPUImageFilter f){
		return new SCGPUImageRenderer(f);
	}

    /**
     * False until GPUImage and its renderer exist; otherwise asks the renderer directly.
     */
    private boolean isRecording(){
        return _gpuImage != null && _gpuImage.getRenderer() != null && _gpuImage.getRenderer().isRecording();
    }

    /********************************************************************************************
     * - Methods -
     *
     ********************************************************************************************/

    private void unlockOrientation(){
        Ln.d("tmp", "ActivityCamera.unlockOrientation()");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Public entry that changes the state and immediately refreshes the buttons.
     */
    public void setState(State s){
        Ln.d("tmp", "ActivityCamera.setState() - state: %s", s);
        _state = s;
        updateButtonStates();
    }

    /**
     * Maps the state to the controls. Idle shows record, enables size and quality, and shows
     * switch-camera when there are two or more cameras. Recording keeps record visible so it can
     * stop, but disables settings and hides switch-camera. Confirm shows only accept and cancel.
     * Only the size and quality buttons are enabled or disabled here.
     */
    private void updateButtonStates(){
        Ln.d("tmp", "ActivityCamera.updateButtonStates() - state: %s", _state);
        boolean canRecord = false;
        boolean canConfrm = false;
        boolean canSettng = true;

        boolean multiCam   = _cameraHelper.getCameraCount() >= 2;

        switch (_state){
            case Idle:
                canRecord = true;
                canSettng = true;
                break;
            case Recording:
                canRecord = true;
                canSettng = false;
                multiCam  = false;
                break;
            case Confirm:
                canConfrm = true;
                canRecord = false;
                canSettng = false;
                multiCam  = false;
                break;
            default:
                canRecord = true;
                canSettng = true;
                multiCam  = false;
                break;
        }

        setEnabled(_btnSize, canSettng);
        setEnabled(_btnQuality, canSettng);
        setvisible(_btnSwitchCam, multiCam);
        setvisible(_btnRecord, canRecord);
        setvisible(_btnCancel, canConfrm);
        setvisible(_btnAccept, canConfrm);

        // Every state change closes the settings grid.
        setvisible(_gridSettings, false);
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take no layout space; a null view is
     * ignored.
     */
    private void setvisible(View v, boolean isVisible){
        if(v != null){
            if(isVisible){
                v.setVisibility(View.VISIBLE);
            }else{
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null view is ignored; otherwise it toggles enabled and asks for a new layout pass.
     */
    private void setEnabled(View v, boolean enabled){
        if(v != null){
            v.setEnabled(enabled);
            v.requestLayout();
        }
    }

	private void onRecordClicked(){
        toggleStartStopRecording();
	}

    protected GPUImageRenderer getRenderer(){
        return _gpuImage != null ? _gpuImage.getRenderer() : null;
    }

    /**
     * Returns false without a renderer, asks isInitialized() when it is an SCGPUImageRenderer, and
     * treats any other renderer as ready.
     */
    protected boolean isRendererInitialized(){
        GPUImageRenderer r = getRenderer();
        return r != null ? r instanceof SCGPUImageRenderer ? ((SCGPUImageRenderer)r).isInitialized() : true : false;
    }

    /**
     * Ignores the click while the button animation runs or the renderer is not ready. Otherwise it
     * toggles recording into _filename and reads the renderer's new state: recording means
     * started, so orientation locks and the state becomes Recording; otherwise the orientation
     * unlocks and the state becomes Confirm.
     */
    protected void toggleStartStopRecording(){
        if(_btnRecordAnimActive){
            Ln.w("tmp", "* * * Warning: SCVideoRecordActivity.toggleStartStopRecording() - record animation running");
        }else if(!isRendererInitialized()){
            Ln.w("tmp", "* * * Warning: SCVideoRecordActivity.toggleStartStopRecording() - rendere is not initialized, yet!");
        }else{
            _gpuImage.getRenderer().toggleStartStopRecording(_filename);
            boolean wasRecording = isRecording();
            if(wasRecording){
                lockOrientation();
                setState(State.Recording);
            }else{
                unlockOrientation();
                setState(State.Confirm);
            }

            updateButtonStates();
            // Must run after the toggle, because the animation reads isRecording() to choose the
            // new icon.
            startRecordButtonAnimation();
            if(wasRecording) {
                onRecordStarted();
            }else{
                onRecordStopped();
            }
        }
    }

    /**
     * Cancels any earlier timer so only one ticks. The new timer fires at once and then every 1000
     * ms on its own thread, and the text update is posted with runOnUiThread because views may
     * only be changed on the UI thread.
     */
    private void onRecordStarted(){
        _recordStart = System.currentTimeMillis();
        _txtRecordingIndicator.setText(getDurationString(0));
        if(_recordingTimer != null){
            _recordingTimer.cancel();
        }
        _recordingTimer = new Timer();
        _recordingTimer.schedule(new TimerTask(){
            @Override
            public void run(){
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        _txtRecordingIndicator.setText(getDurationString());
                    }
                });
            }
        }, 0, 1000);

        showRecordingIndicator(true);
    }

    /**
     * Nulls the timer after cancelling, since a cancelled Timer cannot be scheduled again.
     */
    private void onRecordStopped(){
        if(_recordingTimer != null){
            _recordingTimer.cancel();
            _recordingTimer = null;
        }

        showRecordingIndicator(false);
    }

    private String getDurationString(){
        long duration = (System.currentTimeMillis() - _recordStart) / 1000;
        return getDurationString(duration);
    }

    /**
     * Formats the seconds elapsed since _recordStart as h:mm:ss. For 3725 s, 3725/3600 is 1,
     * (3725%3600)/60 is 2 and 3725%60 is 5, which gives 1:02:05.
     */
    private String getDurationString(long duration){
        duration = (System.currentTimeMillis() - _recordStart) / 1000;
        return String.format("%d:%02d:%02d", duration/3600, (duration%3600)/60, (duration%60));
    }

	/**
	 * Shrinks the record button to 10% around its centre in 150 ms, swaps the icon at the smallest
	 * point, then grows it back in 150 ms. _btnRecordAnimActive is cleared only when the grow
	 * animation ends.
	 */
	private void startRecordButtonAnimation(){

        Ln.d("tmp", "ActivityCamera.startRecordButtonAnimation()");

        _btnRecordAnimActive = true;

        float pivotX = _btnRecord.getWidth() / 2;
        float pivotY = _btnRecord.getHeight() / 2;
        final ScaleAnimation shrink = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, pivotX, pivotY);
        final ScaleAnimation grow = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, pivotX, pivotY);
        shrink.setDuration(150);
        grow.setDuration(150);
        _btnRecord.startAnimation(shrink);

        // Captured once, so the icon swapped in later matches the state right after the toggle.
        final boolean isRecording = isRecording();
        shrink.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim){}

            @Override
            public void onAnimationRepeat(Animation anim){ }

            @Override
            public void onAnimationEnd(Animation anim){
                Ln.d("tmp", "ActivityCamera.startRecordButtonAnimation() - shrink done.");
                _btnRecord.startAnimation(grow);
                if(isRecording){
                    _btnRecord.setImageResource(R.drawable.sc_video_action_stop);
                }else{
                    _btnRecord.setImageResource(R.drawable.sc_video_action_capture);
                }
            }
        });

        grow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {}

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                Ln.d("tmp", "ActivityCamera.startRecordButtonAnimation() - grow done.");
                _btnRecordAnimActive = false;
            }
        });

    }

	/**
	 * Pins the current on-screen orientation so the screen cannot rotate during recording. It
	 * combines the display rotation with the current width against height; for example,
	 * ROTATION_90 with a 1920x1080 display requests LANDSCAPE, while ROTATION_90 with height above
	 * width requests REVERSE_PORTRAIT.
	 */
	private void lockOrientation(){
		Ln.d("tmp", "ActivityCamera.lockOrientation()");
        int width = 0;
        int height = 0;
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();

        // Display.getSize exists only from API 13, so older devices use the deprecated getters.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            // compatibility method
            width = display.getWidth();  // deprecated
            height = display.getHeight(); // deprecated
        }
        else {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }

		switch (rotation) {
			case Surface.ROTATION_90:
				if (width > height)
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case Surface.ROTATION_180:
				if (height > width)
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			case Surface.ROTATION_270:
				if (width > height)
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				else
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			default:
				if (height > width)
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	/**************************************************************/
	// implemented abstract members
	/**************************************************************/

	@Override
	public void onClick(View v) {
		Ln.d("tmp", "ActivityCamera.onClick() - id: %d, view: %s", v.getId(), v);
		// Dispatches on the view id, since one listener serves every settings and confirm button.
		int id = v.getId();
		if(id == R.id.sc_view_recording_btn_size){
			onChooseSize();
		}else if(id == R.id.sc_view_recording_btn_quality){
            onChooseQuality();
		}else if(id == R.id.sc_view_recording_btn_filter){
			onChooseFilter();
		}else if(id == R.id.sc_view_recording_btn_filter_tuner){
            onFilterTunerClicked();
		}else if(id == R.id.sc_video_btn_accept){
            onAcceptClicked();
		}else if(id == R.id.sc_video_btn_cancel){
            onCancelClicked();
		}else if(id == R.id.sc_video_btn_switch_cam){
             // Cycles to the next camera id and reopens the camera.
             _camera.switchCamera();
		}else if(id == R.id.sc_view_recording_btn_settings){
            // Toggles the settings grid based on whether it is currently shown.
            onShowSettings(!_gridSettings.isShown());
        }

	}

	/**
	 * Deletes the recorded file if it exists, printing and ignoring any error, then returns to
	 * Idle. The same _filename is passed to the next recording.
	 */
	private void onCancelClicked(){
        try{
            File f = new File(_filename);
            if(f.isFile()){
                Ln.d("tmp", "ActivityCamera.onCancelClicked() - deleting file: %s", _filename);
                f.delete();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        setState(State.Idle);
    }

    private void onAcceptClicked(){
        Ln.d("tmp", "ActivityCamera.onAcceptClicked() - file: %s", _filename);

        setState(State.Idle);
        File file = new File(_filename);
        // The caller reads the recording's file URI from the result intent's data.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // finish activity
        finish();
    }

    /**
     * Filters without a tuner only log a warning, and the seek bar stays as it is.
     */
    protected void onFilterTunerClicked(){
        if(_filterTuner == null) {
            Ln.w("tmp", "* * * Warning: ActivityCamera.onFilterTunerClicked() - tuning not available for this filter: %s", _filter);
        }else {
            onShowFilterTuner(!_seekFilterTuner.isShown());
        }
    }

    /**
     * Stores the visibility in the preference, so it carries over to the next tunable filter, and
     * refreshes the tuner subtitle.
     */
    protected void onShowFilterTuner(boolean show){
        Ln.d("tmp", "ActivityCamera.onShowFilterTuner() - show: %b", show);
        setvisible(_seekFilterTuner, show);
        _pref.setShowFilterTuner(show);
        onUpdateSettingsTexts();
    }

    private static void closeDialog(Dialog dlg){
		if(dlg != null){
			dlg.dismiss();
		}
	}

	/**
	 * Dismisses any open choice dialogs so none outlives the activity or a rebuild.
	 */
	private void closeDialogs(){
		closeDialog(_dlgChooseQuality);
		closeDialog(_dlgChooseSize);
		closeDialog(_dlgChooseFilter);
	}

    /**
     * Replaces any previous dialog; a null dialog, produced when there is no filter list, shows
     * nothing.
     */
    protected void onChooseFilter(){
		closeDialog(_dlgChooseFilter);
		_dlgChooseFilter = onCreateChooseFilterDialog();
		if(_dlgChooseFilter != null) {
			_dlgChooseFilter.show();
		}
	}

    /**
     * Replaces any previous size dialog; building it reads the open camera's supported sizes.
     */
    protected void onChooseSize(){
    	closeDialog(_dlgChooseSize);
        _dlgChooseSize = onCreateChooseSizeDialog();
        _dlgChooseSize.show();
    }

    protected void onChooseQuality(){
    	closeDialog(_dlgChooseQuality);
		_dlgChooseQuality = onCreateChooseQualityDialog();
        _dlgChooseQuality.show();
    }

	/**
	 * Subclass hook; getFilterTypes chooses which filter types the factory builds.
	 */
	protected java.util.List<GPUImageFilter> onCreateFilterList(){
		int[] filters = getFilterTypes();
		return new SCGPUImageFilterFactory().createFilterList(this, filters);
	}

	protected int[] getFilterTypes(){
		return SCGPUImageFilterFactory.ALL_TYPES;
	}

	/**
	 * Builds a single-choice list that always preselects item 0. Picking an item applies that
	 * filter through setFilter and dismisses the dialog.
	 */
	protected android.app.Dialog onCreateChooseFilterDialog(){
		java.util.List<GPUImageFilter> filterList = onCreateFilterList();
		if(filterList == null){
			return null;
		}
		final ArrayAdapter<GPUImageFilter> adapter = onCreateFilterAdaptr(filterList);


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sc_dlg_choose_filter)
			   .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int position) {
					   setFilter(adapter.getItem(position));
					   dialog.dismiss();
				   }
			   });

		return builder.create();
	}

	protected ArrayAdapter<GPUImageFilter> onCreateFilterAdaptr(java.util.List<GPUImageFilter> filterList){
		return new SCGPUImageFilterAdapter(this, filterList);
	}

	/**
	 * Lists the open camera's supported preview sizes as WxH. The camera must be open, because the
	 * sizes come from its parameters. Picking one rebuilds everything at that size through
	 * onSwitchResolutionRequest.
	 */
	protected Dialog onCreateChooseSizeDialog(){
        final java.util.List<Camera.Size> sizes = _camera.getSupportedPreviewSizes();

        String[] items = new String[sizes.size()];
        {
            int idx = 0;
            for(Camera.Size s: sizes){
                items[idx] = String.format("%dx%d", s.width, s.height);
                idx++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sc_dlg_choose_size)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Camera.Size size = sizes.get(which);
                        onSwitchResolutionRequest(size);
                    }
                });
        return builder.create();
    }

    protected Dialog onCreateChooseQualityDialog(){
        String[] options = getResources().getStringArray(R.array.sc_dlg_quality_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sc_dlg_choose_size)
                .setItems(options, new DialogInterface.OnClickListener() {
                    // The index of the chosen option is the quality index stored in the
                    // preference.
                    public void onClick(DialogInterface dialog, int which) {
                        onSetQuality(which);
                    }
                });
        return builder.create();
    }

    /**
     * Requires the renderer to be an SCGPUImageRenderer because of the cast. The bitrate is shown
     * in Mbps: 4194304 bps / 1024 / 1024 formats with %5.2f as " 4.00 Mbps". The tuner subtitle
     * reads unavailable without a tuner, otherwise on or off per the preference.
     */
    protected void onUpdateSettingsTexts(){
        int bitrate = VideoEncoder.calculateBitrate(((SCGPUImageRenderer)_gpuImage.getRenderer()).getBitrateFactor(), _width, _height);
        String size = sizeToString(_width, _height);
        String quality = String.format("%5.2f Mbps", (float)bitrate / 1024 / 1024);
        String filter = _filter.getName();

        String unavailable = getString(R.string.sc_filter_tuner_unavailable);
        String filterTuner = _filterTuner != null ? _pref.getShowFilterTuner() ? getString(R.string.sc_filter_tuner_on) : getString(R.string.sc_filter_tuner_off) : unavailable;

        Ln.d("tmp", "ActivityCamera.onUpdateSettingsTexts() - filter text: %s", filter);

        _btnSize.setSubtitle(size);
        _btnQuality.setSubtitle(quality);
        _btnFilter.setSubtitle(filter);
        _btnFilterTuner.setSubtitle(filterTuner);
    }

    /**
     * Keeps the fields, the preference and the renderer input size in step. It is called by
     * CameraLoader when the camera substitutes a size, and before a resolution switch.
     */
    public void setRendererSize(int width, int height){
        _width = width;
        _height = height;
        _pref.setWidth(_width);
        _pref.setHeight(_height);
        _gpuImage.getRenderer().setInputSize(width, height);
    }

    /**
     * The size is stored first, so the init() after tearDown builds the renderer and CameraLoader
     * with it. No onResume follows here, so the camera is resumed by hand before a filter is
     * applied.
     */
    protected void onSwitchResolutionRequest(Camera.Size size){
        setRendererSize(size.width, size.height);
        tearDown();
        init();
        _camera.onResume();
        // The previous filter was destroyed in tearDown(), so a new default filter is applied.
        setFilter(onCreateDefaultFilter());
        onUpdateSettingsTexts();


    }

    /**
     * Persists the index and lets SCQualityMap turn it into a bitrate factor.
     */
    protected void onSetQuality(int which){
        Ln.d("tmp", "ActivityCamera.onSetQuality() - bitrateFactor: %d", which);
        _pref.setQualityIdx(which);
        double dbRate = _qualityMap.selectQuality(which);
        onSetQuality(dbRate);
    }

    /**
     * Sets the factor on the current renderer and refreshes the quality subtitle.
     */
    protected void onSetQuality(double dbRate){
        ((SCGPUImageRenderer) _gpuImage.getRenderer()).setBitrateFactor(dbRate);
        onUpdateSettingsTexts();
    }

    protected void onShowSettings(boolean show){
        setvisible(_gridSettings, show);
    }

    /**
     * The first back press closes an open settings grid; only a press with the grid closed leaves
     * the activity.
     */
    @Override
    public void onBackPressed(){
        if(_gridSettings.isShown()){
            onShowSettings(false);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Installs the filter in GPUImage and asks the factory for a tuner, where null means the
     * filter cannot be tuned. The tuner is shown only if the preference asks for it and a tuner
     * exists.
     */
    protected void setFilter(GPUImageFilter filter){
		Ln.d("tmp", "ActivityCamera.switchFilterTo() - filter: %s (%d)", filter, System.identityHashCode(filter));
		_filter = filter;
		_gpuImage.setFilter(_filter);
        _filterTuner = onCreateFilterTuner(_filter);
        onUpdateSettingsTexts();

        boolean show = _pref.getShowFilterTuner();
        if(_filterTuner == null){
            // onShowFilterTuner writes this value back to the preference, so choosing a filter
            // without a tuner also turns the stored preference off.
            show = false;
        }
        onShowFilterTuner(show);

	}

    /**
     * Subclass hook; by default it delegates to _filterTunerFactory.
     */
    protected SCFilterTuner<?> onCreateFilterTuner(GPUImageFilter filter){
        return _filterTunerFactory.create(filter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
       // Progress is forwarded whether or not the user moved the bar, and is ignored when there is
       // no tuner.
       if(_filterTuner != null){
            _filterTuner.adjust(progress);
       }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A plain GPUImageFilter passes the camera image through unchanged; it is named from a string
     * resource.
     */
    protected GPUImageFilter onCreateDefaultFilter(){
        return new GPUImageFilter().setName(getString(R.string.sc_filter_default_name));
    }
    /**************************************************************/
    // Inner classes
    /**************************************************************/

    private class CameraLoader {
        /**
         * The camera id starts at 1, or at 0 when there is only one camera. switchCamera cycles
         * through the ids modulo the camera count, for example 1 -> 0 -> 1 with two cameras.
         */
        private int _camid = _cameraHelper.getCameraCount() > 1 ? 1 : 0;
        /**
         * Null whenever no camera is open; releaseCamera resets it.
         */
        private Camera _cam;
        /**
         * CameraLoader's own copy of the requested size, replaced by the best-fitting supported
         * size in setUpCamera.
         */
        private int _width;
        private int _height;

        public CameraLoader(int width, int height){
            _width = width;
            _height = height;
        }

        /**
         * Opens the current camera id first, then resumes the renderer.
         */
        public void onResume() {
            setUpCamera(_camid);
            _gpuImage.getRenderer().resume();
        }

        /**
         * Stops the renderer before releasing the camera it draws from.
         */
        public void onPause() {
            _gpuImage.getRenderer().stop();
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Wraps around the camera count; with one camera the id stays 0.
            _camid = (_camid + 1) % _cameraHelper.getCameraCount();
            setUpCamera(_camid);
        }

        /**
         * When the camera cannot be opened, it logs and returns, leaving the preview without a
         * camera. Otherwise it enables continuous-picture focus where supported, applies the
         * closest supported preview size, hands the camera to GPUImage and sets rotation and
         * mirroring.
         */
        private void setUpCamera(int id) {
            _cam = getCameraInstance(id);
            if(_cam == null){
                Ln.e("tmp", "* * * Error: CameraLoader.setUpCamera() - camera could not be opened: %d", id);
                return;
            }
            dumpSupportedSizes();
            Camera.Parameters parameters = _cam.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            Camera.Size size = getBestFittingSize(_width, _height);
            int width = size.width;
            int height = size.height;
            Ln.d("tmp", "CameraLoader.setUpCamera() - bestFittingSize: %s", SCVideoRecordActivity.sizeToString(width, height));
            // A substituted size is pushed to the activity, the preference and the renderer, so
            // all of them agree with the camera.
            if(width != _width || height != _height){
                Ln.w("tmp", "* * * Warning: CameraLoader.setUpCamera() - unsupported size, use best fitting instead: %dx%d -> %dx%d",
                     _width, _height,
                     width, height);
                _width = width;
                _height = height;
                SCVideoRecordActivity.this.setRendererSize(_width, _height);

            }
            parameters.setPreviewSize(_width, _height);
            Ln.d("tmp", "CameraLoader.setUpCamera() - setPreviewSize: %dx%d", parameters.getPreviewSize().width, parameters.getPreviewSize().height);
            _cam.setParameters(parameters);
            int orientation = _cameraHelper.getPreviewRotation(SCVideoRecordActivity.this, _camid);
            CameraCompat.CamInfo info = new CameraCompat.CamInfo();
            _cameraHelper.readCameraInfo(_camid, info);
            _gpuImage.setUpCamera(_cam);
            Rotation rotation = getRotation(orientation);
            // Front cameras start mirrored. Traced: a front camera at NORMAL keeps flipH true and
            // flipV true; at ROTATION_90 it ends with both false; a back camera at ROTATION_270
            // ends with flipH true and flipV false.
            boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            boolean flipVertical = true;
            switch (rotation) {
                case NORMAL:
                case ROTATION_180:
                    break;
                case ROTATION_90:
                    flipVertical = !flipHorizontal;
                    flipHorizontal = false;
                    break;
                case ROTATION_270:
                    flipHorizontal = !flipHorizontal;
                    flipVertical = false;
                    break;
                default:
                    flipHorizontal = false;
                    flipVertical = false;
                    break;
            }
            _gpuImage.getRenderer().setRotation(getRotation(orientation), flipHorizontal, flipVertical);

            // Refreshes the subtitles, because the size may have just changed.
            SCVideoRecordActivity.this.onUpdateSettingsTexts();
        }

        /**
         * Maps degrees to a Rotation; any value other than 90, 180 or 270 becomes NORMAL.
         */
        public Rotation getRotation(int rotation){
            Rotation res = Rotation.NORMAL;
            switch (rotation) {
                case 90:
                    res = Rotation.ROTATION_90;
                    break;
                case 180:
                    res = Rotation.ROTATION_180;
                    break;
                case 270:
                    res = Rotation.ROTATION_270;
                    break;
            }

            return res;
        }

        /**
         * Returns null instead of throwing when opening fails; the exception is only printed.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = _cameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            if (_cam != null) {
                // Clears the preview callback before release; nulling _cam makes repeated calls
                // no-ops.
                _cam.setPreviewCallbackWithBuffer(null);
                _cam.release();
                _cam = null;
            }
        }

        /**
         * Requires an open camera, because it reads the live parameters.
         */
        private java.util.List<Camera.Size> getSupportedPreviewSizes(){
            return _cam.getParameters().getSupportedPreviewSizes();
        }

        /**
         * Picks the supported preview size whose pixel area is closest to the request, ignoring
         * aspect ratio; on a tie the first listed size wins. For 1280x720 (921600 px), 960x720
         * (diff 230400) beats 1920x1080 (diff 1152000).
         */
        private Camera.Size getBestFittingSize(int width, int height){
            final java.util.List<Camera.Size> sizes = _cam.getParameters().getSupportedPreviewSizes();
            final int reqSize = width * height;
            int diff = -1;
            Camera.Size bestSize = null;
            for(Camera.Size size : sizes){
                int x = Math.abs(reqSize - (size.width * size.height));
                if(diff < 0 || x < diff){
                    diff = x;
                    bestSize = size;
                }
            }

            return bestSize;
        }

        /**
         * Only logs the supported picture and preview sizes; it changes nothing.
         */
        private void dumpSupportedSizes(){
            java.util.List<Camera.Size> sizes = _cam.getParameters().getSupportedPictureSizes();
            StringBuilder pictureSizesText = new StringBuilder();
            for(Camera.Size s : sizes){
                pictureSizesText.append(String.format("%dx%d, ", s.width, s.height));
            }
            Ln.d("tmp", "CameraLoader.dumpSupportedSizes() - picture sizes: %s", pictureSizesText);

            java.util.List<Camera.Size> previewSizes = _cam.getParameters().getSupportedPreviewSizes();
            StringBuilder previewSizesText = new StringBuilder();
            for(Camera.Size s : previewSizes){
                previewSizesText.append(String.format("%dx%d, ", s.width, s.height));
            }
            Ln.d("tmp", "CameraLoader.dumpSupportedSizes() - preview sizes: %s", previewSizesText);

        }

    }

    /**************************************************************/
    // static helper methods
    /**************************************************************/

    public static String sizeToString(int width, int height){
        // Formats a size such as 1280x720; CameraLoader and the size subtitle use it.
        return String.format("%dx%d", width, height);
    }
}
