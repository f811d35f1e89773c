/*
 * Stand-in for the GPUImage fork's OpenGlUtils (a renderer; not rebuilt): uploads RGBA pixels to
 * a GL texture.
 */
package jp.co.cyberagent.android.gpuimage;

import java.nio.IntBuffer;

import android.opengl.GLES20;

public class OpenGlUtils {
	public static final int NO_TEXTURE = -1;

	/**
	 * Makes a texture of width x height from the pixels, or replaces the pixels of usedTexId.
	 */
	public static int loadTexture(IntBuffer data, int width, int height, int usedTexId) {
		int[] textures = new int[1];
		if (usedTexId == NO_TEXTURE) {
			GLES20.glGenTextures(1, textures, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
			textures[0] = usedTexId;
		}
		return textures[0];
	}
}
