/*
 * Holds the live encoder settings of one call and keeps each within its range. The constructor
 * clamps only the frame rate; the setters clamp resolution, frame rate and bitrate. Every setter
 * writes under the object's lock, then may post the change outside the lock. The step methods read
 * the current value through a getter and pass the new value to a setter. Because of this, two
 * concurrent steps can read the same starting value.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.eventbus.events.SCVideoQualityChangeEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

/**
 * Current encoder settings of a video call: resolution (index into the list), frame rate, target
 * bitrate (kbit/s) and maximum quantizer. A change made with send=true is announced as
 * SCVideoQualityChangeEvent, so the encoder applies it.
 */
public class VideoQuality {

	/**
	 * Floor for the target bitrate in kbit/s. setTargetBitrate never goes below it, even when a
	 * step would.
	 */
	private static final int MIN_BITRATE = 32;
	/**
	 * Bitrate step size: increaseBitrate multiplies by 120/100 and decreaseBitrate by 80/100,
	 * using integer division.
	 */
	private static final int BITRATE_STEP_PERCENT = 20;

	private final SCResolutionList _resolutions;
	private final int _minFps;
	private final int _maxFps;
	private final int _maxBitrate;
	private int _resolution;
	private int _framerate;
	private int _bitrate;
	private int _maxQuantizer;

	public VideoQuality(SCResolutionList resolutions, int idx, int minFps, int maxFps, int fps, int initialBitrate, int maxBitrate, int maxQuantizer) {
		_resolutions = resolutions;
		_resolution = idx;
		_minFps = minFps;
		_maxFps = maxFps;
		// Only the frame rate is clamped here. The index and initial bitrate are stored as given
		// until a setter bounds them.
		_framerate = bound(fps, minFps, maxFps);
		_bitrate = initialBitrate;
		_maxBitrate = maxBitrate;
		_maxQuantizer = maxQuantizer;
	}

	public SCResolutionList getResolutions() {
		return _resolutions;
	}

	public synchronized int getResolution() {
		return _resolution;
	}

	public SCResolution getResolution(int idx) {
		return idx >= 0 && idx < _resolutions.size() ? _resolutions.get(idx) : null;
	}

	public synchronized int getFramerate() {
		return _framerate;
	}

	public synchronized int getBitrate() {
		return _bitrate;
	}

	public synchronized int getMaxQuantizer() {
		return _maxQuantizer;
	}

	public void setResolution(int idx, boolean send) {
		synchronized (this) {
			// Example: with 5 resolutions, idx 7 becomes 4 and idx -2 becomes 0. With an empty
			// list, the bounds are 0 and -1, and the result is 0.
			_resolution = bound(idx, 0, _resolutions.size() - 1);
		}
		changed(SCVideoQualityChangeEvent.CHANGED_RESOLUTION, send);
	}

	public void setFramerate(int fps, boolean send) {
		synchronized (this) {
			_framerate = bound(fps, _minFps, _maxFps);
		}
		changed(SCVideoQualityChangeEvent.CHANGED_FRAMERATE, send);
	}

	public void setTargetBitrate(int kbit, boolean send) {
		synchronized (this) {
			_bitrate = bound(kbit, MIN_BITRATE, _maxBitrate);
		}
		changed(SCVideoQualityChangeEvent.CHANGED_BITRATE, send);
	}

	public void setMaxQuantizer(int maxQuantizer, boolean send) {
		synchronized (this) {
			_maxQuantizer = maxQuantizer;
		}
		changed(SCVideoQualityChangeEvent.CHANGED_MAX_QUANTIZER, send);
	}

	public void increaseBitrate(boolean send) {
		// Example: 100 kbit/s becomes 120. The result is then capped at the maximum bitrate.
		setTargetBitrate(getBitrate() * (100 + BITRATE_STEP_PERCENT) / 100, send);
	}

	public void decreaseBitrate(boolean send) {
		// Example: 100 kbit/s becomes 80, and 38 becomes 30, which is then raised to the 32 floor.
		setTargetBitrate(getBitrate() * (100 - BITRATE_STEP_PERCENT) / 100, send);
	}

	/**
	 * One step towards the largest resolution of the list, whatever its sort order.
	 */
	public void increaseResolution(boolean send) {
		// The current index goes through getAscendingIdx, is stepped by one and capped at the last
		// position, and then goes through getAscendingIdx again before setResolution bounds it.
		final int asc = _resolutions.getAscendingIdx(getResolution());
		setResolution(_resolutions.getAscendingIdx(Math.min(asc + 1, _resolutions.size() - 1)), send);
	}

	public void decreaseResolution(boolean send) {
		final int asc = _resolutions.getAscendingIdx(getResolution());
		setResolution(_resolutions.getAscendingIdx(Math.max(asc - 1, 0)), send);
	}

	private void changed(int mask, boolean send) {
		if (send) {
			// The event carries this object and a mask naming the changed setting. Receivers
			// therefore read the values from this object.
			EventBus.getDefault().post(new SCVideoQualityChangeEvent(this, mask));
		}
	}

	private static int bound(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	@Override
	public synchronized String toString() {
		return "VideoQuality[res=" + _resolution + ", fps=" + _framerate + ", bitrate=" + _bitrate + ", maxQ=" + _maxQuantizer + "]";
	}
}
