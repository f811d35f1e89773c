/*
 * Creates OpenGL ES 2.0 textures from bitmaps and maps packed 24-bit integers into 0..1; the GL
 * calls need a current GL context on the calling thread.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureUtils {

	public static int loadTexture(Context context, int _id, int width,
			int height, boolean fitCenter) {
		// Load the bitmap, upload it as a texture and release the bitmap again.
		Bitmap bmp = BitmapLoader.loadBitmap(context, _id, width, height, fitCenter);
		int tid = createTexture(bmp);
		bmp.recycle();
		return tid;
	}

	/**
	 * Generates one texture name, binds it to GL_TEXTURE_2D with linear min and mag filtering,
	 * uploads bmp as level 0 and leaves the texture bound; because the min filter is GL_LINEAR, no
	 * mipmaps are needed for the texture to be usable.
	 */
	public static int createTexture(Bitmap bmp) {
		int iid[] = new int[1];
		GLES20.glGenTextures(1, iid, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iid[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		return iid[0];
	}
	
	public static float toUnitFloat(int value) {
		// Divides by 16777215, the largest 24-bit value, so 0 maps to 0.0 and 16777215 to 1.0.
		return (float)value / (float)(256 * 256 * 256 - 1);
	}
	
}
