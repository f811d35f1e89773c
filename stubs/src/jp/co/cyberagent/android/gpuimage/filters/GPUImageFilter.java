/*
 * Stand-in for the GPUImage fork's GPUImageFilter (a renderer; not rebuilt). It keeps the filter's
 * life cycle, its name, output size and the owners registered for drawing; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

public class GPUImageFilter {
	private String name;
	private boolean initialized;
	private int outputWidth;
	private int outputHeight;
	private final Set<Object> drawOwners = new HashSet<Object>();

	public GPUImageFilter() {
		name = getClass().getSimpleName();
	}

	public void init() {
		initialized = true;
	}

	public void destroy() {
		initialized = false;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * No GL program is made; 0 is GL's "no program".
	 */
	public int getProgram() {
		return 0;
	}

	public void onOutputSizeChanged(int width, int height) {
		outputWidth = width;
		outputHeight = height;
	}

	public int getOutputWidth() {
		return outputWidth;
	}

	public int getOutputHeight() {
		return outputHeight;
	}

	public synchronized void registerOnDraw(Object owner) {
		drawOwners.add(owner);
	}

	public synchronized void unregisterOnDraw(Object owner) {
		drawOwners.remove(owner);
	}

	/**
	 * The stand-in has nothing to draw.
	 */
	public synchronized void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, Object owner) {
	}

	public GPUImageFilter setName(String name) {
		this.name = name;
		return this;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
