/*
 * Displays video frames on a GLSurfaceView that a GlRenderer redraws continuously. A background
 * ProcessThread looks up the frame provider of the current video slave on each pass, polls it with
 * a timeout and queues each usable frame into the renderer. The _frameProviderLock starts set, and
 * the thread waits on it while no provider exists; the observer clears it once the slave offers a
 * provider. _isPaused is shared with that thread. It starts true, onPause sets it, and onResume or
 * any call to getRenderer clears it. While it is set, polled frames are dropped.
 */
package com.belmevia.sdk.pub.video;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.telnevex.util.LOG;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.gl.render.AnimatedShape;
import com.belmevia.sdk.lib.gl.render.GlRenderer;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.lib.reflect.hardware.GLSurfaceViewReflect;
import com.belmevia.sdk.pub.activities.SCVideoCallActivity;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.data.IBlockingDataProvider;
import com.belmevia.sdk.pub.util.SimpleLock;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class GlSurface extends GLSurfaceView implements AnimatedShape.AnimationListener {
	private final Observer _videoManagerObserver = new Observer() 
	{	
		@Override
		public void update(Observable observable, Object data) 
		{
			IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
			if(slave != null && slave.getFrameProvider() != null)
			{
				_frameProviderLock.setValue(false);
			}						
		}
	};
	
	
	
	/**
	 * Only one instance runs at a time as _processThread. A replaced thread is only flagged to
	 * stop, so it can finish its current poll before exiting.
	 */
	private class ProcessThread extends Thread
	{
		//---------------------------------------------------------------------------------------------
		// Attributes
		//---------------------------------------------------------------------------------------------
		private volatile boolean	_isActive 	= false;
		private volatile boolean	_stopRequested	= false;
		private final int 		_minFps		= 4;
		private boolean			_firstFrame	= true;
		private long			_ssrc 		= -1;
		
		
		//---------------------------------------------------------------------------------------------
		// Public operations
		//---------------------------------------------------------------------------------------------
		/*
		 * (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() 
		{
			// Any exception, including an interrupt during pollData, falls to the catch below and
			// ends the thread.
			Ln.d("fc_video", "ProcessThread.run() - start...");
			try
			{				
				Ln.d("fc_video", "ProcessThread - running.. - isActive: %b", _isActive);
				setName("GlSurface_Process");
				// If setActive(false) was called before this line runs, the loop does not start.
				_isActive = !_stopRequested;								
				while(_isActive)
				{
					IBlockingDataProvider<FrameData> frameProvider = getFrameProvider();
					if(frameProvider == null)
					{
						Ln.d("fc_video", "GlSurface.ProcessThread.run() - wait for frameProvider...");
						// Waits up to 500 ms for the lock to be cleared. On timeout it loops back,
						// and the provider is looked up again.
						if(!_frameProviderLock.waitUntilFalse(500))
						{
							Ln.d("fc_video", "GlSurface.ProcessThread.run() - wait for frameProvider... still no provider set. -> continue");
							continue;
						}
					}
					
					FrameData frame = frameProvider.pollData(250L, TimeUnit.MILLISECONDS);
					// The pause check comes before the null check, so while paused even timeout
					// results are not queued.
					if(_isPaused) continue;
					if(frame == null) 
					{
						Ln.d("fc_video", "* * * * * No video frame available -> encqueue null-frame.");														
						// A 250 ms poll timeout still reaches the renderer as a null entry.
						_renderer.enqueueFrame(null);
						continue;
					}
					// Frames without data, or frames that arrive while the renderer is inactive,
					// are dropped without being queued.
					if(frame.data == null || _renderer.isActive() == false)
					{
						Ln.d("fc_video", "ProcessThread -> conintue: %s / %b", frame.data, _renderer.isActive());
						continue;
					}

					
					// While start animations are enabled, release is called on the renderer before
					// every queued frame, not only the first.
					if(_enableStartAnimations)
					{
						_renderer.release();
					}
					
					// Only the first frame that passes the checks above sets _ssrc.
					if(_firstFrame)
					{
						_ssrc = frame.ssrc;
					}
					
					_firstFrame = false;
					_renderer.enqueueFrame(frame);					

				}
				
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// Runs on every exit path, so isActive reads false after the loop ends and any
				// stop-guard timer is cancelled and cleared.
				_isActive = false;
				if(_processThreadStopGuard != null)
				{
					_processThreadStopGuard.cancel();
					_processThreadStopGuard = null;
				}
			}
		}
		
		
		public void setActive (boolean active){
			// The stop request is sticky: setActive(true) does not clear it, and run cannot switch
			// _isActive back on once it is set.
			if(!active) _stopRequested = true;
			_isActive = active;
		}

		

	}
	
	
	//---------------------------------------------------------------------------------------------
	// Attributes
	//---------------------------------------------------------------------------------------------
	private GlRenderer 		_renderer;
	private Timer			_processThreadStopGuard 	= null;
	private final SimpleLock	_frameProviderLock 			= new SimpleLock(true);
	private ProcessThread		_processThread				= null;
	private boolean 			_enableStartAnimations 	= true;
	/**
	 * True until onResume or getRenderer runs, so frames are dropped until then.
	 */
	private boolean				_isPaused				= true;
	
	//---------------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------------
    public GlSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView needs the EGL client version set before setRenderer, which is why this
        // runs before initRenderer.
        GLSurfaceViewReflect.setEglContextClientVersion(this, 2);
        // Skipped in the layout editor, where _renderer stays null.
        if(!isInEditMode()) initRenderer(context);
    }



	//---------------------------------------------------------------------------------------------
	// Public operations
	//---------------------------------------------------------------------------------------------
    public void initRenderer(Context context)
    {
        _renderer = new GlRenderer(context);
		_renderer.setListener(this);
        setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
        // setRenderer may be called only once per GLSurfaceView, so initRenderer must not run
        // twice on the same view.
        setRenderer(_renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
    private IBlockingDataProvider<FrameData> getFrameProvider(){
    	IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
    	return slave != null ? slave.getFrameProvider() : null;
    }
	

	@Override
	public void onPause() {
		_isPaused = true;
		super.onPause();
	}
	
	
	@Override
	public void onResume() {
		_isPaused = false;
		if(_renderer != null)
		{
		}
		super.onResume();
	}
	public GlRenderer getRenderer(){
		// Clears the pause flag as a side effect, which also applies to getScaleMethod and
		// setScaleMethod.
		_isPaused = false;
		return _renderer;
	}

	public void onActivityDestroyed()
	{
		LOG.d("fc_video", "onActivityDestroyed()");
		if(_processThread != null)
		{
			// Flags the thread to stop without joining it, and releases camera capture even if no
			// thread exists.
			_processThread.setActive(false);
		}
		
		try
		{
			CameraManager.getInstance().releaseCapture(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void onVideoStopped()
	{
		LOG.d("fc_video", "GlSurface.onVideoStopped()");
		try
		{
			if(_processThread != null)
			{
				_processThread.setActive(false);
			}

			// Runs after the thread is flagged to stop. An exception anywhere in this block is
			// only printed, and the camera release below still runs.
			final IBlockingDataProvider<FrameData> provider = getFrameProvider();
			if(provider != null) provider.finish();

			_renderer.stop();

			if(getContext() instanceof SCVideoCallActivity)
			{
				((Activity)getContext()).finish();
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try
		{
			CameraManager.getInstance().releaseCapture(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRotation(SCRotation rotation)
	{
		if(_renderer != null)
		{
			_renderer.setRotation(rotation);
			_renderer.setMirror(false);	
		}
	}

	public void enableStartAnimations(boolean enabled)
	{
		_enableStartAnimations = enabled;
		// Keeps mirroring in step with the animation flag, while onRotation always turns mirroring
		// off.
		_renderer.setMirror(enabled);
	}
	
	public void setFrameProvider(IBlockingDataProvider<FrameData> frameProvider) 
	{
		LOG.d("fc_video", "setFrameProvider()");
		if(_processThread != null)
		{
			_processThread.setActive(false);
		}
		// A fresh thread is started each time, and frames are read from getFrameProvider on every
		// pass of its loop.
		_processThread = new ProcessThread();
		_processThread.start();
	}
	
	public ScaleMethod getScaleMethod()
	{
		return getRenderer().getScaleMethod();				
	}
	
	public void setScaleMethod(ScaleMethod method)
	{
		getRenderer().setScaleMethod(method);
	}
	/*
	 * (non-Javadoc)
	 * @see com.belmevia.sdk.lib.gl.render.AnimatedShape.AnimationListener#onAnimationFinished(com.belmevia.sdk.lib.gl.render.AnimatedShape)
	 */
	@Override
	public void onAnimationFinished(AnimatedShape shape) {
		LOG.d("fc_video", "onAnimationFinished() - " + _processThread);
	}

	/*
	 * (non-Javadoc)
	 * @see com.belmevia.sdk.lib.gl.render.AnimatedShape.AnimationListener#onAnimationStarted(com.belmevia.sdk.lib.gl.render.AnimatedShape)
	 */
	@Override
	public void onAnimationStarted(AnimatedShape shape) {		
		LOG.d("fc_video", "onAnimationStarted() - " + _processThread);
	}


	
}
