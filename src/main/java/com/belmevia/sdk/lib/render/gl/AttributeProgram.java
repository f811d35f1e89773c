/*
 * Holds a linked program plus the locations of its position and texture-coordinate attributes,
 * looked up once in the constructor, and turns both arrays on or off around a draw. Subclasses
 * fetch any further locations in initLocations.
 */
package com.belmevia.sdk.lib.render.gl;

import android.opengl.GLES20;

import com.belmevia.sdk.lib.gl.GlUtil;

public abstract class AttributeProgram extends GlBaseProgram {

	private final int positionHandle;
	private final int texCoordHandle;

	public AttributeProgram(final String vertexShader, final String fragmentShader) {
		this(vertexShader, fragmentShader, "a_position", "a_texCoord");
	}
	public AttributeProgram(final String vertexShader, final String fragmentShader, String positonToken, String texToken){
		super(vertexShader, fragmentShader);
		final int program = getHandle();
		
		positionHandle = GLES20.glGetAttribLocation(program, positonToken);
		GlUtil.checkGlError("glGetAttribLocation");

		texCoordHandle = GLES20.glGetAttribLocation(program, texToken);
		GlUtil.checkGlError("glGetAttribLocation");
		
		// Called from this constructor, so a subclass's initLocations runs before that subclass's
		// own field initializers and constructor body.
		initLocations();
	}
	
	protected abstract void initLocations();
	
	public int getPositionHandle() {
		return positionHandle;
	}

	public int getTexCoordHandle() {
		return texCoordHandle;
	}
	
	/**
	 * glGetAttribLocation gives -1 for an attribute the linked program does not have, so negative
	 * handles are skipped here and in disableAttribs.
	 */
	public void enableAttribs(){
		if (positionHandle >= 0) GLES20.glEnableVertexAttribArray(positionHandle);
		GlUtil.checkGlError("glEnableVertexAttribArray");
		
		if (texCoordHandle >= 0) GLES20.glEnableVertexAttribArray(texCoordHandle);	
		GlUtil.checkGlError("glEnableVertexAttribArray");	
	}

	public void disableAttribs(){
		if (positionHandle >= 0) GLES20.glDisableVertexAttribArray(positionHandle);
		GlUtil.checkGlError("glDisableVertexAttribArray");
		
		if (texCoordHandle >= 0) GLES20.glDisableVertexAttribArray(texCoordHandle);	
		GlUtil.checkGlError("glDisableVertexAttribArray");	
	}
}
