/*
 * Base for shapes that draw from native-order direct vertex and index buffers and run a time-based
 * animation. Subclasses supply the arrays and the frame steps. draw calls prepareDraw, then
 * onDraw, whose default refresh applies the current frame before computing the next. start and
 * finish record clock times and notify a weakly held listener, so elapsed time grows while the
 * animation runs and freezes once it finishes.
 */
package com.belmevia.sdk.lib.gl.render;

import android.annotation.SuppressLint;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

@SuppressLint("WrongCall")
public abstract class AnimatedShape {

	public interface AnimationListener {
		void onAnimationStarted(AnimatedShape shape);
		void onAnimationFinished(AnimatedShape shape);
	}

	protected abstract short[] getIndices();

	protected abstract float[] getVertices();

	private FloatBuffer vertexBuffer;
	private final ShortBuffer indexBuffer;

	private boolean finished = false;
	private boolean started = false;
	private boolean visible = true;

	private long animStartTime;
	private long animEndTime;

	private WeakReference<AnimationListener> listener = new WeakReference<>(null);

	public AnimatedShape() {
		initVertexBuffer();

		// Each short index takes two bytes. getIndices runs inside this constructor, before
		// subclass fields are set, so it must not depend on them.
		indexBuffer = ByteBuffer.allocateDirect(getIndices().length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		indexBuffer.put(getIndices()).position(0);
	}

	protected void initVertexBuffer() {

		// The buffer is sized once from the first vertex array and later calls rewrite it in
		// place, so a longer array would overflow put.
		if (vertexBuffer == null) {
			vertexBuffer = ByteBuffer.allocateDirect(getVertices().length * 4) // (# of coordinate values * 4 bytes per float)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		vertexBuffer.rewind();
		vertexBuffer.put(getVertices()).position(0);
	}

	protected FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}


	protected ShortBuffer getIndexBuffer() {
		return indexBuffer;
	}

	public final void refresh() {
		applyFrame();
		computeFrame();
	}

	/**
	 * Draws the shape: prepareDraw, then onDraw.
	 */
	protected void draw() {
		prepareDraw();
		onDraw();
	}

	/**
	 * Sets up the GL state for drawing; nothing by default.
	 */
	protected void prepareDraw() {
	}

	/**
	 * Draws the current frame and computes the next one.
	 */
	protected void onDraw() {
		refresh();
	}

	protected abstract void applyFrame();

	protected abstract void computeFrame();

	/**
	 * Converts the shape's height from normalized coordinates
	 * into pixels of the given viewport height.
	 */
	public int getHeightPixels(int viewportHeight) {
		// Normalized coordinates span two units, so halving gives a fraction of the viewport: a
		// height of 1.0 on 800 pixels gives 400.
		return (int) ((getHeight() / 2) * viewportHeight);
	}

	/**
	 * Converts the shape's width from normalized coordinates
	 * into pixels of the given viewport width.
	 */
	public int getWidthPixels(int viewportWidth) {
		return (int) ((getWidth() / 2) * viewportWidth);
	}

	public float getWidth() {
		// With three floats per vertex, indices 0 and 6 are the x values of the first and third
		// vertices, and indices 1 and 4 are the y values of the first and second.
		return Math.abs(getVertices()[0] - getVertices()[6]);
	}

	public float getHeight() {
		return Math.abs(getVertices()[1] - getVertices()[4]);
	}

	public void setListener(AnimationListener listener) {
		this.listener = new WeakReference<>(listener);
	}

	public void start() {
		if (!started) {
			animStartTime = System.currentTimeMillis();
			started = true;

			AnimationListener l = listener.get();
			if (l != null)
				l.onAnimationStarted(this);
		}
	}

	protected void finish() {
		// Only a started, unfinished animation can finish, so the end time is set and the callback
		// fires once.
		if (isRunning()) {
			animEndTime = System.currentTimeMillis();
			finished = true;

			AnimationListener l = listener.get();
			if (l != null)
				l.onAnimationFinished(this);
		}
	}

	protected long getElapsedTime() {
		return finished ? animEndTime - animStartTime : System.currentTimeMillis() - animStartTime;
	}

	protected boolean isFinished() {
		return finished;
	}

	protected boolean isRunning()
	{
		return started && !finished;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	protected boolean isVisible() {
		return visible;
	}

}
