/*
 * Reports a new VideoQuality together with a bit mask that marks which aspects changed. Each
 * CHANGED_ constant is a distinct power of two, so several can be combined in one mask. Both
 * fields can be replaced through setters.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.video.VideoQuality;

public class SCVideoQualityChangeEvent extends SCBaseEvent{

	/**
	 * Example: a frame rate and bitrate change gives 0x01 | 0x04 = 0x05, and (mask &
	 * CHANGED_BITRATE) != 0 tests one flag.
	 */
	public static final int CHANGED_FRAMERATE 		= 0x01;
	public static final int CHANGED_RESOLUTION 		= 0x02;
	public static final int CHANGED_BITRATE	  		= 0x04;
	public static final int CHANGED_MAX_QUANTIZER	= 0x08;
	
	
	private VideoQuality 	_quality;
	private int				_changeMask;
	
	public SCVideoQualityChangeEvent(VideoQuality quality, int changeMask){
		_quality 		= quality;
		_changeMask 	= changeMask;
	}
	
	public VideoQuality getQuality() {
		return _quality;
	}

	public void setQuality(VideoQuality quality) {
		this._quality = quality;
	}

	public int getChangeMask() {
		return _changeMask;
	}

	public void setChangeMask(int changeMask) {
		this._changeMask = changeMask;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCVideoQualityChangeEvent{");
		sb.append("_quality=").append(_quality);
		sb.append(", _changeMask=").append(_changeMask);
		sb.append('}');
		return sb.toString();
	}
}
