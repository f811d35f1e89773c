/*
 * Draws one video stream as a textured rectangle inside a layout slot, on top of the YUV plane
 * handling inherited from GlYuvRectangle. A caller sets the slot's vertex coordinates and calls
 * updateSize with each frame so the textures match the frame size. It then calls fitFrame, which
 * rewrites the vertex buffer (and for fill-screen sometimes the texture coordinates) according to
 * the scale method. The vertex array holds four corners of three floats each, ordered left top,
 * left bottom, right bottom, right top, so x values sit at 0, 3, 6, 9 and y values at 1, 4, 7, 10.
 * After drawing, onFrameReady hands the Y buffer back to where it came from.
 */
package com.belmevia.sdk.lib.gl.render;

import android.view.Surface;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.SCVideoCallLayoutFactory;
import com.belmevia.sdk.pub.video.ScaleMethod;
import com.belmevia.sdk.pub.video.VideoDecodingBufferDepot;
import com.belmevia.sdk.pub.video.YuvTextureData;

import java.nio.FloatBuffer;

public class GlVideoCanvas extends GlYuvRectangle {

	/**
	 * Slot corners in the same layout as getVertices; null until set, and then replaced by
	 * SCVideoCallLayoutFactory.INVISIBLE on the first read.
	 */
	private float[] vertexCoords = null;
	/**
	 * Becomes true on the first updateSize call; until then updateSize never takes its early
	 * return.
	 */
	private boolean sizeKnown = false;
	private float[] textureCoords = null;
	private short[] drawIndices = null;
	/**
	 * When true, computeFrame compares the camera's front-facing flag with frontFacing on each
	 * frame and records any change.
	 */
	private boolean trackCamera = false;
	private boolean frontFacing;
	// inset in pixels between the slot border and the video
	private final int margin = 8;
	/**
	 * Chooses the fit applied by fitFrame; changing it through setScaleMethod also rescales the
	 * texture coordinates.
	 */
	private ScaleMethod scaleMethod = ScaleMethod.getDefault();
	
	public GlVideoCanvas() {
		super();
	}
	
	public void setVertexCoords(float[] vertexCoords) {
		this.vertexCoords = vertexCoords;
	}
	
	@Override
	protected void computeFrame() {
		// The base step runs first, so the program is in use and the planes are uploaded before
		// the camera check.
		super.computeFrame();
		if(trackCamera) {
			final boolean cam_front = CameraManager.getInstance().getOrientation().isFrontFacing;
			final SCRotation rot = SCRotation.create(CameraManager.getInstance().getCamToDeviceRotation());
			if(frontFacing != cam_front){
				Ln.d("fc_tmp", "GlVideoCanvas.onPrepareDraw() - cam front-facing changed: %b -> %b (%s -> %s)", frontFacing, cam_front, getRotation(), rot);
				getTextureCoords();
				frontFacing = cam_front;
			}
		}
	}
	
	@Override
	protected float[] getVertices() {
		if(vertexCoords == null)
			vertexCoords = SCVideoCallLayoutFactory.INVISIBLE;
		return vertexCoords;
	}

	/**
	 * The base constructor calls this through initBuffers before this class's field initializers
	 * run. The null initializer of textureCoords then clears what was built there, so the array is
	 * rebuilt lazily on the next call.
	 */
	@Override
	protected float[] getTextureCoords() {
		Ln.d("fc_tmp", "GlPreviewCanvas.getTextureCoordData()");
		if(textureCoords == null){
			// default texture rotation
			final float wstart = 0.005f;
			final float hstart = 0.005f;
			final float wend = -wstart + 1;
			final float hend = -hstart + 1;
			textureCoords = new float[]{
					/* V0, V1, V2, V3 */
					wstart, hstart, wstart, hend, wend, hend, wend, hstart,
			};			
		}
		return textureCoords;
	}
	
	public void setTrackCamera(boolean trackCamera) {
		this.trackCamera = trackCamera;
	}

	@Override
	protected short[] getIndices() {
		// Two triangles, V0-V1-V2 and V0-V2-V3, cover the quad; applyFrame draws exactly these six
		// indices.
		if(drawIndices == null){
			drawIndices = new short[]{
				0, 1, 2, 0, 2, 3
			};
		}
		return drawIndices;
	}

	public void setScaleMethod(ScaleMethod scaleMethod) {
		// Rescaling only happens on a real change, so repeated calls with the same method cost
		// nothing.
		if(scaleMethod != this.scaleMethod){
			this.scaleMethod = scaleMethod;
			this.scaleTextureCoords();
		}
	}
	
