/*
 * Shows the local camera preview as a small rectangle drawn by GlVideoCanvas. updateFrame wraps
 * each raw frame as YV12 frame data and hands it to the base canvas, then fitFrame works out the
 * aspect ratio from the camera-to-device rotation. applyFillRatio uses bindTextures and
 * updateOffsets to move the rectangle's size and position from half the view toward the frameWidth
 * x frameHeight box at the top-left margins, then writes the quad vertices. Whenever the computed
 * size changes it reports the new pixel size to the video slave and dispatches a
 * CamPreviewSizeChangeEvent.
 */
package com.belmevia.sdk.lib.gl.render;

import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.pub.c2callclient.events.CamPreviewSizeChangeEvent;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.RawFrame;
import com.belmevia.sdk.pub.video.YuvTextureData;

import java.nio.ByteBuffer;

public class GlPreviewCanvas extends GlVideoCanvas {

    /**
     * Selects the texture index set; 0 to 3 pick the identity and 90, 180 and 270 degree sets.
     */
    private int textureMode = 0;
    /**
     * Last size in NDC units reported to the slave; starting at 0 makes the first computed size
     * get reported.
     */
    private float lastWidth;
    private float lastHeight;
    /**
     * Pixel box the preview is fitted into; 0 means not yet seeded from the view size.
     */
    private float centerX;
    private float centerY;
    private float baseCenterX;
    private float baseCenterY;
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * Resting size of the preview in pixels, with marginX and marginY as its gap from the left and
     * top edges.
     */
    private float frameHeight = 144;
    private float frameWidth = 144;

    private int marginY = 10;
    private int marginX = 10;
    private FrameData frameData;
    private boolean valid = true;
    private boolean mirror = false;


    public GlPreviewCanvas() {
        super();
        super.setTrackCamera(true);
    }

    @Override
    public void fitFrame(FrameData data, int w, int h) {
        // Orientations 1 and 3 are quarter turns, so a 640x480 frame gives a ratio of 0.75 instead
        // of 1.333.
        if (data != null && data.info != null) {
            data.orientation = CameraManager.getInstance().getCamToDeviceRotation();
            float ratio = (float) data.info.getWidth() / (float) data.info.getHeight();
            // rotated orientations swap the aspect ratio
            if (data.orientation == 1 || data.orientation == 3) {
                ratio = 1.0f / ratio;
            }
            applyFillRatio(ratio, w, h);
        }
    }

    public void setLayout(int marginX, int marginY, int width, int height) {
        this.marginX = marginX;
        this.marginY = marginY;
        this.frameWidth = width;
        this.frameHeight = height;
    }

    private void applyFillRatio(float r, int w, int h) {

        // Seeded once from the first view size seen; later calls keep the current centers.
        if (centerX == 0.0f) {
            centerX = w / 2.0f;
            centerY = h / 2.0f;
            baseCenterX = centerX;
            baseCenterY = centerY;
        }
        // Pixels to NDC: the view spans 2 units, so on a 1080-wide view one pixel is 2/1080.
        float stepX = 2.0f / w;
        float stepY = 2.0f / h;

        float px;
        float py;
        bindTextures();


        // Fits the ratio inside the centerX x centerY box. At rest with a 144 box and ratio 0.75
        // this gives 108 x 144 pixels.
        if (r > 1.0f) {
            px = centerX;
            py = centerX / r;
        } else {
            py = centerY;
            px = centerY * r;
        }

        float dx = centerX - px;
        float dy = centerY - py;

        float nx = stepX * px;
        float ny = stepY * py;

        float vw = stepX * frameWidth;
        float vh = stepY * frameHeight;

        // Margin plus half the unused width or height, in NDC. With a 1080 x 1920 view, the
        // resting case above gives 10 + 18 = 28 pixels on the left and 10 on the top.
        float fdx = (stepX * marginX + (dx / 2) * stepX);
        float fdy = (stepY * marginY + (dy / 2) * stepY);

        updateOffsets(nx, ny, vw, vh, fdy, fdx);
        float vx = nx / 2 + offsetX;
        float vy = ny / 2 + offsetY;


        getVertexBuffer().position(0);
        // Corners run top-left, bottom-left, bottom-right, top-right with z at 0. In the resting
        // example the left edge lands 28 pixels from the view's left side and the top edge 10
        // pixels from its top.
        getVertexBuffer()
                .put(vx - nx).put(vy)
                .put(0.0f)
                .put(vx - nx).put(vy - ny)
                .put(0.0f)
                .put(vx).put(vy - ny)
                .put(0.0f)
                .put(vx).put(vy)
                .put(0.0f);
        getVertexBuffer().position(0);
        // When no slave exists lastWidth is left unchanged, so the report is retried on the next
        // frame.
        if (lastWidth != nx || lastHeight != ny) {
            IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
            Ln.d("fc_tmp", "GlPreviewCanvas.scale() - %fx%f -- slave: %s", nx, ny, slave);
            if (slave != null) {
                // Converts the NDC size back to pixels, e.g. 108 x 144 in the resting example.
                int sw = (int) (nx / stepX);
                int sh = (int) (ny / stepY);
                slave.setPreviewDimen(new Dimension(sw, sh));
                C2CallServiceMediator.getInstance().dispatchEvent(new CamPreviewSizeChangeEvent(new Dimension(sw, sh)));
                lastWidth = nx;
                lastHeight = ny;
            }
        }
    }


