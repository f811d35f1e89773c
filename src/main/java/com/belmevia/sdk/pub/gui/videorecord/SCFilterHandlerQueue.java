/*
 * Cycles through a fixed ring of filter handler structs that all start from the same filter. cur
 * returns the active slot and inc advances with wraparound, so with size 3 the positions run 0, 1,
 * 2, 0. Filter, rotation and lifecycle changes reach every slot, while resize affects only the
 * current one.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import com.belmevia.lib.androidlog.Ln;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

public class SCFilterHandlerQueue {
    private final SCFilterHandlerStruct _data[];
    private int _pos;

    public SCFilterHandlerQueue(GPUImageFilter filter, int size) {
        Ln.d("fc_tmp", "SCFilterHandlerQueue.SCFilterHandlerQueue() - size: %d", size);
        // size must be at least 1, or cur and inc have no slot to return.
        _data = new SCFilterHandlerStruct[size];
        for(int i = 0; i < _data.length; ++i)
            _data[i] = new SCFilterHandlerStruct(filter);
    }

    public void setFilter(GPUImageFilter filter) {
        for(SCFilterHandlerStruct f : _data)
            f.filterHandler.setFilter(filter);
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        for(SCFilterHandlerStruct f : _data)
            f.filterHandler.setRotation(rotation, flipHorizontal, flipVertical);
    }

    public SCFilterHandlerStruct cur() {
        return _data[_pos];
    }

    public SCFilterHandlerStruct inc() {
        _pos = (_pos + 1) % _data.length;
        return cur();
    }

    public void resize(int width, int height) {
        cur().resize(width, height);
    }

    public void destroy() {
        for(SCFilterHandlerStruct f : _data)
            f.destroy();
    }


    public void stop() {
        for(SCFilterHandlerStruct f : _data)
            f.stop();
    }

    public void resume() {
        for(SCFilterHandlerStruct f : _data)
            f.resume();
    }
}
