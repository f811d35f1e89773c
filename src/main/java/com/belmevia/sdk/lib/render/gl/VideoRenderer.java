/*
 * Renders frames from a FrameSource onto a TextureView's surface on its own thread. The view's
 * listener callbacks hand over the SurfaceTexture and its size under lock. run waits for a
 * surface, builds an EGL context and window surface, and prepares textures and the FrameDrawer. It
 * then loops in renderFrames until the surface goes away or halt is called, releases EGL and waits
 * for the next surface. Each frame's size, rotation and scale type become vertex and texture
 * coordinates; the frame is then drawn and swapped, and its buffer is handed back.
 */
package com.belmevia.sdk.lib.render.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.TextureView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.ArrayUtils;
import com.belmevia.sdk.lib.contact2.MemoryUtils;
import com.belmevia.sdk.lib.frame.source.FrameSource;
import com.belmevia.sdk.lib.frame.source.RotationUtil;
import com.belmevia.sdk.lib.gl.render.YuvTexture;
import com.belmevia.sdk.lib.gl.EglCore;
import com.belmevia.sdk.lib.gl.EglWindowSurface;
import com.belmevia.sdk.lib.gl.GlUtil;
import com.belmevia.sdk.lib.render.frame.FrameDrawer;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.SCVideoScaleType;
import com.belmevia.sdk.pub.video.VideoDecodingBufferDepot;
import com.belmevia.sdk.pub.video.YuvTextureData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoRenderer extends Thread implements TextureView.SurfaceTextureListener {

	/**
	 * Guards surfaceTexture, the surface size and done; run waits on it until a surface arrives or
	 * halt is called.
	 */
	private Object lock = new Object();
	private boolean done;
	private EglCore eglCore;
	private FrameSource source;
	private int surfaceWidth;
	private int surfaceHeight;
	
	public FrameDrawer drawer = new FrameDrawer();
	private FloatBuffer vertexBuffer;
	/**
	 * Texture units 0, 1 and 2 for the Y, U and V planes; texture ids and plane data are filled in
	 * later by allocateTextures and update.
	 */
	private YuvTexture textures = new YuvTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2);
	private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();
	
	/**
	 * A full-view quad as x,y pairs in triangle-strip order: bottom-left, bottom-right, top-left,
	 * top-right.
	 */
	private float defaultVertices [] = new float[]{
			-1, -1,
			 1, -1,
			-1,  1,
			 1,  1
	};
	
	private float [] customTexCoords = null;
	private float [] texCoords = new float[8];
	private float [] scaledVertices = new float[8];
	private SCRotation rotation = SCRotation.Rotation_0;
	private boolean flipHorizontal = false;
	private boolean flipVertical = false;
	
	private SimpleLock sourceAvailable = new SimpleLock(true);
	
	
	private SurfaceTexture surfaceTexture;
	private SCVideoScaleType scaleType = SCVideoScaleType.CENTER_INSIDE;
	
	
	
	
	public VideoRenderer(final FrameSource source){
		super("TextureViewGL Renderer");
		setSource(source);
	}
	
	protected void uploadDefaultVertices(){
		if(vertexBuffer == null)
			vertexBuffer = ByteBuffer.allocateDirect(getDefaultVertices().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		vertexBuffer.rewind();
		vertexBuffer.put(getDefaultVertices()).position(0);
	}
	
	/**
	 * sourceAvailable is true while the source is null, so waitUntilFalse in waitForSource returns
	 * once a non-null source is set.
	 */
	public synchronized void setSource(final FrameSource source){
		this.source = source;
		sourceAvailable.setValue(source == null);
	}
	
	/**
	 * Waits in 500 ms slices and rechecks done and source between slices.
	 */
	private void waitForSource(){
		while(!done && source == null){
			Ln.d("c2app", "VideoRenderer.waitForSource() - video source is null -> waiting...");
			sourceAvailable.waitUntilFalse(500);
		}
	}
	
	/**
	 * Runs after makeCurrent in run, because drawer.setup links shaders in the current EGL
	 * context. It also creates the buffers that setVertices and setCustomTexCoords write into.
	 */
	private void initGl(){
		uploadDefaultVertices();
		initTextureBuffers();
		drawer.setup();
	}
	
	/**
	 * Stores eight texture coordinates. scaledCoords must already exist, so
	 * initGl must have run.
	 */
	public void setCustomTexCoords(final float [] coords){
		this.customTexCoords = coords;

		textures.scaledCoords.clear();
		textures.scaledCoords.put(customTexCoords).position(0);
	}
	
	/**
	 * The buffer holds the eight floats of the default quad, so a longer array makes put throw
	 * BufferOverflowException.
	 */
	public void setVertices(final float [] vertices){
		vertexBuffer.clear();
		vertexBuffer.put(vertices).position(0);
	}
	/**
	 * The new type takes effect the next time update applies scaling.
	 */
	public SCVideoScaleType toggleScaleType(){
		scaleType = (scaleType == SCVideoScaleType.CENTER_CROP)
				? SCVideoScaleType.CENTER_INSIDE : SCVideoScaleType.CENTER_CROP;
		return scaleType;
	}
	
	

	/**
	 * Each pass waits for a surface, then keeps one EGL context and window surface while
	 * renderFrames draws. Both are released before waiting again, so a recreated surface gets a
	 * fresh context. An interrupt while waiting is rethrown unchecked and ends the thread.
	 */
	@Override
	public void run() {
		SurfaceTexture surfaceTexture = null;
		EglWindowSurface windowSurface = null;

		while (true) {
			synchronized (lock) {
				Ln.d("fc_tmp", "VideoRenderer.run() - done: %b, _surfaceTexture: %s, this: %s", done, this.surfaceTexture, this);
				
				while(!done && this.surfaceTexture == null){
					try {
						lock.wait();
					} catch (InterruptedException ex) {
						throw new RuntimeException(ex);
					}
				}
				
				if(done)
					break;
				
				// Copied under the lock, so the EGL surface below is built from the surface seen
				// there even if a callback clears the field.
				surfaceTexture = this.surfaceTexture;
			}
			
			Ln.d("fc_tmp", "VideoRenderer - Got surfaceTexture=%s, this: %s", surfaceTexture, this);
			
			eglCore = new EglCore(null, 2);
			windowSurface = new EglWindowSurface(eglCore, surfaceTexture);
			windowSurface.makeCurrent();
			initGl();
			renderFrames(windowSurface);
			windowSurface.release();
			eglCore.release();
		}
		
		synchronized (lock) {
			this.surfaceTexture = null;
		}

		Ln.d("fc_tmp", "VideoRenderer - Renderer thread exiting");
	}

	
	
    /**
     * Both buffers start from the same values: custom coordinates if set, otherwise those for the
     * current rotation with no flips.
     */
    protected void initTextureBuffers(){
		textures.coords = ByteBuffer.allocateDirect(getTexCoords().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textures.scaledCoords = ByteBuffer.allocateDirect(getTexCoords().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		textures.coords.put(getTexCoords()).position(0);
		textures.scaledCoords.put(getTexCoords()).position(0);
    }
    
	protected void runPendingTasks() {
		while(!pendingTasks.isEmpty()){
			pendingTasks.poll().run();
		}
	}
	
    public float[] getDefaultVertices() {
		return defaultVertices;
	}


	public float[] getTexCoords() {
    	return customTexCoords != null ? customTexCoords : RotationUtil.createTexCoords(rotation, false, false);	
	}

	/**
	 * One pass per frame. The size is sampled first, so a resize applies from the next frame. The
	 * loop returns when the surface is gone, the stream ends or drawing throws, and it breaks when
	 * halted.
	 */
	private void renderFrames(EglWindowSurface windowSurface) {
		Ln.d("fc_tmp", "VideoRenderer - render " + surfaceWidth + "x" + surfaceHeight + " EGL surface");

		while (!done) {
			int viewportWidth = surfaceWidth;
			int viewportHeight = surfaceHeight;
			
			synchronized (lock) {
				if (surfaceTexture == null) {
					Ln.d("fc_tmp", "VideoRenderer - render exiting");
					return;
				}
			}

			runPendingTasks();
			
	    	while(!done && source == null){
	    		waitForSource();
	    	}
	    	final FrameSource currentSource = source;
	    	
			if (done || surfaceTexture == null){
				Ln.d("fc_tmp", "VideoRenderer.render() - renderer is halted -> shutdown...");
				
				break;
			}
			
			if(currentSource == null)
				continue;
			// Waits up to 5000 ms for a frame; on null the loop sleeps 200 ms and tries again.
			FrameData frame = currentSource.getFrame(5000);
			
			if(frame == null){
				Ln.w("fc_tmp", "* * * Warning: VideoRenderer.render() - frame is null!, this: %s", this);
				try {
					Thread.sleep(200);
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A frame without data marks the end of the stream and ends rendering on this surface.
			if(frame.data == null){
				Ln.d("fc_tmp", "VideoRenderer.render() - empty frame -> end of stream!");
				return;
			}
			
			if(!update(frame, viewportWidth, viewportHeight))
				continue;

			GLES20.glClearColor(0, 0, 0, 1);
			GlUtil.checkGlError("glClearColor");
			
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GlUtil.checkGlError("glClear");
			
			// Draw on the View by setting the viewport to the View's dimensions. (default)
			try{
				// The viewport always spans the whole view; the bars for CENTER_INSIDE come from
				// the shrunken vertices and the black clear.
				GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
				if(!done)
					drawer.draw(textures, vertexBuffer, textures.scaledCoords);
			}
			catch(Exception ex){
				ex.printStackTrace();
				Ln.e("fc_tmp", "* * * Error: VideoRenderer.render() - rendering exception -> stop rendering!");
				return;
			}

			windowSurface.swapBuffers();
			releaseFrame();
		}
		Ln.d("fc_tmp", "VideoRenderer.render() - done.");
		
	}
	
	/**
	 * Returns the Y buffer to the shared depot, or to the frame's native context when it has one.
	 */
	private void releaseFrame(){
        if(textures.data.nativeContext == null)
            VideoDecodingBufferDepot.instance().deposit(textures.data.y);
        else
            textures.data.nativeContext.releaseByteBuffer(textures.data.y);
	}
	
	

	/**
	 * For 90 or 270 degrees the view sides are swapped, so the frame is compared with the rotated
	 * view. scale is the factor that covers the view, so one scaled side matches the view and the
	 * other is at least as large. For example, a 640x480 frame on a 1080x1920 view at rotation 0
	 * gives scale = max(1.6875, 4.0) = 4, a size of 2560x1920, baseScalex ≈ 2.370 and baseScaley =
	 * 1.
	 */
	protected void applyScaling(final FrameData frame, float viewWidth, float viewHeight){
		if(rotation == SCRotation.Rotation_270 || rotation == SCRotation.Rotation_90){
			float temp = viewWidth;
			viewWidth = viewHeight;
			viewHeight = temp;
		}
		
		int frameWidth = frame.info.getWidth();
		int frameHeight = frame.info.getHeight();
		float scale = Math.max(viewWidth/frameWidth, viewHeight/frameHeight);
		int scaledWidth = Math.round(frameWidth*scale);
		int scaledHeight = Math.round(frameHeight*scale);
		
		float baseScalex = (float)scaledWidth/viewWidth;
		float baseScaley = (float)scaledHeight/viewHeight;;
		
		System.arraycopy(defaultVertices, 0, scaledVertices, 0, defaultVertices.length);
		
		float [] vertices = scaledVertices;
		final float [] finalCoords = RotationUtil.fillTexCoords(texCoords, rotation, flipHorizontal, flipVertical);
		
		// Crop moves texture coordinates toward zero by half the hidden fraction. In the example,
		// scalex = (1 - 1/2.370)/2 ≈ 0.289, so coordinates 0 and 1 become 0.289 and 0.711. That
		// shows the middle 0.422 of the frame, matching 1080/2560; scaley is 0, so y is unchanged.
		if(scaleType == SCVideoScaleType.CENTER_CROP ){
			float scalex = (1f - 1f/baseScalex)/2f;
			float scaley = (1f - 1f/baseScaley)/2f;
			
			
			/**
			 * cut borders
			 */
			ArrayUtils.copyFloats(finalCoords, 
					  moveTowardZero(finalCoords[0], scalex),
					  moveTowardZero(finalCoords[1], scaley),
					  moveTowardZero(finalCoords[2], scalex),
					  moveTowardZero(finalCoords[3], scaley),
					  moveTowardZero(finalCoords[4], scalex),
					  moveTowardZero(finalCoords[5], scaley),
					  moveTowardZero(finalCoords[6], scalex),
					  moveTowardZero(finalCoords[7], scaley)
					);
		}
		else {
			// For fit inside, the rotation swap is undone, then x components are divided by
			// baseScaley and y components by baseScalex. In the example x stays at ±1 and y
			// becomes ±0.422, so the picture fills the width and about 810 of the 1920 rows.
			if(rotation == SCRotation.Rotation_270 || rotation == SCRotation.Rotation_90){
				float temp = baseScaley;
				baseScaley = baseScalex;
				baseScalex = temp;
			}
			vertices = new float[]{
					defaultVertices[0]/baseScaley,
					defaultVertices[1]/baseScalex,
					defaultVertices[2]/baseScaley,
					defaultVertices[3]/baseScalex,
					defaultVertices[4]/baseScaley,
					defaultVertices[5]/baseScalex,
					defaultVertices[6]/baseScaley,
					defaultVertices[7]/baseScalex
			};
		}

		// Both paths then inset the coordinates slightly and rewrite the vertex and texture
		// buffers used by the next draw.
		insetTexCoords(finalCoords, viewWidth, viewHeight);
		setVertices(vertices);
		setCustomTexCoords(finalCoords);
	}
	
	/**
	 * x coordinates move toward zero by 0.005 and y coordinates by 0.005 × height/width, about
	 * 0.0089 for a 1080x1920 view.
	 */
	private void insetTexCoords(float [] coords, float width, float height){
		
		float ratio = height/width;
		float baseScalex = 0.005f;
		float baseScaley = ratio * baseScalex;
		ArrayUtils.copyFloats(coords, 
				  moveTowardZero(coords[0], baseScalex),
				  moveTowardZero(coords[1], baseScaley),
				  moveTowardZero(coords[2], baseScalex),
				  moveTowardZero(coords[3], baseScaley),
				  moveTowardZero(coords[4], baseScalex),
				  moveTowardZero(coords[5], baseScaley),
				  moveTowardZero(coords[6], baseScalex),
				  moveTowardZero(coords[7], baseScaley)
				);
	}
	
	/**
	 * Zero counts as non-positive, so with amount 0.1 a value of 0 becomes 0.1 and 1 becomes 0.9,
	 * insetting a 0..1 range from both ends.
	 */
	protected float moveTowardZero(float value, float amount){
		if(value > 0)
			value -= amount;
		else
			value += amount;	
		
		return value;
	}
	
    /**
     * Wakes run if it is waiting for a surface; a running render loop sees done at its next check.
     */
    public void halt() {
        synchronized (lock) {
        	Ln.d("fc_tmp", "VideoRenderer.halt() - this: %s", this);
            done = true;
            lock.notify();
        }
    }    
    
    /**
     * Stores the surface and size under lock and wakes run so it can build the EGL surface.
     */
    @Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    	Ln.d("fc_tmp", "VideoRenderer - onSurfaceTextureAvailable(" + width + "x" + height + ")");
    	synchronized (lock) {
    		surfaceWidth = width;
    		surfaceHeight = height;
    		surfaceTexture = surface;
    		lock.notify();
    	}		
	}

	/**
	 * renderFrames picks the new size up at the top of its next frame.
	 */
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Ln.d("fc_tmp", "VideoRenderer - onSurfaceTextureSizeChanged(" + width + "x" + height + ")");
		synchronized (lock) {
			surfaceWidth = width;
			surfaceHeight = height;
		}			
	}

	/**
	 * Clearing the field makes renderFrames return on its next pass, after which run releases EGL.
	 * Returning true lets TextureView release the SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Ln.d("fc_tmp", "VideoRenderer - onSurfaceTextureDestroyed");
		synchronized (lock) {
			surfaceTexture = null;
		}					
		
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {	
	}	
	
	public YuvTexture getTextures(){
		return textures;
	}

    /**
     * Returns false, skipping the frame, when it has no size info. A size change reallocates all
     * three textures before the new data is attached. Scaling is recomputed from the given view
     * size on every frame.
     */
    public boolean update(FrameData data, int surfaceWidth, int surfaceHeight){
		if(data.info == null)
		{
			Ln.d("VideoRenderer", "* * * FrameInfo is null!");
			return false;
		}
    	if(getTextures().width != data.info.getWidth() || getTextures().height != data.info.getHeight()){
			Ln.d("VideoRenderer", "VideoRenderer.update() - %s -- %dx%d / %dx%d", this,
					getTextures().width, getTextures().height, data.info.getWidth(),
					data.info.getHeight());
    		getTextures().width = data.info.getWidth();
    		getTextures().height = data.info.getHeight();
            Ln.d("VideoRenderer", "Texture: %dx%d", data.info.getWidth(), data.info.getHeight());
    		
			allocateTextures();
    	}
    	
       	YuvTextureData textureData = new YuvTextureData(data);
       	
       	textures.data = textureData;
       	
    	final SCRotation newRot = SCRotation.create(data.orientation);
    	if(rotation != newRot){
    		Ln.d("c2app", "VideoRenderer.update() - rotation changed: %s -> %s", rotation, newRot);
    		rotation = newRot;
    		
    	}
    	applyScaling(data, surfaceWidth, surfaceHeight);    	
    	
    	return true;
    }
    
	/**
	 * All three textures are created at w x h. The U and V planes are written only into the w/2 x
	 * h/2 region at offset 0,0, which is where the fragment shader reads them by halving the
	 * texture coordinate.
	 */
	protected void allocateTextures(){
		textures.deleteTextures();
    	int w = textures.width, h = textures.height;
    	
    	textures.textureHandles.yHandle = genTexture(textures.sourceHandles.yHandle, w, h);
    	textures.textureHandles.uHandle = genTexture(textures.sourceHandles.uHandle, w, h);
    	textures.textureHandles.vHandle = genTexture(textures.sourceHandles.vHandle, w, h);
	}
	
    /**
     * Returns -1 without any GL call when width x height, computed as a long, exceeds the maximum
     * size of a direct buffer. Otherwise it gives the texture zero-filled storage of one byte per
     * texel and sets linear filtering. The texture is left bound on the unit passed as target.
     */
    private int genTexture(int target, int width, int height){
    	int texId = 0;
    	
    	// A direct buffer cannot hold more than Integer.MAX_VALUE bytes.
    	if ((long) width * (long) height > Integer.MAX_VALUE) {
    	    Log.e("error", "Texture dimension is too large: " + width + "x" + height);
    	    texId = -1;
    	}
    	else{
            final int datSize = (int) ((long) width * (long) height);

    		int[] textureIds = new int[1];
    		 
    		GLES20.glGenTextures(1, textureIds, 0);
    		GlUtil.checkGlError("glGenTextures");
    		
    		texId = textureIds[0];
            Ln.d("fc_video", "VideoRenderer.genTexture() - Dimen: %dx%d", (long) width, (long) height);

            MemoryUtils.hasEnoughMemory(datSize);
            Ln.d("fc_video", "VideoRenderer.genTexture() - allocating: %d", datSize);
    		ByteBuffer buf = ByteBuffer.allocateDirect(datSize);
            Ln.d("fc_video", "VideoRenderer.genTexture() - allocating done.");
            Ln.d("fc_video", "VideoRenderer.genTexture() - activate...");
    		GLES20.glActiveTexture(target);
    		GlUtil.checkGlError("glActiveTexture");
            Ln.d("fc_video", "VideoRenderer.genTexture() - bind..., id: %d, size: %dx%d", texId, (long) width, (long) height);
    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
    		GlUtil.checkGlError("glBindTexture");
    		
    		GLES20.glTexImage2D(   
    				   GLES20.GL_TEXTURE_2D, 		//target
    				   0,							//level
    				   GLES20.GL_LUMINANCE,			//internal format
    				   width,						//width
    				   height,						//height
    				   0,							//border
    				   GLES20.GL_LUMINANCE,			//format
    				   GLES20.GL_UNSIGNED_BYTE,		//type
    				   buf							//data
    		);
    		GlUtil.checkGlError("glTexImage2D");

    		GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D, 
                    GLES20.GL_TEXTURE_MIN_FILTER, 
                    GLES20.GL_LINEAR
                    
            );
    		GlUtil.checkGlError("glTexParameteri");
    		
    		GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, 
                    GLES20.GL_LINEAR
            );
    		GlUtil.checkGlError("glTexParameteri");

            Ln.d("fc_video", "VideoRenderer.genTexture() - done.");
        }
    	 
    	
    	return texId;
    }    
}
