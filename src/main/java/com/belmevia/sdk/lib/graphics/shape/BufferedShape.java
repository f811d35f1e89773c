package com.belmevia.sdk.lib.graphics.shape;

import com.belmevia.sdk.lib.gl.render.AnimatedShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class BufferedShape extends AnimatedShape {

	private FloatBuffer buffer;

	public BufferedShape() {
		super();
		// Runs from the constructor before subclass fields are initialised, so getTexCoords
		// must not depend on them.
		initBuffer();
	}

	private void initBuffer() {
		buffer = ByteBuffer.allocateDirect(getTexCoords().length * 4) // (# of coordinate values * 4 bytes per float)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(getTexCoords()).position(0);
	}

	protected abstract float[] getTexCoords();

	/**
	 * The layout coordinates, which are the shape's vertex positions.
	 */
	protected abstract float[] getLayoutVertices();

	@Override
	protected float[] getVertices() {
		return getLayoutVertices();
	}

	/**
	 * Rewrites the vertex buffer from the current layout coordinates.
	 */
	protected void updateVertexBuffer() {
		initVertexBuffer();
	}

	/**
	 * A buffered shape has no animation frames.
	 */
	@Override
	protected void applyFrame() {
	}

	@Override
	protected void computeFrame() {
	}

	public FloatBuffer getBuffer() {
		return buffer;
	}

}
