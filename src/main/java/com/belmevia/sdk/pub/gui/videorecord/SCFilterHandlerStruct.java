/*
 * Holds one filter worker with RGBA and YUV buffers sized for its frame; resize grows the buffers
 * only when a frame needs more room, then rewinds them for the next write.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import com.belmevia.sdk.pub.core.SCGPUImageVideoFilterHandler;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.log.Ln;

public class SCFilterHandlerStruct {
    public SCGPUImageVideoFilterHandler.Worker filterHandler;
    public ByteBuffer rgba;
    public ByteBuffer yuv;
    public byte[] tmpYuv;

    public int width, height;

    public SCFilterHandlerStruct(final GPUImageFilter filter) {
        // The worker's default filter is the filter passed in, and that filter is also made
        // current right away.
        filterHandler = new SCGPUImageVideoFilterHandler.Worker() {
            @Override
            public GPUImageFilter createDefaultFilter() {
                return filter;
            }
        };
        filterHandler.setFilter(filter);
    }

    public void resize(int w, int h) {
        width = w;
        height = h;
        // RGBA takes four bytes per pixel and YUV 1.5, so 640x480 needs 1228800 and 460800 bytes.
        int rgba_cap = width * height * 4;
        int yuv_cap = (int) (width * height * 1.5);
        // Only the RGBA capacity is checked and the YUV buffers are reallocated with it; a smaller
        // frame keeps reusing the larger buffers.
        if(rgba == null || rgba.capacity() < rgba_cap) {
            Ln.d("tmp", "SCFilterHandlerStruct.resize() - allocate buffer: %d", rgba_cap);
            rgba = ByteBuffer.allocateDirect(rgba_cap);
            yuv = ByteBuffer.allocateDirect(yuv_cap);
            tmpYuv = new byte[yuv_cap];
        }

        rgba.rewind();
        yuv.rewind();
    }

    public void destroy() {
        if(filterHandler != null)
            filterHandler.destroy();
    }

    public void stop() {
        if(filterHandler != null)
            filterHandler.stop();
    }

    public void resume() {
        if(filterHandler != null)
            filterHandler.resume();
    }

}