    /**
     * While running, the centers move linearly from the seeded half-view size toward frameWidth x
     * frameHeight as elapsed time divided by 1500 goes from 0 to 1. When hidden or finished they
     * snap to that size; otherwise they are left as they are.
     */
    private void bindTextures() {
        if (isRunning()) {
            float f = getElapsedTime() / 1500.0f;
            float dx = baseCenterX - frameWidth;
            float dy = baseCenterY - frameHeight;
            centerY = baseCenterY - dy * f;
            centerX = baseCenterX - dx * f;

        } else if (!isVisible() || isFinished()) {
            centerX = frameWidth;
            centerY = frameHeight;
        }
    }

    /**
     * While running, the preview slides up and left by elapsed time divided by 1500 and calls
     * finish once it passes the corner limits derived from frameWidth, frameHeight and the
     * margins. When hidden or finished it sits at its top-left resting offsets.
     */
    private void updateOffsets(float nx, float ny, float vw, float vh, float fdy, float fdx) {
        if (isRunning()) {
            offsetY = getElapsedTime() / 1500.0f;
            offsetX = -offsetY;
            if (offsetX < -1.0f + fdx + vw / 2 || offsetY > 1.0f - fdy - vh / 2) {
                finish();
            }
        } else if (!isVisible() || isFinished()) {
            offsetX = -1.0f + fdx + nx / 2;
            offsetY = 1.0f - fdy - ny / 2;
        }
    }


    /**
     * The preview is shown mirrored (front camera).
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Deletes the preview's textures.
     */
    public void release() {
        deleteTextures();
    }

    /**
     * Index sets are rebuilt only when the mode changes; unknown modes fall back to the identity
     * set.
     */
    public void setTextureMode(int mode) {
        if (mode != this.textureMode) {
            this.textureMode = mode;
            int indices[];
            switch (this.textureMode) {
                case 0:
                    indices = identityIndices;
                    break;
                case 1:
                    indices = rotate90Indices;
                    break;
                case 2:
                    indices = rotate180Indices;
                    break;
                case 3:
                    indices = rotate270Indices;
                    break;
                default:
                    indices = identityIndices;
                    break;
            }
            updateTextureIndices(indices);
        }
    }

    /**
     * width and height are the view size used for fitting; the frame's own size decides the YV12
     * layout.
     */
    public void updateFrame(RawFrame frame, int width, int height) {

        if (frame == null) {
            return;
        }
        int w = frame.width;
        int h = frame.height;

        // Frame info is rebuilt only when the frame size changes, e.g. a 640x480 frame expects
        // 460800 bytes; shorter data is only warned about.
        if (frameData == null || frameData.info.getWidth() != w || frameData.info.getHeight() != h || !valid) {
            int size = (int) (w * h * 1.5d);
            FrameInfo info = new FrameInfo(0, w, h, ColorModel.YV12, size, 0, 0);
            if (frame.data.length < size) {
                Ln.w("fc_tmp", "* * * Warning: GlPreviewCanvas.updateFrame() - wrong buffer size: %d / %d", frame.data.length, size);
            }
            if (frameData == null) {
                frameData = new FrameData(frame.data, info, 0);
            } else {
                frameData.info = info;
            }
            valid = true;
        }
        // Wrapping shares the frame's array instead of copying it.
        frameData.data = ByteBuffer.wrap(frame.data);
        YuvTextureData data = new YuvTextureData(frameData);
        setYuvData(data);
        updateSize(frameData);
        if (frameData != null) {
            fitFrame(frameData, width, height);
        }

    }

    @Override
    protected void onDraw() {
        // Skips the base drawing while the frame data is marked invalid.
        if (!valid) {
            Ln.w("fc_tmp", "* * * Warning: GlPreviewCanvas.onDraw() - buffer not valid!");
        } else {
            super.onDraw();
        }
    }
}