	/**
	 * slotWidth and slotHeight come from getWidthPixels and getHeightPixels on the given view
	 * size. For a frame rotated by 90 or 270 degrees, width and height swap roles. A 640x480 frame
	 * then has ratio 0.75 and fits Original only if the slot is wider than 488 and taller than 648
	 * pixels.
	 */
	public void fitFrame(FrameData frame, int pagerWidth, int viewHeight) {
		// Without frame info the vertex buffer keeps whatever fit it had before.
		if(frame == null || frame.info == null)
			return;
		
		final int slotWidth = getWidthPixels(pagerWidth);
		final int slotHeight = getHeightPixels(viewHeight);
		float frameRatio = (float)frame.info.getWidth() / (float)frame.info.getHeight();
		boolean fitOriginal = false;
		if(frame.orientation == Surface.ROTATION_90 || frame.orientation == Surface.ROTATION_270){
			frameRatio = 1 / frameRatio; 
			fitOriginal = slotWidth - margin > frame.info.getHeight() && slotHeight - margin > frame.info.getWidth();
		}
		else{
			fitOriginal = slotWidth - margin > frame.info.getWidth() && slotHeight - margin > frame.info.getHeight();
		}
		// Original falls back to FillRatio when the frame plus margin would not fit inside the
		// slot; any other method not listed also uses FillRatio.
		switch(scaleMethod){
		case Original: if(fitOriginal)
							fitOriginalRatio(frame, frameRatio, slotWidth, slotHeight);
						else
							applyFillRatio(frameRatio, slotWidth, slotHeight);
						break;
		case FillRatio: applyFillRatio(frameRatio, slotWidth, slotHeight); break;
		case FillScreen: fillScreen(frame, frameRatio, slotWidth, slotHeight); break;
		default: applyFillRatio(frameRatio, slotWidth, slotHeight); break;
		}
	}
	
	/**
	 * Moves each edge inward so the quad covers the frame's own pixel size relative to the slot.
	 * With a frame 320 wide in a 640-pixel slot, widthRatio is 0.5, and with getWidth() returning
	 * 2 the left and right edges each move in by 0.5. Unlike the other fits, this one does not
	 * call applyInsetMargin.
	 */
	private void fitOriginalRatio(FrameData frame, float frameRatio, int slotWidth, int slotHeight) {
		int frameWidth = frame.info.getWidth();
		int frameHeight = frame.info.getHeight();
		if(frame.orientation == Surface.ROTATION_90 || frame.orientation == Surface.ROTATION_270){
			frameWidth = frame.info.getHeight();
			frameHeight = frame.info.getWidth();
		}
		final float widthRatio = (float)frameWidth / (float)slotWidth;  
		final float heightRatio = (float)frameHeight / (float)slotHeight;
		float y = 0;
		float x = 0;
		final float maxY = getHeight();
		final float maxX = getWidth();
		y = (maxY - heightRatio * maxY) / 2f;
		x = (maxX - widthRatio * maxX) / 2f;
		// Writing starts at index 0 so each value replaces the one at the same position in the
		// buffer.
		getVertexBuffer().position(0);
		for(int i=0; i<getVertices().length; i++){
			float v = getVertices()[i];
			switch(i){
			// top
			case 1: 
			case 10: v -= y; break;
			// bottom
			case 4: 
			case 7: v += y; break;
			// left
			case 0: 
			case 3: v += x; break;
			// right
			case 6: 
			case 9: v -= x; break;			
			default: break;
			}
			getVertexBuffer().put(v);
		}
		
		getVertexBuffer().position(0);
	}
	
	/**
	 * Covers the whole slot with the frame and crops whatever overflows. When
	 * getWidthPixels(slotWidth) comes out more than one pixel below slotWidth, the vertices stay
	 * as laid out and the crop is done on the texture coordinates instead. Otherwise the quad
	 * itself is stretched past the slot.
	 */
	private void fillScreen(FrameData frame, float frameRatio, int slotWidth, int slotHeight){
		final float slotRatio = (float)slotWidth / (float)slotHeight;
		final float ratio = frameRatio / slotRatio;
		
		getVertexBuffer().position(0);
		
		final int pagerWidth = getWidthPixels(slotWidth);
		if(pagerWidth < slotWidth - 1){
			getVertexBuffer().put(getVertices());
			int frameWidth = frame.info.getWidth();
			int frameHeight = frame.info.getHeight();
			if(frame.orientation == Surface.ROTATION_90 || frame.orientation == Surface.ROTATION_270){
				frameWidth = frame.info.getHeight();
				frameHeight = frame.info.getWidth();
			}
			rotateTextureCoords(frameWidth, frameHeight, slotWidth, slotHeight);
		}
		else{
			for(int i=0; i<getVertices().length; i++){
				float v = getVertices()[i];
				// A ratio above 1 means the frame is relatively wider than the slot, so the x
				// values (every third, from 0) are multiplied, by about 1.78 for 16:9 in a square
				// slot. Otherwise the y values at 1, 4, 7, 10 are divided by the ratio, which
				// enlarges them because the ratio is at most 1.
				if(ratio > 1){
					if(i % 3 == 0)
						v = (v * ratio);
				}
				else{
					if((i+2) % 3 == 0)
						v = (v / ratio);
				}
				getVertexBuffer().put(v);
			}			
		}
		
		getVertexBuffer().position(0);
		// The margin is taken off the stretched or unchanged quad, whichever branch ran.
		applyInsetMargin(slotWidth, slotHeight);
	}
	
