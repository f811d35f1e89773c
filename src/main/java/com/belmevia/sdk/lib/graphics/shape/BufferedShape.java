package com.belmevia.sdk.lib.graphics.shape;

import com.belmevia.sdk.lib.gl.render.AnimatedShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class BufferedShape extends AnimatedShape {

	private FloatBuffer buffer;

	public BufferedShape() {
		super();
		// Runs from the constructor before subclass fields are initialised, so getFloatVertices
		// must not depend on them.
		initBuffer();
	}

	private void initBuffer() {
		buffer = ByteBuffer.allocateDirect(getFloatVertices().length * 4) // (# of coordinate values * 4 bytes per float)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(getFloatVertices()).position(0);
	}

	protected abstract float[] getFloatVertices();

	public FloatBuffer getBuffer() {
		return buffer;
	}

}
