/*
 * Shader program for drawing a single texture. On top of the two attribute locations, it looks up
 * the u_texture sampler uniform and logs all of the locations.
 */
package com.belmevia.sdk.lib.video.slot.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.lib.androidlog.Ln;

public class SimpleProgram extends AttribProgram {
	/**
	 * Has no initializer, so the value that initUniforms sets during the superclass constructor is
	 * kept.
	 */
	private int textureLocation;

	public SimpleProgram(Context context, int vertexShaderResId,
			int fragmentShaderResId) {
		super(context, vertexShaderResId, fragmentShaderResId, "a_position", "a_texCoord");
	}

	@Override
	protected void initUniforms() {
		// glGetUniformLocation returns -1 when u_texture is not an active uniform.
		textureLocation = GLES20.glGetUniformLocation(getProgramId(), "u_texture");	
		Ln.d("fc_video", "SimpleProgram.initUniforms() - %d / %d / %d / %d",
				getProgramId(),
				getPositionLocation(),
				getTexCoordLocation(),
				textureLocation);
	}
	
	public int getTextureLocation() {
		return textureLocation;
	}
}