	/**
	 * Crops the texture so its aspect matches the slot. scaleTextureCoords first rebuilds
	 * scaledCoords from coords, so repeated calls don't stack their offsets. With ratio 2, deltaH
	 * is (1 - 0.5) / 2 = 0.25, times the texture's width scale, added to the left corners and
	 * subtracted from the right ones. rot tells which corner each buffer pair holds after
	 * rotation, and at 90 or 270 degrees the crop moves to the other axis.
	 */
	protected void rotateTextureCoords(int frameWidth, int frameHeight, int pagerWidth, int pagerHeight){
		// Without texture state there is nothing to crop.
		if (getTextures() == null)
			return;
		float textureRatio = 1f;
		textureRatio = (float)frameWidth / (float)frameHeight;
		final float ratio = textureRatio / ((float)pagerWidth / (float)pagerHeight);
		int[] rot = getRotationIndices();
		scaleTextureCoords();
		if (ratio > 1) {
			final float deltaH = (1f - 1 / ratio) / 2f;
			float delta = 0;
			if (getRotation() == SCRotation.Rotation_0 || getRotation() == SCRotation.Rotation_180)
				delta = deltaH * getTextures().getWidthScale();
			else
				delta = deltaH * getTextures().getHeightScale();
			final FloatBuffer texBuf = getTextures().scaledCoords;
			for (int i = 0; i < rot.length; i++) {
				final int iX = i * 2;
				final int iY = iX + 1;
				switch(getRotation()){
				case Rotation_0:
				case Rotation_180:
					switch (rot[i]) {
					case 0: texBuf.put(iX, texBuf.get(iX) + delta);break;
					case 1: texBuf.put(iX, texBuf.get(iX) + delta);break;
					case 2: texBuf.put(iX, texBuf.get(iX) - delta);break;
					case 3: texBuf.put(iX, texBuf.get(iX) - delta);break;
					}
					break;
				case Rotation_90: 
				case Rotation_270: 
					switch (rot[i]) {
					case 0: texBuf.put(iY, texBuf.get(iY) + delta);break;
					case 1: texBuf.put(iY, texBuf.get(iY) - delta);break;
					case 2: texBuf.put(iY, texBuf.get(iY) - delta);break;
					case 3: texBuf.put(iY, texBuf.get(iY) + delta);break;
					}					
					break;
				}
			}
			texBuf.rewind();
		} 
		else {
			// Here the ratio is at most 1, so the frame is relatively taller and each side loses
			// (1 - ratio) / 2 on the other axis, e.g. 0.25 for a ratio of 0.5.
			final float deltaW = (1f - ratio) / 2f;
			float delta = 0;
			if (getRotation() == SCRotation.Rotation_0 || getRotation() == SCRotation.Rotation_180)
				delta = deltaW * getTextures().getHeightScale();
			else
				delta = deltaW * getTextures().getWidthScale();
			
			final FloatBuffer texBuf = getTextures().scaledCoords;
			for (int i = 0; i < rot.length; i++) {
				final int iX = i * 2;
				final int iY = iX + 1;
				switch(getRotation()){
				case Rotation_0:
				case Rotation_180:
					switch (rot[i]) {
					case 0: texBuf.put(iY, texBuf.get(iY) + delta);break;
					case 1: texBuf.put(iY, texBuf.get(iY) - delta);break;
					case 2: texBuf.put(iY, texBuf.get(iY) - delta);break;
					case 3: texBuf.put(iY, texBuf.get(iY) + delta);break;
					}
					break;
				case Rotation_90: 
				case Rotation_270: 
					switch (rot[i]) {
					case 0: texBuf.put(iX, texBuf.get(iX) + delta);break;
					case 1: texBuf.put(iX, texBuf.get(iX) + delta);break;
					case 2: texBuf.put(iX, texBuf.get(iX) - delta);break;
					case 3: texBuf.put(iX, texBuf.get(iX) - delta);break;
					}					
					break;
				}
				
			}
			texBuf.rewind();
		}
	}
	
