/*
 * Turns raw YUV frames into filtered RGBA pixels in an offscreen EGL surface and hands back the
 * read-back pixels. renderFrame drives everything on the caller's thread. When there is no surface
 * yet or the frame size changes, it rebuilds the EGL surface, CPU buffers, pixel pack buffer,
 * texture and filter state. It then makes the surface current, runs tasks queued by setFilter or
 * queueEvent, converts the frame to ARGB in native code, uploads it as a texture, draws it through
 * the current GPUImageFilter and maps the pixel pack buffer for reading. setFilter only queues its
 * work, so a new filter takes effect at the next renderFrame inside the current context, and stop
 * and start gate renderFrame while destroy deletes the GL objects before releasing EGL.
 */
package com.belmevia.sdk.lib.gl.render;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.belmevia.lib.android.nativecodecs.jni.NativeCodecs;
import com.belmevia.lib.android.nativegl.jni.NativeGL;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.gl.EglCore;
import com.belmevia.sdk.lib.gl.EglSurface;
import com.belmevia.sdk.lib.gl.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

public class GlOffscreenRenderer {

    // Vertex coordinates in Normalized Device Coordinates, i.e. (-1, -1) is bottom-left and (1, 1) is
    // top-right.
    static final float[] quadVertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, };


    /**
     * Swapped only inside a queued task, so its init and destroy calls run while the render thread
     * has the context current.
     */
    private GPUImageFilter filter;

    /**
     * Texture coordinates paired with quadVertices, rewritten by setRotation.
     */
    private FloatBuffer textureBuffer;

    private FloatBuffer vertexBuffer;

    /**
     * Swapped against the input size for 90 and 270 degree rotations, e.g. a 640x480 input gives
     * 480x640.
     */
    private int outputWidth;

    private int outputHeight;

    /**
     * Size the EGL surface and buffers were built for; starting at 0 makes the first renderFrame
     * call init, and any later frame of another size rebuilds everything.
     */
    private int inputWidth;

    private int inputHeight;

    private EglCore eglCore;

    private EglSurface eglSurface;

    private int frameCount;

    /**
     * NO_TEXTURE makes the next loadTexture create a texture; any other id is reused for the
     * upload.
     */
    private int textureId;

    private Rotation rotation;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Thread-safe so setFilter and queueEvent can be called from any thread; drained only inside
     * renderFrame.
     */
    private ConcurrentLinkedQueue<Runnable> pendingTasks;

    /**
     * A single pixel pack buffer name; 0 until setupPboBuffer generates it.
     */
    private int[] pboIds = new int[1];

    /**
     * Direct buffer the native converter reads, width * height * 1.5 bytes, e.g. 460800 bytes for
     * 640x480.
     */
    private ByteBuffer yuvBuffer;

    /**
     * Direct buffer the native converter writes, 4 bytes per pixel, uploaded as the texture.
     */
    private ByteBuffer argbBuffer;

    private ByteBuffer lastBuffer;

    private boolean stopped;


    /**
     * The rotation and flip flags go to setRotation; the default filter is only queued here and is
     * set up during the first renderFrame, once a context exists.
     */
    public GlOffscreenRenderer(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {

        textureId = OpenGlUtils.NO_TEXTURE;
        this.rotation = Rotation.NORMAL;
        pendingTasks = new ConcurrentLinkedQueue<Runnable>();
        this.inputWidth = 0;
        this.inputHeight = 0;
        stopped = false;


        // Direct, native-order storage so GL can read the floats in place: 8 floats take 32 bytes.
        vertexBuffer =
                ByteBuffer.allocateDirect(quadVertices.length * 4).order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
        vertexBuffer.put(quadVertices).position(0);

        textureBuffer =
                ByteBuffer.allocateDirect(TextureCoordinates.coordinates.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Must come after textureBuffer is allocated, since setRotation writes into it.
        setRotation(rotation, flipHorizontal, flipVertical);

        setFilter(new GPUImageFilter());
    }

    public void stop() {
        stopped = true;
    }

    public void start() {
        stopped = false;
    }

    /**
     * Requires this renderer's context to be current on the calling thread, because the buffer,
     * filter and texture deletions act on it; EGL is released last for that reason.
     */
    public void destroy() {
        stopped = true;
        if (filter != null) {
            filter.unregisterOnDraw(this);
        }
        GLES30.glDeleteBuffers(1, pboIds, 0);
        GlUtil.checkGlError("glDeleteBuffers");

        if (filter != null) {
            filter.destroy();
            GlUtil.checkGlError(" _filter.destroy()");
        }
        GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
        // Marks the texture as gone; renderFrame resets it to NO_TEXTURE after the next init.
        textureId = -1;
        releaseEgl();
    }

    /**
     * The coordinates are computed for Rotation.NORMAL whatever rotation is passed in, so only the
     * two flip flags change the result.
     */
    public void setRotation(final Rotation rotation, final boolean flipHorizontal,
                            final boolean flipVertical) {
        Ln.d("tmp", "GlOffscreenRenderer.setRotation() - rotation: %s, flipHorizontal: %b, flipVertical: %b", rotation, flipHorizontal, flipVertical);
        this.rotation = Rotation.NORMAL;
        float[] rotatedTex =
                TextureCoordinates.rotatedCoordinates(this.rotation, flipHorizontal,
                        flipVertical);
        // Rewinding to 0 lets GL read the coordinates from the start.
        textureBuffer.put(rotatedTex).position(0);
    }

    /**
     * The surface is released before the core it was created from.
     */
    private void releaseEgl() {
        Ln.d("tmp", "GlOffscreenRenderer.releaseEgl()");
        if (eglSurface != null) {
            eglSurface.release();
        }
        if (eglCore != null) {
            eglCore.release();
        }
    }


    /**
     * Builds a fresh EglCore and an offscreen surface of width x height and sizes the CPU buffers;
     * earlier GL objects do not carry over into the new context.
     */
    public void init(int width, int height) {
        Ln.d("tmp", "GlOffscreenRenderer.init() - size: %dx%d", width, height);
        releaseEgl();
        eglCore = new EglCore(null, 2);
        eglSurface = new EglSurface(eglCore, width, height);

        resizeBuffers(width, height);


        this.inputWidth = width;
        this.inputHeight = height;

        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            this.outputWidth = height;
            this.outputHeight = width;
        } else {
            this.outputWidth = width;
            this.outputHeight = height;
        }

    }

    /**
     * Reallocates only when the needed capacity changes: 640x480 needs 1228800 ARGB bytes and
     * 460800 YUV bytes, so repeated frames of one size keep the same buffers.
     */
    private void resizeBuffers(int width, int height) {
        int bufrgb = width * height * 4;
        int bufyv12 = (int) (width * height * 1.5);


        if (yuvBuffer == null || yuvBuffer.capacity() != bufyv12) {
            Ln.d("tmp", "OffscreenRenderer.resizeBuffers() - size: %dx%d", width, height);
            yuvBuffer = ByteBuffer.allocateDirect(bufyv12);
        }
        if (argbBuffer == null || argbBuffer.capacity() != bufrgb) {
            argbBuffer = ByteBuffer.allocateDirect(bufrgb);
        }
    }

    /**
     * Deletes the old buffer name first (0 on the first call, which GL ignores), generates a new
     * one and gives it storage for one RGBA frame.
     */
    private void setupPboBuffer(int width, int height) {
        Ln.d("tmp", "OffscreenRenderer.setupPboBuffer() - delete current buffer (if set)");
        GLES30.glDeleteBuffers(1, pboIds, 0);
        GlUtil.checkGlError("glDeleteBuffers");
        Ln.d("tmp", "OffscreenRenderer.setupPboBuffer() - generate new buffer...");
        GLES30.glGenBuffers(1, pboIds, 0);
        GlUtil.checkGlError("glGenBuffers");
        Ln.d("tmp", "OffscreenRenderer.setupPboBuffer() - generate new buffer... - done");

        Ln.d("tmp", "OffscreenRenderer.setupPboBuffer() - bind buffer...");
        bindPboBuffer(width, height);
        Ln.d("tmp", "OffscreenRenderer.setupPboBuffer() - bind buffer... - done.");
    }

    /**
     * The swap runs at the next renderFrame after the surface is made current. The old filter is
     * destroyed, the new one is initialised and sized to the current input size, and this renderer
     * is registered with it.
     */
    public void setFilter(final GPUImageFilter filter) {
        queueEvent(new Runnable() {

            @Override
            public void run() {
                Ln.d("tmp", "GlOffscreenRenderer.setFilter().run() - filter: %s (%s@%s), this: %s", filter, filter.getClass(), Integer.toHexString(System.identityHashCode(filter)), GlOffscreenRenderer.this);
                final GPUImageFilter oldFilter = GlOffscreenRenderer.this.filter;
                GlOffscreenRenderer.this.filter = filter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                GlOffscreenRenderer.this.filter.registerOnDraw(GlOffscreenRenderer.this);
                GlOffscreenRenderer.this.filter.init();
                GLES20.glUseProgram(GlOffscreenRenderer.this.filter.getProgram());
                GlOffscreenRenderer.this.filter.onOutputSizeChanged(inputWidth, inputHeight);
            }
        });
    }

    /**
     * Null tasks are ignored.
     */
    public void queueEvent(final Runnable r) {
        if (r != null) {
            pendingTasks.add(r);
        }
    }

    /**
     * Tasks queued while the queue is draining also run in this same call.
     */
    protected void runPendingTasks() {
        while (!pendingTasks.isEmpty()) {
            Runnable task = pendingTasks.poll();
            if (task != null) {
                task.run();
            }
        }
    }

    /**
     * Returns the mapped pixel pack buffer holding width * height * 4 RGBA bytes. It returns null
     * when stopped, when data does not fit the YUV buffer, or when drawing throws.
     */
    public ByteBuffer renderFrame(byte[] data, int width, int height) {
        if (stopped) {
            Ln.w("tmp", "* * * Warning: GlOffscreenRenderer.draw() - stopped");
            return null;
        }

        // On the first frame filter is still null, because the constructor's default filter sits
        // in the queue; runPendingTasks then initialises it with the size init just stored.
        if (eglSurface == null || width != inputWidth || height != inputHeight) {
            init(width, height);
            eglSurface.makeCurrent();
            GlUtil.checkGlError("makeCurrent()");
            setupPboBuffer(width, height);
            GlUtil.checkGlError("setupPboBuffer()");
            // The new context holds none of the earlier GL objects, so texture and filter are
            // rebuilt in it.
            textureId = OpenGlUtils.NO_TEXTURE;
            if (filter != null) {
                filter.init();
                filter.onOutputSizeChanged(width, height);
            }

            String info = gatherGlInfo();
            GlUtil.checkGlError("gatherGlInfo()");

            Ln.d("tmp", "TestActivity.roundtrip() - info : %s", info);
        } else {
            eglSurface.makeCurrent();
            GlUtil.checkGlError("makeCurrent()");
        }
        // Runs after makeCurrent so queued filter work acts on this surface's context.
        runPendingTasks();

        resizeBuffers(width, height);

        // Rewinding both buffers makes put and the native conversion start at byte 0 every frame.
        yuvBuffer.rewind();
        argbBuffer.rewind();

        // Data longer than width * height * 1.5 is refused, e.g. more than 460800 bytes for
        // 640x480; shorter data is accepted and leaves the tail of the previous frame in the
        // buffer.
        if (yuvBuffer.remaining() < data.length) {
            Ln.d("tmp", "GlOffscreenRenderer.draw() - data: %d, w: %d, h: %d, buffer: %d", data.length, width, height, yuvBuffer.remaining());
            Ln.w("tmp", "* * * Warning: GlOffscreenRenderer.draw() - buffer size mismatch -> this frame is likely from a previous resoluition");
            return null;
        }
        yuvBuffer.put(data);
        long ms = System.currentTimeMillis();
        final int res = NativeCodecs.instance().nv12_to_argb_buffered(yuvBuffer, argbBuffer, width, height);
        // frameCount starts at 0, so timing is logged on frames 0, 100, 200 and so on.
        if (frameCount % 100 == 0) {
            long duration = System.currentTimeMillis() - ms;
            Ln.d("tmp", "OffscreenRenderer.draw() - YUV -> RGBA, res: %d, duration: %dms, thread: %s", res, duration, Thread.currentThread());
        }
        argbBuffer.rewind();
        // Passing the previous id makes loadTexture update the existing texture instead of
        // creating a new one each frame.
        textureId = OpenGlUtils.loadTexture(argbBuffer.asIntBuffer(), width, height, textureId);
        ByteBuffer result = null;
        try {
            // Failures are caught and turned into a null result; frameCount still advances.
            result = lastBuffer = drawAndMapPixels(width, height);
            GlUtil.checkGlError("runTextureTest");
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        ++frameCount;
        return result;
    }

    // Draws the texture through the filter and reads the pixels back via the pixel pack buffer.
    private ByteBuffer drawAndMapPixels(int width, int height) {
        ByteBuffer result = null;
        // Reallocates the pack buffer's storage each frame before reading into it.
        bindPboBuffer(width, height);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES30.glReadBuffer(GLES30.GL_BACK);
        GlUtil.checkGlError("glReadBuffer");
        // Binding the pack buffer makes the following read store into GPU memory instead of a
        // client array.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[0]);
        GlUtil.checkGlError("glBindBuffer");

        long ms = System.currentTimeMillis();
        filter.onDraw(textureId, vertexBuffer, textureBuffer, this);
        // Waits for the draw to complete before the pixels are read back.
        GLES20.glFinish();
        GlUtil.checkGlError("glFinish");

        // With a pack buffer bound, the final 0 is a byte offset into that buffer rather than a
        // pointer; the first row read is the bottom row of the surface.
        NativeGL.instance().glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, 0);
        GlUtil.checkGlError("glReadPixelsPBO");

        // Maps exactly the bytes just read, e.g. 1228800 for 640x480; the pack buffer stays bound
        // and mapped when the method returns.
        result =
                ((ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, width * 4
                        * height, GLES30.GL_MAP_READ_BIT)).order(ByteOrder.nativeOrder());

        GlUtil.checkGlError("glMapBufferRange");
        return result;
    }

    /**
     * Gives the pack buffer w * h * 4 bytes of fresh, uninitialised storage for reading, then
     * unbinds it so the pack target is left at 0.
     */
    private void bindPboBuffer(int w, int h) {
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[0]);
        GlUtil.checkGlError("glBindBuffer");
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, w * h * 4, null, GLES30.GL_DYNAMIC_READ);
        GlUtil.checkGlError("glReadBuffer");
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        GlUtil.checkGlError("glBindBuffer");
    }

    /**
     * Sorts the space-separated names and puts each on its own line indented by two spaces, e.g.
     * "b a" becomes "  a\n  b\n".
     */
    private String formatExtensions(String extensionString) {
        String[] parts = extensionString.split(" ");
        Arrays.sort(parts);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            builder.append("  ");
            builder.append(parts[i]);
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Needs a current context and an initialised eglCore, so renderFrame calls it only right after
     * init and makeCurrent.
     */
    private String gatherGlInfo() {
        String glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
        String glVersion = GLES20.glGetString(GLES20.GL_VERSION);
        String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        String glExtensions = formatExtensions(GLES20.glGetString(GLES20.GL_EXTENSIONS));

        String eglVendor = eglCore.queryString(EGL14.EGL_VENDOR);
        String eglVersion = eglCore.queryString(EGL14.EGL_VERSION);
        String eglClientApi = eglCore.queryString(EGL14.EGL_CLIENT_APIS);
        String eglExtensions = formatExtensions(eglCore.queryString(EGL14.EGL_EXTENSIONS));


        final String mfgr = android.os.Build.MANUFACTURER;
        final String brand = android.os.Build.BRAND;
        final String model = android.os.Build.MODEL;
        final String version = android.os.Build.VERSION.RELEASE;
        final String build = android.os.Build.DISPLAY;

        GlUtil.checkGlError("getharGlInfo()");
        return "===== GL Information =====\n" + "vendor    : " + glVendor + "\n" + "version   : "
                + glVersion + "\n" + "renderer  : " + glRenderer + "\n" + "extensions:\n"
                + glExtensions + "\n" + "===== EGL Information =====\n" + "vendor    : "
                + eglVendor + "\n" + "version   : " + eglVersion + "\n" + "client API: "
                + eglClientApi + "\n" + "extensions:\n" + eglExtensions + "\n"
                + "===== System Information =====\n" + "mfgr      : " + mfgr + "\n"
                + "brand     : " + brand + "\n" + "model     : " + model + "\n" + "release   : "
                + version + "\n" + "build     : " + build + "\n";
    }


}
