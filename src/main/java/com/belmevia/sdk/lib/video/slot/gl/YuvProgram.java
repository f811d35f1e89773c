/*
 * Shader program for Y/U/V video. It looks up the locations of three sampler uniforms, one per
 * plane, and stores them in a YuvTextureHandle.
 */
package com.belmevia.sdk.lib.video.slot.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.sdk.lib.gl.render.YuvTextureHandle;

public class YuvProgram extends AttribProgram {
	/**
	 * Must stay without an initializer, because initUniforms fills it during the superclass
	 * constructor and an initializer would reset it afterwards.
	 */
	YuvTextureHandle handles;
	public YuvProgram(Context context, int vertexShaderResId,
			int fragmentShaderResId) {
		super(context, vertexShaderResId, fragmentShaderResId);
	}

	@Override
	protected void initUniforms() {
		final int programId = getProgramId();
		// Reuses the existing holder if initUniforms runs more than once.
		if(handles == null) {
			handles = new YuvTextureHandle();
		}
		handles.yHandle = GLES20.glGetUniformLocation(programId, "videoTex_y");
		handles.uHandle = GLES20.glGetUniformLocation(programId, "videoTex_u");
		handles.vHandle = GLES20.glGetUniformLocation(programId, "videoTex_v");   
	}
	
	public YuvTextureHandle getHandles() {
		return handles;
	}


}
