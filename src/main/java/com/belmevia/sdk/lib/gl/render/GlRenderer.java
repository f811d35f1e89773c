/*
 * Renders a video call into a GLSurfaceView. Frames passed to enqueueFrame are queued, and each
 * onDrawFrame gives the newest frame of every ssrc to a slot of the slot manager. The slots are
 * then laid out and drawn with the YUV program, and outside group calls the local camera preview
 * is drawn after them through the preview canvas. onSurfaceCreated builds the programs, the
 * preview canvas and the slot manager, and onSurfaceChanged records the view size; the draw path
 * and setScaleMethod depend on both. stop works with the draw thread through two SimpleLocks, so
 * slots are cleared only after the running draw has ended and active is false.
 */
package com.belmevia.sdk.lib.gl.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.cache.RingBuffer;
import com.belmevia.sdk.lib.contact2.TextureUtils;
import com.belmevia.sdk.lib.video.slot.gl.SimpleProgram;
import com.belmevia.sdk.lib.video.slot.gl.YuvProgram;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.RawFrame;
import com.belmevia.sdk.pub.video.ScaleMethod;
import com.belmevia.sdk.pub.video.YuvTextureData;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer, CanvasProvider {
	/**
	 * Each order is the corner sequence 0 to 3 rotated left by zero, one, two or three places.
	 */
	protected static final int[] identityOrder = new int[]{ 0, 1, 2, 3 };
	protected static final int[] shiftOneOrder = new int[]{ 1, 2, 3, 0 };
	protected static final int[] shiftTwoOrder = new int[]{ 2, 3, 0, 1 };
	protected static final int[] shiftThreeOrder = new int[]{ 3, 0, 1, 2 };

	/**
	 * Draws the local camera preview. It is created in onSurfaceCreated, so setMirror and
	 * setListener called before then only store their values in mirror and listenerRef.
	 */
	private GlPreviewCanvas canvasRenderer = null;
	private ScaleMethod scaleMethod = ScaleMethod.getDefault();
	/**
	 * Created with capacity 5. enqueueFrame fills it, and drawPendingFrames empties it on the next
	 * draw.
	 */
	private final RingBuffer<FrameData> frameQueue = new RingBuffer<FrameData>(5);
	private boolean active = false;
	private final Context context;
	private SCRotation rotation = null;
	private YuvProgram yuvProgram;
	private SimpleProgram simpleProgram;
	private int viewWidth;
	private int viewHeight;
	private VideoSlotManager slotManager = null;
	/**
	 * Group call size seen on the previous prepareFrame; a change forces updateSlotLayout.
	 */
	private int lastGroupCallCount = 0;
	private long lastDrawTimeMillis = 0;
	static final float[] transformMatrix = new float[16];
	private WeakReference<AnimatedShape.AnimationListener> listenerRef =
			new WeakReference<AnimatedShape.AnimationListener>(null);
	private boolean mirror = false; 
	/**
	 * Set after the first full draw. From then on an empty queue no longer ends onDrawFrame early.
	 */
	private boolean drawn = false;
	/**
	 * Overlay view and its sibling video surface from setPreviewOverlay, held weakly so the
	 * renderer does not keep the views alive.
	 */
	private WeakReference<View> viewRef = new WeakReference<>(null);
	private WeakReference<View> surfaceRef = new WeakReference<>(null);

	private final boolean interrupted = false;

	/**
	 * drawLock is true while onDrawFrame runs, and stopLock is true while stop waits for that draw
	 * to end.
	 */
	private final SimpleLock drawLock = new SimpleLock();
	private final SimpleLock stopLock = new SimpleLock();

	private Bitmap snapshot = null;

	/**
	 * Reads the saved scale method under the same preference key that setScaleMethod writes,
	 * falling back to the default.
	 */
	public GlRenderer(Context context) {
		Ln.d("fc_video", "- - - - GlRenderer.init()");
		this.context = context;
		int scaleId = GlobalPrefs.getInstance().getInt("sc_viewvideo_scale_method", ScaleMethod.getDefault().value());
		if(scaleId == ScaleMethod.Original.value())
			scaleId = ScaleMethod.FillRatio.value(); // Original is mapped to FillRatio
		scaleMethod = ScaleMethod.create(scaleId);
	}

	@Override
	protected void finalize() throws Throwable {
		Ln.d("fc_video", "- - - - GlRenderer.finalize()");
		super.finalize();
	}

	@Override
	public GlVideoCanvas getCanvas() {
		// Each call builds a new canvas with the current scale method and YUV program. yuvProgram
		// stays null until onSurfaceCreated, so canvases made before then get no program.
		GlVideoCanvas canvas = new GlVideoCanvas();
		canvas.setScaleMethod(scaleMethod);
		canvas.setProgram(this.yuvProgram);
		return canvas;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        active = true;

		Ln.d("fc_video", "Loading shaders");

        // The slot manager, preview canvas and both shader programs are rebuilt on every surface
        // creation, and the preview canvas takes the mirror flag and listener saved earlier.
        slotManager = new VideoSlotManager(7, false);

        canvasRenderer = new GlPreviewCanvas();
		canvasRenderer.setListener(listenerRef.get());
		canvasRenderer.setMirror(mirror);
        this.yuvProgram = new YuvProgram(context,
                R.raw.yuv2rgb_vsh,
                R.raw.yuv2rgb_fsh);

		this.simpleProgram = new SimpleProgram(context, R.raw.simple_vsh, R.raw.simple_fsh);

        canvasRenderer.setProgram(yuvProgram);
		slotManager.setProgram(simpleProgram);

		Ln.d("fc_video", "Loading shaders - done.");

        yuvProgram.enableAttribs();
		simpleProgram.enableAttribs();

		GLES20.glClearColor( 0.0f, 0.0f, TextureUtils.toUnitFloat(51), 1.0f );
		// Alpha blending lets slot quads and the preview mix by source alpha.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		Ln.d("fc_video", "GlRenderer::onSurfaceCreated - done.");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Ln.d("fc_video", "GlRenderer::onSurfaceChanged - %dx%d", width, height);

		this.viewWidth = width;
		this.viewHeight = height;

		// Landscape surfaces put the slot manager into group mode: 1920x1080 gives true, and
		// 1080x1920 gives false.
		this.slotManager.setGroupMode(width > height);

		Ln.d("fc_video", "GlRenderer::onSurfaceChanged - done.");
	}

	public void setRotation(SCRotation rotation){
		if(rotation != this.rotation){
			Ln.d("fc_video", "Recognized rotation: %s", rotation);
			this.rotation = rotation;
		}
	}

	private IVideoSlave getVideoSlave(){
		return VideoCallManager.getInstance().getVideoSlave();
	}

	/**
	 * Syncs the slots with the slave, clears their frames and, in group calls, places the own
	 * preview. It then gives each queued stream its newest frame and fits that frame to the view.
	 * Returns true when the slot count changed, which drawVideoSlots receives as recognizedFrames.
	 */
	private boolean drawPendingFrames(){
		boolean newSlotsCreated = false;

		final int slotCountBefore = this.slotManager.getSlotCount();

		if(getVideoSlave() != null){
			this.slotManager.updateFromSlave(getVideoSlave());
		}

		slotManager.clearFrames(true);

		putPreviewToVideoSlot();

		// Keep only the newest frame per ssrc and release the replaced ones
		Map<Long, FrameData> frameMap = new TreeMap<Long, FrameData>();
		// Example: a queue of A1, B1, A2 leaves {A: A2, B: B1} and releases A1's buffer. The
		// TreeMap also hands frames to slots in ascending ssrc order.
		while(frameQueue.getSize() > 0){
			FrameData frame = frameQueue.poll();
			if(frame != null){
				FrameData prev = frameMap.get(frame.ssrc);
				// A frame without a native context has no buffer released here.
				if(prev != null  && prev.nativeContext != null){
					prev.nativeContext.releaseByteBuffer(prev.data);
				}
				frameMap.put(frame.ssrc, frame);
			}
		}

		for(FrameData frame : frameMap.values()){
			if(frame != null){
				final VideoSlot slot = slotManager.updateSlot(frame, true, this, true, true);

				if(slot != null && slot.getEntry() != null && slot.getEntry().getCanvas() != null){
					slot.getEntry().getCanvas().fitFrame(frame, this.viewWidth, this.viewHeight);
				}
			}
		}

		newSlotsCreated = slotManager.getSlotCount() != slotCountBefore;
		return newSlotsCreated;
	}

	/**
	 * In group calls the own camera frame gets a slot like the remote streams. Without a captured
	 * frame, an empty FrameData carrying the own ssrc (or Long.MIN_VALUE without a slave) still
	 * claims that slot.
	 */
	private void putPreviewToVideoSlot(){
		if(!getVideoSlave().isGroup())
			return;
		FrameData previewData = getPreviewData();
		if(previewData == null){
			Ln.d("fc_tmp", "GlRenderer.putPreviewToVideoSlot() - previewData is null!");
			previewData = new FrameData((ByteBuffer)null, (FrameInfo)null, 0);
			previewData.ssrc =  getVideoSlave() != null ? getVideoSlave().getOwnSscr() : Long.MIN_VALUE;
		}

		final VideoSlot slot = slotManager.updateSlot(previewData, true, this, false, true);
		if(slot != null && slot.getEntry() != null && slot.getEntry().getCanvas() != null){
			slot.getEntry().getCanvas().fitFrame(previewData, viewWidth, viewHeight);
		}
	}

	/**
	 * Returns the result of processFrames, which tells whether the total slot count changed.
	 * lastGroupCallCount is updated on every call, so one change in group size triggers only one
	 * re-layout.
	 */
	private boolean prepareFrame(){

		final int _curSlotCount = slotManager.countActiveSlots();
		final boolean res = processFrames();
		final int _newSlotCount = slotManager.countActiveSlots();

		// A null group call list counts as zero members.
		final int curGroupCallCount = ( getVideoSlave().getGroupCallInfos() != null ) ? getVideoSlave().getGroupCallInfos().size() : 0;
		
		// Re-layout the slots when slots were added or removed or the group call size changed
		if((_curSlotCount != _newSlotCount) ||
		   ( curGroupCallCount != lastGroupCallCount))
		{
			this.updateSlotLayout();
		}
		
		lastGroupCallCount = curGroupCallCount;

		return res;
	}


	/**
	 * For each frame, the method checks the frame sources and active, prepares the slots, clears
	 * the view and draws every slot. Outside group calls it then draws the camera preview, and in
	 * all cases it releases the last captured frame and notifies the slot canvases. Exceptions are
	 * printed rather than thrown, so the next frame is tried again.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		try{
			// stop waits on drawLock until this draw ends. The finally block clears drawLock and
			// then waits on stopLock while stop holds it.
			drawLock.setValue(true);

			final long now = System.currentTimeMillis();
			if((now-lastDrawTimeMillis) < 0.025f){
				return;
			}

			lastDrawTimeMillis = now;

			// All slave access during the draw happens under the call manager's lock.
			synchronized (VideoCallManager.getInstance().getLock()){
				if(frameQueue == null || getVideoSlave() == null || getVideoSlave().getVideoMaster() == null){
					Ln.e("fc_video", "onDrawFrame() - slave(%s) || slave.master(%s) || frameProvider(%s) is null!",
							getVideoSlave(), (getVideoSlave() == null) ? "null" : getVideoSlave().getVideoMaster(),
							frameQueue);
					return; // - Cannot draw, nowhere to get frames from!
				}
				else if ( (frameQueue.isEmpty() &&
						   !getVideoSlave().isLastCapturedFrameAvailable() &&
                           !getVideoSlave().isGroup() && !drawn) )
				{
					// This return happens only before the first draw and only outside group calls,
					// when there are neither queued frames nor a captured preview.
					Ln.e("fc_video", "onDrawFrame() - no frame available");
					return;
				}

				if(!active) {
					Ln.e("fc_video", "onDrawFrame() - _isActive: %b", active);
					return;
				}

				final boolean recognizedFrames = this.prepareFrame();

				// Checked again because stop can clear active from another thread while frames
				// are prepared.
				if(!active) {
					Ln.e("fc_video", "onDrawFrame() - ignore; _isActive: %b", active);
					return;
				}
				
				drawn = true;

                // The viewport covers the whole surface size stored by onSurfaceChanged.
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

				this.drawVideoSlots(recognizedFrames);

                try{
                    if(!getVideoSlave().isGroup()){
                        // In one-to-one calls the preview is drawn after the slots, so it is drawn
                        // over them.
                        yuvProgram.use();

                        this.updateCapturedFrame();

                        canvasRenderer.draw();
                        if(getVideoSlave() == null)
                        {
                            return;
                        }
                    }
                    // This also runs in group calls, where putPreviewToVideoSlot has already read
                    // the captured frame into a slot.
                    getVideoSlave().releaseLastCapturedFrame();
                }
                catch(Exception e){
                    e.printStackTrace();
                }

				// After all slots are drawn, the canvases of active slots are told their frame is
				// ready.
				this.endSlotDraws();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			drawLock.setValue(false);
			stopLock.waitUntilFalse(0);
		}
	}

	private void endSlotDraws(){
		for(int i = 0; i < slotManager.getSlotCount(); i++){
			final VideoSlot slot = slotManager.getSlot(i);
			if(slot != null && slot.getEntry() != null && slot.getEntry().getCanvas() != null && slot.isActive()){
				slot.getEntry().getCanvas().onFrameReady();
			}
		}
	}


	/**
	 * Recomputes the slot regions from the slave's call info and the current view size.
	 */
	public void updateSlotLayout(){
		slotManager.collectSlotRegions(getVideoSlave(), viewWidth, viewHeight);
	}

	/**
	 * recognizedFrames is true when the slot count changed during this frame. In that case slots
	 * whose entry has no frame are skipped; otherwise every slot with an entry is drawn. In group
	 * mode each slot's sizer is prepared first, even when the slot is not drawn.
	 */
	private void drawVideoSlots(boolean recognizedFrames){
		for(int i = 0; i < slotManager.getSlotCount(); i++){
			final VideoSlot slot = slotManager.getSlot(i);

			if(slot == null){
				Ln.d("fc_video", "drawVideoSlots() - slot is null");
			}
			else {
                if (getVideoSlave().isGroup()) {
                    slot.getSizer().prepare();
                }

                if(slot.getEntry() != null){
                    if(!recognizedFrames || (slot.getEntry().getFrame() != null)){

                        yuvProgram.use();
                        drawVideoFrame(slot);
                    }
                }
			}
		}
	}

	/**
	 * If drawPendingFrames throws, layoutSlots is skipped and the method reports no new slots.
	 */
	private boolean processFrames(){
		boolean newSlotsCreated = false;

		try{
			newSlotsCreated = drawPendingFrames();
			slotManager.layoutSlots(context, viewWidth, viewHeight, getVideoSlave().isGroup());
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return newSlotsCreated;
	}

	/**
	 * A frame with data resizes the canvas first, and drawing is skipped if the resize fails. A
	 * slot without frame data is still drawn with null YUV data and keeps its previous rotation.
	 */
	private void drawVideoFrame(VideoSlot slot){
		final GlVideoCanvas canvas = slot.getEntry().getCanvas();
		final FrameData frameData = slot.getEntry().getFrame();

		if(canvas != null){
			final boolean recognizedFrame = (frameData != null && frameData.data != null);
			boolean abort = false;

			if(recognizedFrame){
				if(!canvas.updateSize(frameData)){
					Ln.d("fc_video", "drawVideoFrame() - video canvas update failed");
					abort = true;
				}
			}

			if(!abort){
				canvas.setYuvData((recognizedFrame)? new YuvTextureData(frameData) : null);

				if(recognizedFrame)
					canvas.setRotation(SCRotation.create(frameData.orientation));
				canvas.draw();
			}
		}

	}

	/**
	 * Wraps the slave's last captured camera frame as YV12 FrameData, tagged with the own ssrc and
	 * the camera-to-device rotation. Returns null when there is no slave or no captured frame.
	 */
	public FrameData getPreviewData() {
        FrameData previewFrame = null;
        RawFrame rawFrame = null;
		if(getVideoSlave() != null)
		{
			rawFrame = getVideoSlave().getLastCapturedFrame();
		}

        if(rawFrame != null){
			int rotation = CameraManager.getInstance().getCamToDeviceRotation();

            final int width = rawFrame.width;
            final int height = rawFrame.height;

            FrameInfo info =  new FrameInfo(0,
                    width,
                    height,
                    ColorModel.YV12,
                    (int) (width * height * 1.5),
                    0,
                    0);

			previewFrame = new FrameData(rawFrame.data, info, rotation);
			previewFrame.ssrc = getVideoSlave().getOwnSscr();
		}

		return previewFrame;
	}

	/**
	 * Keeps the overlay view and looks up the video surface inside the overlay's parent. A null
	 * view, or one without a parent, keeps the previous surface reference.
	 */
	public void setPreviewOverlay(View view){
		this.viewRef = new WeakReference<View>(view);
		if(view != null){
			ViewGroup vg = (ViewGroup)view.getParent();
			if(vg != null){
				View ref = vg.findViewById(R.id.sc_videocall_surface_video);
				this.surfaceRef = new WeakReference<View>(ref);
			}
		}
	}

	private RawFrame updateCapturedFrame() {
		RawFrame rawFrame = null;
		if(getVideoSlave() != null)
		{
			rawFrame = getVideoSlave().getLastCapturedFrame();
		}

		if((rawFrame != null ) && (rawFrame.data != null))
		{
		}

		View vWidget = viewRef.get();
		if(vWidget != null){
			View viewContainer = this.surfaceRef.get();
			// Without a surface view, the overlay's own left and top are used unchanged.
			int pLeft = 0, pTop = 0;
			if(viewContainer != null){
				pLeft = viewContainer.getLeft();
				pTop = viewContainer.getTop();
			}

			// Overlay bounds relative to the surface, with scaling applied. An overlay at left 120
			// in a surface at left 20 gives x 100, and a width of 200 at scaleX 0.5 gives 100.
			canvasRenderer.rotateTextureCoords(vWidget.getLeft() - pLeft,
					vWidget.getTop() - pTop,
					(int)(vWidget.getWidth() * vWidget.getScaleX()),
					(int)(vWidget.getHeight() * vWidget.getScaleY()));

		}

		canvasRenderer.updateFrame(rawFrame,
                viewWidth,
                viewHeight);

		// The texture mode follows the current camera-to-device rotation, which is read on every
		// frame.
		int rotation = CameraManager.getInstance().getCamToDeviceRotation();
		canvasRenderer.setTextureMode(rotation);

        return rawFrame;
	}

	/**
	 * Advances to the next scale method through next() and persists it through setScaleMethod.
	 */
	public ScaleMethod toggleFillScreen() {
		this.setScaleMethod(this.scaleMethod.next());
		return this.scaleMethod;
	}
	
	public ScaleMethod getScaleMethod() {
		return this.scaleMethod;
	}
	
	/**
	 * Stores the method, passes it to the slot manager and saves its id under the key the
	 * constructor reads.
	 */
	public void setScaleMethod(ScaleMethod scaleMethod){
		this.scaleMethod = scaleMethod;
		this.slotManager.setScaleMethod(scaleMethod);
		GlobalPrefs.getInstance().putInt("sc_viewvideo_scale_method", this.scaleMethod.value());
	}

	public void enqueueFrame(FrameData frame){
		this.frameQueue.offer(frame);
	}

	public boolean isActive(){
		return active;
	}

	/**
	 * stopLock is set before active is cleared, so a running draw holds in its finally block until
	 * stop has finished waiting on drawLock. Later draws return before touching the slots because
	 * active is false. The slots are cleared 200 ms after stopLock is released.
	 */
	public void stop(){
		Ln.d("fc_video", "GlRenderer::stop()");
		try{
			stopLock.setValue(true);

			active = false;

			//wait until current drawing has finished
			drawLock.waitUntilFalse(0l);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			stopLock.setValue(false);
			try {
				Thread.sleep(200);
				this.slotManager.clearSlots();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Releases only the preview canvas; slots are cleared by stop.
	 */
	public void release(){
		if(canvasRenderer != null)
			canvasRenderer.release();
	}

	public void setMirror(boolean value)
	{
		this.mirror = value; 
		if(canvasRenderer != null)
			canvasRenderer.setMirror(value);
	}

	/**
	 * The listener is held weakly. The preview canvas receives it now, or in onSurfaceCreated if
	 * the canvas does not exist yet.
	 */
	public void setListener(AnimatedShape.AnimationListener listener) {
		listenerRef = new WeakReference<AnimatedShape.AnimationListener>(listener);
		if(canvasRenderer != null){
			canvasRenderer.setListener(listener);
		}
	}
}
