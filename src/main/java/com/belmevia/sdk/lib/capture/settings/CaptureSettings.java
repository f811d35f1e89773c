package com.belmevia.sdk.lib.capture.settings;

import com.belmevia.sdk.lib.common.ResizeMode;
import com.belmevia.sdk.pub.common.SCResolution;

import java.util.Observable;

/**
 * Process-wide holder for one SettingsState. Changes mark this Observable as changed, and
 * observers are notified only when the caller asks for it.
 */
public class CaptureSettings extends Observable{
    private static CaptureSettings instance = new CaptureSettings();
    public static CaptureSettings getInstance() {
        return instance;
    }

    private final SettingsState state = new SettingsState();


    public static class SettingsState {
        public ResizeMode resizeMode      = ResizeMode.None;
        public float brightness         = 0;
        public float contrast           = 0;
        public float saturation 		= 0;
        public float sharpness          = 0;
        public float zoom               = 0.0f;
        public float smoothness           = 0.0f;
        public SCResolution previewResolution = new SCResolution();
        public SCResolution captureResolution = new SCResolution();
        public int rotation                 = 0;

        /**
         * Zeroes the numeric fields and both resolutions in place, so SCResolution objects already
         * returned by the getters see the zeros. resizeMode and rotation keep their values.
         */
        public void reset() {
            brightness = 0;
            contrast = 0;
            saturation = 0;
            sharpness = 0;
            smoothness = 0;
            previewResolution.width = 0; previewResolution.height = 0;
            captureResolution.width = 0; captureResolution.height = 0;
            zoom = 0;
        }

        /**
         * Blends brightness, contrast, saturation and sharpness toward other by weight t. With t =
         * 0.7, brightness 0 moving to 10 gives 3. Smoothness always uses weight 0.2, whatever t
         * is. resizeMode, zoom and the resolutions are copied outright, and the resolutions are
         * written into the existing objects.
         */
        public void interpolateFrom(SettingsState other, float t) {
            this.resizeMode = other.resizeMode;
            this.brightness = lerp(this.brightness, other.brightness, t);
            this.contrast = lerp(this.contrast, other.contrast, t);
            this.saturation = lerp(this.saturation, other.saturation, t);
            this.sharpness = lerp(this.sharpness, other.sharpness, t);
            this.smoothness = lerp(this.smoothness, other.smoothness, 0.2f);
            this.zoom = other.zoom;

            this.previewResolution.width  = other.previewResolution.width;
            this.previewResolution.height = other.previewResolution.height;
            this.captureResolution.width  = other.captureResolution.width;
            this.captureResolution.height = other.captureResolution.height;
        }

        // t is the weight kept from the current value, (1 - t) is taken from the target
        private static float lerp(float current, float target, float t) {
            // t = 1 keeps the current value and t = 0 jumps straight to target.
            return current * t + (1f - t) * target;
        }
    }

    /**
     * setChanged runs even when notify is false, so a later notifyObservers from anywhere still
     * delivers this change.
     */
    private void notifyChange(boolean notify) {
        setChanged();
        if(notify) {
            notifyObservers();
        }
    }

    public void resetState(boolean notify) {
        state.reset();
        notifyChange(notify);
    }

    /**
     * Keeps 70% of each blended value per call. Repeated calls close the gap geometrically: after
     * two calls, 0.49 of the original distance remains.
     */
    public void applyState(final SettingsState newState, boolean notify) {
        final float blend = 0.7f;
        blendState(newState, blend, notify);
    }

    public void blendState(final SettingsState newState, float t, boolean notify) {
        state.interpolateFrom(newState, t);
        notifyChange(notify);

    }

    /*
     * The call statistics live in the state's slots (see NativeRtpVideoHandler.updateStatistics).
     */
    public ResizeMode getConnection() {
        return getResizeMode();
    }

    public float getOutgoingFps() {
        return getContrast();
    }

    public float getOutgoingDataRate() {
        return getSharpness();
    }

    public float getIncomingFps() {
        return getBrightness();
    }

    public float getIncomingDataRate() {
        return getSaturation();
    }

    public float getLostPackets() {
        return getSmoothness();
    }

    public float getEncodingTime() {
        return getZoom();
    }

    public SCResolution getOutgoingResolution() {
        return getCaptureResolution();
    }

    public SCResolution getIncomingResolution() {
        return getPreviewResolution();
    }

    public ResizeMode getResizeMode() {
        return state.resizeMode;
    }

    public float getBrightness() {
        return state.brightness;
    }

    public float getContrast() {
        return state.contrast;
    }

    public float getSaturation() {
        return state.saturation;
    }

    public float getSharpness() {
        return state.sharpness;
    }

    public float getSmoothness() {
        return state.smoothness;
    }

    public SCResolution getPreviewResolution() {
        return state.previewResolution;
    }

    /**
     * Notifies only when width or height actually differ, so setting the same size again triggers
     * no observer.
     */
    public void setPreviewResolution(int width, int height, boolean notify) {
        if (state.previewResolution.width != width || state.previewResolution.height != height ) {
            state.previewResolution.width = width;
            state.previewResolution.height = height;
            notifyChange(notify);
        }
    }

    public SCResolution getCaptureResolution() {
        return state.captureResolution;
    }

    /**
     * As with the preview size, an unchanged rotation causes no notification.
     */
    public void setRotation(int rotation, boolean notify) {
        if ( state.rotation != rotation ) {
            state.rotation = rotation;
            notifyChange(notify);
        }
    }

    public float getZoom() {
        return state.zoom;
    }
}
