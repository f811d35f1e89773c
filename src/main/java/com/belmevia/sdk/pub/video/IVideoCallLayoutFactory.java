package com.belmevia.sdk.pub.video;

import java.util.ArrayList;

/**
 * Places the video slots of a call on screen: one vertex array per slot.
 */
public interface IVideoCallLayoutFactory {
	ArrayList<float[]> getLayoutForGroup(int count, boolean groupMode);
}
