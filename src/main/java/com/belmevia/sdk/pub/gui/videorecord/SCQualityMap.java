package com.belmevia.sdk.pub.gui.videorecord;

/**
 * Maps the quality options 0..count-1 to bitrate factors rising evenly up to the maximum factor;
 * for example 4 options with maximum 1.0 give 0.25, 0.5, 0.75 and 1.0.
 */
public class SCQualityMap {
	private final int _count;
	private final double _maxFactor;
	private int _selected;

	public SCQualityMap(int count, double maxFactor) {
		_count = Math.max(1, count);
		_maxFactor = maxFactor;
		_selected = _count - 1;
	}

	/**
	 * Selects an option (out-of-range indexes are moved to the nearest option) and returns its
	 * bitrate factor.
	 */
	public double selectQuality(int idx) {
		_selected = Math.max(0, Math.min(_count - 1, idx));
		return getSelectedQuality();
	}

	public double getSelectedQuality() {
		return _maxFactor * (_selected + 1) / _count;
	}
}
