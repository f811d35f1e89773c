/*
 * Wraps one shader program linked from vertex and fragment source by GlUtil.createProgram, keeps
 * its handle and binds it on request; both sources are logged at debug level.
 */
package com.belmevia.sdk.lib.render.gl;

import android.opengl.GLES20;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.gl.GlUtil;

public class GlBaseProgram {

	private final int handle;
	
	public GlBaseProgram(final String vertexShader, final String fragmentShader){
		handle = GlUtil.createProgram(vertexShader, fragmentShader);
		Ln.d("c2app", "GlBaseProgram.GlBaseProgram() - vShader:\n%s\n\nfShader:\n%s\n\nprogram: %d", 
				vertexShader, fragmentShader, handle);
	}
	
	public int getHandle() {
		return handle;
	}
	
	public void useProgram(){
		GLES20.glUseProgram(getHandle());
		GlUtil.checkGlError("glUseProgram");
	}
}
