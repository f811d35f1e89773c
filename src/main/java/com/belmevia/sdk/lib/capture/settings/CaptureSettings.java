package com.belmevia.sdk.lib.capture.settings;

import com.belmevia.sdk.lib.common.ConnectionMode;
import com.belmevia.sdk.pub.common.SCResolution;

import java.util.Observable;

/**
 * Process-wide holder for one SettingsState, the video call's statistics. Changes mark this
 * Observable as changed, and observers are notified only when the caller asks for it.
 */
public class CaptureSettings extends Observable{
    private static CaptureSettings instance = new CaptureSettings();
    public static CaptureSettings getInstance() {
        return instance;
    }

    private final SettingsState state = new SettingsState();


    public static class SettingsState {
        public ConnectionMode connection      = ConnectionMode.None;
        public float incomingFps         = 0;
        public float outgoingFps           = 0;
        public float incomingDataRate 		= 0;
        public float outgoingDataRate          = 0;
        public float encodingTime               = 0.0f;
        public float lostPackets           = 0.0f;
        public SCResolution incomingResolution = new SCResolution();
        public SCResolution outgoingResolution = new SCResolution();
        public int rotation                 = 0;

        /**
         * Zeroes the numeric fields and both resolutions in place, so SCResolution objects already
         * returned by the getters see the zeros. connection and rotation keep their values.
         */
        public void reset() {
            incomingFps = 0;
            outgoingFps = 0;
            incomingDataRate = 0;
            outgoingDataRate = 0;
            lostPackets = 0;
            incomingResolution.width = 0; incomingResolution.height = 0;
            outgoingResolution.width = 0; outgoingResolution.height = 0;
            encodingTime = 0;
        }

        /**
         * Blends the fps and data rates toward other by weight t. With t = 0.7, an incoming fps of
         * 0 moving to 10 gives 3. Lost packets always use weight 0.2, whatever t is. connection,
         * encodingTime and the resolutions are copied outright, and the resolutions are written
         * into the existing objects.
         */
        public void interpolateFrom(SettingsState other, float t) {
            this.connection = other.connection;
            this.incomingFps = lerp(this.incomingFps, other.incomingFps, t);
            this.outgoingFps = lerp(this.outgoingFps, other.outgoingFps, t);
            this.incomingDataRate = lerp(this.incomingDataRate, other.incomingDataRate, t);
            this.outgoingDataRate = lerp(this.outgoingDataRate, other.outgoingDataRate, t);
            this.lostPackets = lerp(this.lostPackets, other.lostPackets, 0.2f);
            this.encodingTime = other.encodingTime;

            this.incomingResolution.width  = other.incomingResolution.width;
            this.incomingResolution.height = other.incomingResolution.height;
            this.outgoingResolution.width  = other.outgoingResolution.width;
            this.outgoingResolution.height = other.outgoingResolution.height;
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


    public ConnectionMode getConnection() {
        return state.connection;
    }

    public float getIncomingFps() {
        return state.incomingFps;
    }

    public float getOutgoingFps() {
        return state.outgoingFps;
    }

    public float getIncomingDataRate() {
        return state.incomingDataRate;
    }

    public float getOutgoingDataRate() {
        return state.outgoingDataRate;
    }

    public float getLostPackets() {
        return state.lostPackets;
    }

    public SCResolution getIncomingResolution() {
        return state.incomingResolution;
    }

    /**
     * Notifies only when width or height actually differ, so setting the same size again triggers
     * no observer.
     */
    public void setIncomingResolution(int width, int height, boolean notify) {
        if (state.incomingResolution.width != width || state.incomingResolution.height != height ) {
            state.incomingResolution.width = width;
            state.incomingResolution.height = height;
            notifyChange(notify);
        }
    }

    public SCResolution getOutgoingResolution() {
        return state.outgoingResolution;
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

    public float getEncodingTime() {
        return state.encodingTime;
    }
}
