/*
 * Extends a linked shader program with the locations of a position attribute and a
 * texture-coordinate attribute, looked up by name. The default names are a_position and
 * a_texCoord. After these lookups, the constructor calls the subclass hook initUniforms.
 */
package com.belmevia.sdk.lib.video.slot.gl;

import android.content.Context;
import android.opengl.GLES20;

public abstract class AttribProgram extends ShaderProgram {
	private final int positionLocation;
	private final int texCoordLocation;

	public AttribProgram(Context context, int vertexShaderResId,
			int fragmentShaderResId) {
		this(context, vertexShaderResId, fragmentShaderResId, "a_position", "a_texCoord");
	}
	
	public AttribProgram(Context context, int vertexShaderResId,
			int fragmentShaderResId, final String paramPosition, final String paramTexCoord) {
		super(context, vertexShaderResId, fragmentShaderResId);

		// glGetAttribLocation returns -1 when the name is not an active attribute of the program.
		positionLocation = GLES20.glGetAttribLocation(getProgramId(), paramPosition);
		texCoordLocation = GLES20.glGetAttribLocation(getProgramId(), paramTexCoord);
		
		// Runs inside the superclass constructor, before any subclass field initializers. A
		// subclass field with an initializer would overwrite what initUniforms stored in it.
		initUniforms();
	}

	public int getPositionLocation() {
		return positionLocation;
	}

	public int getTexCoordLocation() {
		return texCoordLocation;
	}

	/**
	 * The program should be bound with use() before these attributes are drawn from.
	 */
	public void enableAttribs() {
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
	}

	protected abstract void initUniforms();
}
