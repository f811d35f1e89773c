/*
 * Base for tuners that each hold one GPUImage filter; subclasses implement adjust to turn a
 * percentage into filter settings, with range interpolating linearly.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

public abstract class SCFilterTuner<T extends GPUImageFilter> {

	private T _filter;
	
	public SCFilterTuner(T filter){
		_filter = filter;
	}
	
	public T getFilter(){
		return _filter;
	}
	
	/**
	 * For example, range(25, 0f, 2f) gives 0.5, and percentages outside 0–100 are not clamped.
	 */
	protected float range(int percentage, float start, float end) {
		return (end - start) * percentage / 100.0f + start;
	}

	/**
	 * Integer division truncates, so range(33, 0, 10) is 330/100 = 3.
	 */
	protected int range(int percentage, int start, int end){
		return (end - start) * percentage / 100 + start;
	}

	
	public abstract void adjust(int percentage);
}
