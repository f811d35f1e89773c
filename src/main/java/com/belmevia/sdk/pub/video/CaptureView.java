/*
 * Draws an Android View into an ARGB bitmap and converts the pixels into a YUV buffer of
 * width*height*3/2 bytes with native codecs. capture calls ensureInit when nothing is built yet or
 * the stored size differs from the view size. It then draws the view, copies the pixels into a
 * pooled buffer and runs the conversion for the chosen OutputFormat. Both buffers come from the
 * shared ByteBufferPool: the ARGB one goes back to it, and the YUV one goes to the caller.
 */
package com.belmevia.sdk.pub.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belmevia.lib.android.nativecodecs.jni.NativeCodecs;
import com.belmevia.sdk.lib.cache.ByteBufferPool;

import java.nio.ByteBuffer;

public class CaptureView 
{
	//---------------------------------------------------------------------------------------------
	// Enumerators
	//---------------------------------------------------------------------------------------------
	public enum OutputFormat
	{
		/**
		 * Each constant selects one native conversion in capture, and all of them write into a
		 * buffer of _yuvSize bytes.
		 */
		NV12,
		NV21,
		i420,
		j420
	}
	
	//---------------------------------------------------------------------------------------------
	// Attributes
	//---------------------------------------------------------------------------------------------
	private Bitmap		_bitmap;
	private Canvas		_canvas;
	/**
	 * Holds the bitmap size, which is the view size cropped down to multiples of 16, so it can
	 * differ from view.getWidth() and view.getHeight().
	 */
	private int			_width			= 0;
	private int			_height			= 0;
	private int			_bitmapSize		= 0;
	private int			_yuvSize		= 0;
	
	//---------------------------------------------------------------------------------------------
	// Public operations
	//---------------------------------------------------------------------------------------------
	public ByteBuffer capture (View view, OutputFormat format)
	{
		if(view == null)
		{
			throw new IllegalArgumentException("View must not be null");
		}

		// Starts at -1, so a format that no case handles is treated as a failure below.
		int result = -1;
		if(_bitmap == null || _canvas == null 
				|| _width != view.getWidth() 
				|| _height != view.getHeight())
		{
			ensureInit(view);
		}
		
		// The bitmap may be smaller than the view after cropping, so content to the right of or
		// below the cropped edge is cut off.
		view.draw(_canvas);		
		ByteBuffer 	bufBitmap = ByteBufferPool.getInstance().acquire(_bitmapSize);
		ByteBuffer 	bufYuv = ByteBufferPool.getInstance().acquire(_yuvSize);
		

		// copyPixelsToBuffer writes from the buffer's current position, and pooled buffers may
		// have been used before, so both are rewound to zero.
		bufBitmap.rewind();
		bufYuv.rewind();
		
		_bitmap.copyPixelsToBuffer(bufBitmap);
		switch(format)
		{
			case NV12:
				result = NativeCodecs.instance().argb_to_nv12_buffered(bufBitmap, bufYuv, _width, _height);
				break;
			case NV21:
				result = NativeCodecs.instance().argb_to_nv21_buffered(bufBitmap, bufYuv, _width, _height);
				break;
			case i420:
				result = NativeCodecs.instance().argb_to_i420_buffered(bufBitmap, bufYuv, _width, _height);
				break;
			case j420:
				result = NativeCodecs.instance().argb_to_j420_buffered(bufBitmap, bufYuv, _width, _height);
				break;
		}
		// On failure both buffers go back to the pool before the throw. On success only the ARGB
		// buffer is released, and the caller takes ownership of bufYuv.
		if(result != 0)
		{
			ByteBufferPool.getInstance().release(bufBitmap);
			ByteBufferPool.getInstance().release(bufYuv);
			throw new IllegalStateException("argb_to_nv21_buffered() returned: " + result);
		}
		ByteBufferPool.getInstance().release(bufBitmap);
		
		return bufYuv;
	}

	//---------------------------------------------------------------------------------------------
	// Private operations
	//---------------------------------------------------------------------------------------------
	private void ensureInit (View view)
	{
		_width			= view.getWidth();
		_height			= view.getHeight();
		
		// crop the size down to a multiple of 16
		if(_width % 16 != 0 || _height % 16 != 0)
		{
			// Example: a 1080x1920 view gives 1080 % 16 = 8, so the width becomes 1072 and 1920
			// stays.
			_width			= _width - (_width %16); 
			_height			= _height - (_height %16);			
		}
		_bitmap			= Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		_canvas			= new Canvas(_bitmap);
		_bitmapSize		= _bitmap.getByteCount();
		// Full-size Y plane plus two quarter-size chroma planes. For 1072x1920 that is 2058240 * 3
		// / 2 = 3087360 bytes, against 8232960 ARGB bytes.
		_yuvSize		= _bitmap.getWidth() * _bitmap.getHeight() * 3 / 2;
	}
	
	//---------------------------------------------------------------------------------------------
	// Getter / Setter
	//---------------------------------------------------------------------------------------------
	public int getWidth() {
		// _bitmap is created by the first capture, so these getters need capture to have run, and
		// they report the cropped size.
		return _bitmap.getWidth();
	}

	public int getHeight() {
		return _bitmap.getHeight();
	}
	
	
	
	
}
