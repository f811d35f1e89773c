/*
 * Filters raw video frames on the GPU in place: each frame is rendered through a GPUImage filter
 * and the ARGB result is converted back to NV12 into the caller's array. Use is gated by an
 * account-level check that is cached once the affiliate is known. init must run before filter,
 * setFilter, setRotation, resize, stop or resume, since it creates the handler queue they all use.
 * Each queue entry holds a Worker that owns an offscreen GL renderer, which it rebuilds when the
 * frame size changes.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.lib.android.nativecodecs.jni.NativeCodecs;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AccountType;
import com.belmevia.sdk.core.management.affiliate.data.C2CallFeature;
import com.belmevia.sdk.lib.gl.render.GlOffscreenRenderer;
import com.belmevia.sdk.pub.gui.videorecord.SCFilterHandlerQueue;
import com.belmevia.sdk.pub.gui.videorecord.SCFilterHandlerStruct;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

public class SCGPUImageVideoFilterHandler implements IVideoFilterHandler<GPUImageFilter> {
	/**
	 * Stays 1 because setBufferSize leaves it unchanged, so init builds a queue of size 1.
	 */
	private int _bufferSize = 1;
	private SCFilterHandlerQueue _filterQueue;

	/**
	 * Null until the affiliate is known; after that it caches the result of the account check.
	 */
	private Boolean _isSupported = null;

	/**
	 * When the affiliate is not yet initialized it returns false without caching, so a later call
	 * checks again.
	 */
	public boolean checkSupported() {
		if(_isSupported != null)
			return _isSupported.booleanValue();

		if(AffiliateManager.instance().getAffiliate() != null) {
			_isSupported = Boolean.valueOf(AffiliateManager.instance().ensureAccountLevel(AccountType.AT_ENTERPRISE, C2CallFeature.GPUImage));
			Ln.d("fc_tmp", "SCGPUImageVideoFilterHandler.checkSupported() - supported: %b", _isSupported);
		} else {
			Ln.w("fc_tmp", "* * * Warning: SCGPUImageVideoFilterHandler.checkSupported() - AffiliateManager is not initialized.");
			return false;
		}

		return _isSupported.booleanValue();
	}

	@Override
	public GPUImageFilter createDefaultFilter() {
		return new GPUImageFilter();
	}

	private synchronized SCFilterHandlerStruct curFilterHandler() {
		return _filterQueue.cur();
	}

	private synchronized SCFilterHandlerStruct incFilterHandler() {
		return _filterQueue.inc();
	}

	/**
	 * Returns true only when the renderer produced a frame and data was overwritten with its NV12
	 * form; false when unsupported or rendering returned null, in which case data is unchanged.
	 */
	@Override
	public synchronized boolean filter(byte[] data, int width, int height) {
		boolean ret = false;

		if(!checkSupported()) {
			Ln.w("fc_tmp", "* * * Warning: SCGPUImageVideoFilterHandler.filter() - GPUImage not supported");
			return false;
		}

		// Advances the queue first, so every curFilterHandler call below refers to the same, newly
		// advanced entry.
		incFilterHandler();
		resize(width, height);

		ByteBuffer argb = curFilterHandler().filterHandler.filter(data, width, height);
		if(argb == null) {
			Ln.w("tmp", "* * * Warning: MyGPUImageRenderer.onFilterRawFrame() - argb buffer is null!");
		} else {
			// convert the filtered frame back to NV12 and write it into the caller's buffer
			curFilterHandler().rgba = argb;
			NativeCodecs.instance().argb_to_nv12_buffered(curFilterHandler().rgba, curFilterHandler().yuv, width, height);
			((Buffer) curFilterHandler().yuv).rewind();

			// get fills all of data, so the NV12 buffer must hold at least data.length bytes;
			// rewinding before reads from offset zero, rewinding after readies the buffer for the
			// next conversion.
			curFilterHandler().yuv.get(data);

			((Buffer) curFilterHandler().yuv).rewind();
			ret = true;
		}
		return ret;
	}

	@Override
	public synchronized void setFilter(GPUImageFilter filter) {
		_filterQueue.setFilter(filter);
	}

	@Override
	public synchronized void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVerical) {
		_filterQueue.setRotation(rotation, flipHorizontal, flipVerical);
	}

	public void resize(int width, int height) {
		_filterQueue.resize(width, height);
	}

	public int getBufferSize() {
		return _bufferSize;
	}

	/**
	 * Returns this unchanged apart from a warning log.
	 */
	public SCGPUImageVideoFilterHandler setBufferSize(int bufferSize) {
		Ln.w("fc_tmp", "* * * Warning: SCGPUImageVideoFilterHandler.setBufferSize() - this method is obsolete!");
		return this;
	}

	@Override
	public synchronized void init() {
		Ln.d("fc_tmp", "SCGPUImageVideoFilterHandler.init()... - buffer size: %d", _bufferSize);
		// Only a non-positive size is replaced, by 2.
		if(_bufferSize <= 0)
			_bufferSize = 2;
		// Releases the previous queue's resources before it is replaced.
		destroy();

		GPUImageFilter filter = createDefaultFilter();
		_filterQueue = new SCFilterHandlerQueue(filter, _bufferSize);

		Ln.d("tmp", "SCGPUImageVideoFilterHandler.init()... - done.");
	}

	@Override
	public synchronized void destroy() {
		Ln.d("fc_tmp", "SCGPUImageVideoFilterHandler.destroy()");
		if(_filterQueue != null)
			_filterQueue.destroy();
	}

	public synchronized void stop() {
		_filterQueue.stop();
	}

	public synchronized void resume() {
		_filterQueue.resume();
	}

	// inner class Worker
	public static class Worker {
		/**
		 * Size of the last rendered frame; a different size triggers a new renderer.
		 */
		private int _width;
		private int _height;
		private GlOffscreenRenderer _renderer;
		private GPUImageFilter _filter;

		/**
		 * Kept so a renderer rebuilt later starts with the current orientation and flips.
		 */
		private Rotation _rotation = Rotation.NORMAL;
		private boolean _flipHorizontal;
		private boolean _flipVertical;

		/**
		 * Builds the renderer on first use or on a size change, destroying the old one, and falls
		 * back to a plain filter if none was set.
		 */
		public ByteBuffer filter(byte [] data, int width, int height) {
			// the renderer is recreated whenever the frame size changes
			if (_renderer == null || width != _width || height != _height) {
				if (_renderer != null) {
					Ln.d("fc_tmp", "SCVideoFilterHandler.filter() - destroy renderer");
					_renderer.destroy();
				}
				Ln.d("fc_tmp", "SCVideoFilterHandler.filter() - resetting renderer");
				_renderer = new GlOffscreenRenderer(_rotation, _flipHorizontal, _flipVertical);

				if (_filter == null)
					_filter = createDefaultFilter();

				if (_filter != null)
					_renderer.setFilter(_filter);
			}

			_width  = width;
			_height = height;				
			return _renderer.renderFrame(data, width, height);
		}

		public GPUImageFilter createDefaultFilter() {
			return new GPUImageFilter();
		}

		/**
		 * Stores the filter as given, even null; a live renderer gets a plain filter in place of
		 * null, and a later rebuild also creates a default one.
		 */
		public void setFilter(GPUImageFilter filter) {
			Ln.d("fc_tmp", "SCVideoFilterHandler.setFilter() - filter: %s (%s@%s), renderer: %s, this: %s", filter, filter == null ? null : filter.getClass(), Integer.toHexString(System.identityHashCode(filter)), _renderer, this);
			_filter = filter;
			if (_renderer != null) {
				if (filter == null)
					filter = new GPUImageFilter();

				_renderer.setFilter(filter);
			}
		}

		public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
			Ln.d("fc_tmp", "Worker.setRotation() - rotation: %s, flipH: %b, flipV: %b", rotation, flipHorizontal, flipVertical);
			_rotation = rotation;
			_flipHorizontal = flipHorizontal;
			_flipVertical = flipVertical;
			if (_renderer != null) {
				_renderer.setRotation(rotation, flipHorizontal, flipVertical);
			}
		}

		public void stop() {
			if(_renderer != null)
				_renderer.stop();
		}

		public void resume() {
			if(_renderer != null)
				_renderer.start();
		}

		/**
		 * Renderer errors are logged and swallowed; the next filter call builds a fresh renderer.
		 */
		public void destroy() {
			if(_renderer != null) {
				try {
					_renderer.destroy();
				} catch(Exception e) {
					e.printStackTrace();
				}
				_renderer = null;
			}
			_width = 0;
			_height = 0;
		}

	}
	
}
