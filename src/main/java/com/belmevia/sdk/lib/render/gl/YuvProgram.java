/*
 * Adds the locations of the videoTex_y, videoTex_u and videoTex_v sampler uniforms to an attribute
 * program, for FrameDrawer to set when it binds the plane textures.
 */
package com.belmevia.sdk.lib.render.gl;

import android.opengl.GLES20;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.gl.render.YuvTextureHandle;
import com.belmevia.sdk.lib.gl.GlUtil;

public class YuvProgram extends AttributeProgram {

	public YuvProgram(final String vertexShader, final String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
	/**
	 * Has no initializer, so the object that initLocations assigns during the superclass
	 * constructor is not reset when this class's fields are initialized afterwards.
	 */
	YuvTextureHandle uniforms;	
	
	@Override
	protected void initLocations() {
		final int program = getHandle();
		
		if(uniforms == null)
			uniforms = new YuvTextureHandle();
		
		uniforms.yHandle = GLES20.glGetUniformLocation(program, "videoTex_y");
		GlUtil.checkGlError("glGetUniformLocation");

		uniforms.uHandle = GLES20.glGetUniformLocation(program, "videoTex_u");
		GlUtil.checkGlError("glGetUniformLocation");

		uniforms.vHandle = GLES20.glGetUniformLocation(program, "videoTex_v");
		GlUtil.checkGlError("glGetUniformLocation");
		
		Ln.d("c2app", "YuvProgram.initUniforms() - program: %d, handle: %s", program, uniforms);
		
	}

	public YuvTextureHandle getUniforms(){
		return uniforms;
	}
}