	/**
	 * Letterboxes the frame inside the slot, keeping its aspect. For a 16:9 frame in a 400x400
	 * slot the ratio is about 1.78, and with getHeight() of 2 the top and bottom each move in by
	 * (2 - 2 / 1.78) / 2, about 0.44. A relatively taller frame moves the left and right edges in
	 * instead.
	 */
	private void applyFillRatio(float frameRatio, int slotWidth, int slotHeight) {
		final float slotRatio = (float)slotWidth / (float)slotHeight;
		final float ratio = frameRatio / slotRatio;
		
		float x = 0;
		float y = 0;
		float maxY = getHeight();
		float maxX = getWidth();
		if(ratio > 1)
			y = (maxY - maxY / ratio) / 2f;
		else 
			x = (maxX - maxX * ratio) / 2f;
		
		getVertexBuffer().position(0);
		for(int i=0; i<getVertices().length; i++){
			float v = getVertices()[i];
			if(ratio > 1){
				if(i == 1 || i == 10)
					v -= y;
				else if(i == 4 || i == 7)
					v += y;
			}
			else{
				if(i == 0 || i == 3)
					v += x; 
				else if(i == 6 || i == 9)
					v -= x;
			}
			getVertexBuffer().put(v);
		}			
		getVertexBuffer().position(0);
		applyInsetMargin(slotWidth, slotHeight);
	}
	
	/**
	 * Pulls every edge in by margin pixels scaled by the slot size: dx is 8 / slotWidth, so 0.02
	 * for a 400-pixel slot. It reads the values already in the vertex buffer, not getVertices, so
	 * it must run after a fit step has written the buffer, and it adds to that result.
	 */
	private void applyInsetMargin(int slotWidth, int slotHeight){
		final float fx = (1f / (float)slotWidth);
		final float fy = (1f / (float)slotHeight); 
		final float dx = margin * fx;
		final float dy = margin * fy;
		
		getVertexBuffer().position(0);
		for(int i=0; i<getVertices().length; i++){
			// The absolute get reads the current value, and the relative put writes it back at the
			// same index because the position advances in step with i.
			float v = getVertexBuffer().get(i);
			switch(i){
			// top
			case 1: 
			case 10: v -= dy; break;
			// bottom
			case 4: 
			case 7: v += dy; break;
			// left
			case 0: 
			case 3: v += dx; break;
			// right
			case 6: 
			case 9: v -= dx; break;			
			default: break;
			}
			getVertexBuffer().put(v);
		}
		
		getVertexBuffer().position(0);
	}

	@Override
	protected void onFrameReady() {
		// Returns the drawn frame's Y buffer to its source: the shared VideoDecodingBufferDepot
		// when the frame has no native context, otherwise that context. Only the y plane is handed
		// back here.
		final YuvTextureData yuv = getYuvData();
		if (yuv != null && yuv.y != null) {
			if (yuv.nativeContext == null) {
				VideoDecodingBufferDepot.instance().deposit(yuv.y);
			} else {
				yuv.nativeContext.releaseByteBuffer(yuv.y);
			}
		}
	}
	
	/**
	 * Returns true without touching GL when the size is already known, the texture dimensions
	 * equal the frame's, and the last frame was drawn. Otherwise it copies the frame size into the
	 * texture state and reallocates all three plane textures, which also rescales the coordinates.
	 * It returns false only when frame.info is null. frame itself must not be null, and the
	 * finally block marks the size known whatever the outcome.
	 */
	public boolean updateSize(FrameData frame) {
		try {
			if (sizeKnown && frame.info != null && getTextures().width == frame.info.getWidth()
					&& getTextures().height == frame.info.getHeight()
					&& isDrawn())
				return true;
			if (frame.info != null) {
				Ln.d("fc_video", "GlVideoCanvas.update() - %s -- %dx%d / %dx%d - %b", this, getTextures().width, getTextures().height, frame.info.getWidth(), frame.info.getHeight(), isDrawn());
				getTextures().width = frame.info.getWidth();
				getTextures().height = frame.info.getHeight();
				Ln.d("fc_video", "Texture: %dx%d", frame.info.getWidth(),
						frame.info.getHeight());
				allocateTextures();
				return true;
			} else {
				Ln.d("fc_video", "* * * FrameInfo is null!");
			}
		} 
		finally {
			sizeKnown = true;
		}
		return false;
	}

}
