package com.belmevia.sdk.pub.video;

import java.util.ArrayList;

/**
 * Default layout: the slots as a grid of equal cells, filled row by row from the top left. A
 * layout entry holds the four corners (x, y, z) in GL screen coordinates, in the order top left,
 * bottom left, bottom right, top right.
 */
public class SCVideoCallLayoutFactory implements IVideoCallLayoutFactory {

	public static final float[] FULL_SCREEN = rect(-1f, 1f, 1f, -1f);
	public static final float[] INVISIBLE = new float[12];

	@Override
	public ArrayList<float[]> getLayoutForGroup(int count, boolean groupMode) {
		final ArrayList<float[]> result = new ArrayList<float[]>();
		if (count <= 0) {
			return result;
		}
		final int cols = (int) Math.ceil(Math.sqrt(count));
		final int rows = (int) Math.ceil((double) count / cols);
		final float w = 2f / cols;
		final float h = 2f / rows;
		for (int i = 0; i < count; i++) {
			final float left = -1f + (i % cols) * w;
			final float top = 1f - (i / cols) * h;
			result.add(rect(left, top, left + w, top - h));
		}
		return result;
	}

	private static float[] rect(float left, float top, float right, float bottom) {
		return new float[] { left, top, 0f, left, bottom, 0f, right, bottom, 0f, right, top, 0f };
	}
}
