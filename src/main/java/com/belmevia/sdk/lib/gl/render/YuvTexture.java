/*
 * Holds the GL texture ids and the source ids of one Y/U/V image, together with its size and two
 * coordinate buffers. getWidthScale and getHeightScale measure how far scaledCoords spreads along
 * each axis, reading the buffer as interleaved (x, y) pairs. deleteTextures frees the three
 * textures named in textureHandles.
 */
package com.belmevia.sdk.lib.gl.render;

import android.opengl.GLES20;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.video.YuvTextureData;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class YuvTexture {
	public YuvTextureData data;
	public YuvTextureHandle textureHandles = new YuvTextureHandle();
	public YuvTextureHandle sourceHandles = new YuvTextureHandle();
	public int width;
	public int height;
	public FloatBuffer coords;
	public FloatBuffer scaledCoords;
	
	public YuvTexture() {}
	/**
	 * Fills sourceHandles only; textureHandles stay at -1.
	 */
	public YuvTexture(final int yId, final int uId, final int vId) {
		this.sourceHandles.yHandle = yId;
		this.sourceHandles.uHandle = uId;
		this.sourceHandles.vHandle = vId;
	}
	
	public float getWidthScale() {
		// A minimum below zero means that no value has been read yet, so the scan expects
		// non-negative coordinates. A null or empty buffer gives 0.
		float min = -1.0f;
		float max = -1.0f;
		
		if(scaledCoords == null) {
			return 0;
		}
		
		// Reads the x values at even indexes by absolute get, leaving the buffer position
		// unchanged. For example, the pairs (0,0), (0.5,0), (0,1), (0.5,1) give 0.5 − 0 = 0.5.
		for (int i = 0; i < scaledCoords.limit()-1; i=i+2) {
			float coord = scaledCoords.get(i);
			if(min < 0) {
				min = max = coord;
			}
			else {
				min = coord < min ? coord : min;
				max = coord > max ? coord : max;
			}
		}
		return max - min;
	}

	public float getHeightScale() {
		float min = -1.0f;
		float max = -1.0f;
		
		if(scaledCoords == null) {
			return 0;
		}
		
		for (int i = 0; i < scaledCoords.limit()-1; i=i+2) {
			// Reads the y values at odd indexes; the example pairs above give 1 − 0 = 1.
			float coord = scaledCoords.get(i+1);
			if(min < 0) {
				min = max = coord;
			}
			else {
				min = coord < min ? coord : min;
				max = coord > max ? coord : max;
			}
		}
		return max - min;
	}

	public void deleteTextures() {
			// Only the Y id is checked, but all three ids are passed to GL for deletion.
			if(textureHandles.yHandle >= 0) {
				try {
					IntBuffer buffer = textureHandles.toBuffer();
					((Buffer) buffer).rewind();
					// The buffer is rewound first because toBuffer leaves its position at 3, after
					// the last value written. Any exception is printed and swallowed.
					GLES20.glDeleteTextures(buffer.capacity(), buffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("YuvTexture").append('{');
		sb.append("width=").append(width);
		sb.append(", height=").append(height);
		sb.append(", coords=").append(StringExtra2.floatBufferToString(coords));
		sb.append(", scaledCoords=").append(StringExtra2.floatBufferToString(scaledCoords));
		sb.append('}');
		return sb.toString();
	}
}
