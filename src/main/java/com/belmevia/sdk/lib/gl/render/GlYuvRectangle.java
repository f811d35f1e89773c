/*
 * Base for a quad that draws a YUV image through a shader program using three luminance textures,
 * one per plane, on texture units 0 to 2. Each plane texture is allocated at power-of-two
 * dimensions and the frame is written into its top-left corner. scaleTextureCoords therefore
 * shrinks coords into scaledCoords so they cover only the filled part. Rotation permutes which
 * corner's coordinate goes to which vertex. Per frame, computeFrame activates the program and
 * uploads the planes, then applyFrame points the attributes at the vertex and scaled texture
 * buffers and draws.
 */
package com.belmevia.sdk.lib.gl.render;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.BufferUtil;
import com.belmevia.sdk.lib.contact2.MathUtils;
import com.belmevia.sdk.lib.contact2.MemoryUtils;
import com.belmevia.sdk.lib.video.slot.gl.YuvProgram;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.video.YuvTextureData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public abstract class GlYuvRectangle extends AnimatedShape {
	
	
	/**
	 * Corner orders for each rotation: entry k names the original corner whose texture coordinate
	 * vertex k takes, so with rotate90Indices vertex 0 takes V1's. The arrays are shared statics
	 * and callers must not change them.
	 */
	protected static final int[] identityIndices = new int[]{0, 1, 2, 3};
	protected static final int[] rotate90Indices = new int[]{1, 2, 3, 0};
	protected static final int[] rotate180Indices = new int[]{2, 3, 0, 1};
	protected static final int[] rotate270Indices = new int[]{3, 0, 1, 2};	
	

	private YuvProgram program;
	private YuvTextureData yuvData = null;
	/**
	 * Holds plane sizes, the unrotated-then-rotated coords, the drawable scaledCoords, and the
	 * units GL_TEXTURE0 to GL_TEXTURE2 used as source handles.
	 */
	private final YuvTexture textures = new YuvTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2);	
	private SCRotation rotation = SCRotation.Rotation_0;
	private boolean yuvEnabled = true;
	private boolean drawn = true;

	public GlYuvRectangle() {
		super();
		initBuffers();
	}
	
	/**
	 * Both buffers are direct and in native byte order with four bytes per float, as
	 * glVertexAttribPointer requires; only coords is filled here. Because this runs from the
	 * constructor, getTextureCoords implementations cannot rely on subclass fields.
	 */
	protected void initBuffers(){
		textures.coords = ByteBuffer.allocateDirect(getTextureCoords().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textures.scaledCoords = ByteBuffer.allocateDirect(getTextureCoords().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textures.coords.put(getTextureCoords()).position(0);
	}
	

	protected abstract float[] getTextureCoords();
	public void setProgram(YuvProgram program) {
		this.program = program;
	}
	
	protected YuvTexture getTextures() {
		return textures;
	}	
	public YuvTextureData getYuvData() {
		return !yuvEnabled ? null : yuvData;
	}
	
	
	/**
	 * Skipped when the rotation is unchanged unless force is set. The new rotation is stored only
	 * when coords exist, and then coords and scaledCoords are both rebuilt for it.
	 */
	public void setRotation(SCRotation rotation, boolean force) {
		if(force || rotation != this.rotation){
			Ln.d("fc_tmp", "GlYuvRectangle.rotate() - r: %s, force: %b", rotation, force);
			if(textures != null && textures.coords != null){
				this.rotation = rotation;
				updateTextureIndices(indicesFor(rotation));
			}
			else
				Ln.w("fc_tmp", "* * * Warning: GlYuvRectangle.rotate() - invalid texture: %s", textures);
		}
	}
	
	public void setRotation(SCRotation rotation) {
		setRotation(rotation, false);
	}
	
	public SCRotation getRotation() {
		return rotation;
	}	
	
	protected int[] getRotationIndices(){
		return indicesFor(rotation);
	}
	
	protected int[] indicesFor(SCRotation rotation){
		// A null or unlisted rotation falls back to the identity order.
		if(rotation == null){
			return identityIndices;
		}
		else{
			switch(rotation){
			case Rotation_0: return identityIndices;
			case Rotation_270: return rotate270Indices;
			case Rotation_180: return rotate180Indices;
			case Rotation_90: return rotate90Indices;
			default: return identityIndices;
			}
		}
	}

	@Override
	protected void computeFrame() {
		if(program != null)
			program.use();
		bindTextures();
	}
	
	@Override 
	protected void applyFrame(){
		getVertexBuffer().position(0);
		// Stride is 12 bytes for three floats per position; the texture attribute below uses two
		// floats, 8 bytes.
		GLES20.glVertexAttribPointer(program.getPositionLocation(), 3, GLES20.GL_FLOAT, false, 3 * 4, getVertexBuffer());
		textures.scaledCoords.position(0);
		GLES20.glVertexAttribPointer(program.getTexCoordLocation(), 2, GLES20.GL_FLOAT, false, 2 * 4, textures.scaledCoords);
		// Six unsigned short indices from getIndexBuffer draw the quad as two triangles.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, getIndexBuffer());
		markDrawn();
	}

	public void setYuvData(YuvTextureData data) {
		yuvEnabled = false;
		if(data != null){
			yuvData = textures.data;
			if(textures != null){
				textures.data = data;
				yuvEnabled = true;
			}
		}
	}
	
	protected void onFrameReady() {
	}	
	
	/**
	 * Does nothing until textures are allocated, frame data is set and the program has sampler
	 * handles. Y is uploaded at full size, and U and V at half width and height. Each sampler
	 * uniform gets the unit number matching the active texture: 0, 1 and 2.
	 */
	private void bindTextures(){
		if(textures == null || textures.textureHandles == null || textures.data == null || program == null || program.getHandles() == null)
			return;
		
		final int width = textures.width;
		final int height = textures.height;
		final YuvTextureHandle hdls = program.getHandles();
		
		GLES20.glActiveTexture(textures.sourceHandles.yHandle);
		uploadPlane(textures.textureHandles.yHandle, width, height, textures.data.y);
		GLES20.glUniform1i(hdls.yHandle, 0);
		
		textures.data.u.rewind();
		GLES20.glActiveTexture(textures.sourceHandles.uHandle);
		uploadPlane(textures.textureHandles.uHandle, width/2, height/2, textures.data.u);
		GLES20.glUniform1i(hdls.uHandle, 1);
		
		textures.data.v.rewind();
		GLES20.glActiveTexture(textures.sourceHandles.vHandle);
		uploadPlane(textures.textureHandles.vHandle, width/2, height/2, textures.data.v);
		GLES20.glUniform1i(hdls.vHandle, 2);

	}
	
	
	/**
	 * Replaces any previous textures. All three are sized from the full frame width and height,
	 * chroma included, and the coordinates are then rescaled for the new size. Like every GLES20
	 * call here, this needs the GL context to be current.
	 */
	protected void allocateTextures(){
		deleteTextures();
		
		final int width = textures.width;
		final int height = textures.height;
		textures.textureHandles.yHandle = genTexture(textures.sourceHandles.yHandle, width, height);
		textures.textureHandles.uHandle = genTexture(textures.sourceHandles.uHandle, width, height);
		textures.textureHandles.vHandle = genTexture(textures.sourceHandles.vHandle, width, height);		
		scaleTextureCoords();
	}
	
	
	protected void deleteTextures(){
		// Deletion only runs when a Y texture exists (a handle that is not negative); any
		// exception is printed and ignored.
		if(textures.textureHandles.yHandle >= 0){
			Ln.d("fc_video", "Deleting old textures");
			try{
				IntBuffer hdls = textures.textureHandles.toBuffer();
				hdls.rewind();
				GLES20.glDeleteTextures(hdls.capacity(), hdls);
			} 
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}	
	
	
	
	/**
	 * Creates one luminance texture at the next power of two of each side, one byte per texel,
	 * filled from a zeroed direct buffer and using linear filtering. For example, 640x480 becomes
	 * 1024x512, or 524288 bytes. Returns -1 when the byte count would exceed Integer.MAX_VALUE.
	 */
	private int genTexture(int aSlot, int aWidth, int aHeight) {
		
		final long pow2w = MathUtils.nextPowerOfTwo(aWidth);
		final long pow2h = MathUtils.nextPowerOfTwo(aHeight);
		if( (pow2w * pow2h) > Integer.MAX_VALUE ){
		    Log.e("error", "Texture dimension is too large: "+aWidth+"x"+aHeight);
		    return -1;
		}
		
		final int size = (int) (pow2w * pow2h);
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		final int textureHandle = tex[0];
		
		Ln.d("fc_video", "GLYuvRectangle.genTexture() - Dimen: %dx%d", pow2w, pow2h);
		MemoryUtils.hasEnoughMemory(size);		
		Ln.d("fc_video", "GLYuvRectangle.genTexture() - allocating: %d", size);			
		ByteBuffer buf = ByteBuffer.allocateDirect(size);		
		Ln.d("fc_video", "GLYuvRectangle.genTexture() - allocating done.");
		Ln.d("fc_video","GLYuvRectangle.genTexture() - activate...");
		GLES20.glActiveTexture(aSlot);
		Ln.d("fc_video", "GLYuvRectangle.genTexture() - bind..., id: %d, size: %dx%d", textureHandle, pow2w, pow2h);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
		GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, (int)pow2w, (int)pow2h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buf);		
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		Ln.d("fc_video", "GLYuvRectangle.genTexture() - done.");
		return textureHandle;
	}
	
	/**
	 * Refills coords from the unrotated getTextureCoords in the given order, so the source array
	 * never changes and rotations don't compound; the result is then rescaled into scaledCoords.
	 */
	protected void updateTextureIndices(int[] rotationIndices){
		
		textures.coords.position(0);
		for(int index : rotationIndices){
			final int i = index * 2;
			final float x = getTextureCoords()[i];
			final float y = getTextureCoords()[i+1];
			this.textures.coords.put(x);
			this.textures.coords.put(y);
		}
		scaleTextureCoords();
		Ln.d("fc_video", "GlYuvRectangle.updateTextureIndices() - texture: %s", this.textures);
	}	
	
	
	/**
	 * Reads coords and writes scaledCoords, leaving coords as the unscaled reference. A 640-wide
	 * frame in a 1024-wide texture gives scaleWidth 0.625, so a u of 0.995 becomes about 0.622.
	 */
	protected void scaleTextureCoords(){
	    		
		final int width = this.textures.width;
		final int height = this.textures.height;
		final long pow2w = MathUtils.nextPowerOfTwo(width);
		final long pow2h = MathUtils.nextPowerOfTwo(height);
		float scaleWidth = (float) width / (float) pow2w;
		float scaleHeight = (float) height / (float) pow2h;

		FloatBuffer coords = this.textures.coords;
		final float p = 0;
		
		// Scale (and shift) the textures so that they won't include the
		// empty space between the bounds of the data and the next power
		// of two.
		float[] scaled = new float[] { 
				 p + coords.get(0) * scaleWidth,
				 p + coords.get(1) * scaleHeight,
				 p + coords.get(2) * scaleWidth,
				-p + coords.get(3) * scaleHeight,
				-p + coords.get(4) * scaleWidth,
				-p + coords.get(5) * scaleHeight,
				 p + coords.get(6) * scaleWidth,
				-p + coords.get(7) * scaleHeight, 
				};
		
		
	    textures.scaledCoords.rewind();
	    textures.scaledCoords.put(scaled[0]).put(scaled[1]);
	    textures.scaledCoords.put(scaled[2]).put(scaled[3]);
	    textures.scaledCoords.put(scaled[4]).put(scaled[5]);
	    textures.scaledCoords.put(scaled[6]).put(scaled[7]);	    
	    textures.scaledCoords.rewind();    
		
	}


	/**
	 * Writes the plane into the top-left corner of the bound texture with glTexSubImage2D, leaving
	 * the padding up to the power-of-two size untouched. Nothing is uploaded while yuvEnabled is
	 * false, and the method is synchronized on this object.
	 */
	private synchronized void uploadPlane(int aTextureHandle, int aWidth, int aHeight, ByteBuffer aData) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, aTextureHandle);		
		if(yuvEnabled) {
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, aWidth, aHeight, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, BufferUtil.prepareBuffer(aData));
		}
	}
	
	/**
	 * Maps the quad from normalized coordinates, -1 to 1 with y up, to pixels with y down. With
	 * viewW 800, a left x of -1 gives 0 and a right x of 0 gives 400. A top y of 1 gives pixel row
	 * 0.
	 */
	public Rect getRect(final int viewW, final int viewH){
		// Vertex layout:
		//V0, V1, V2, V3  left top, left bottom, right bottom, right top
		final float l = getVertices()[0] + 1;
		final float r = getVertices()[6] + 1;
		final float t = getVertices()[1] * -1 + 1;
		final float b = getVertices()[4] * -1 + 1;
		Ln.d("fc_video", "getRect: %f, %f, %f, %f - %dx%d", l, t, r, b, viewW, viewH);
		return new Rect((int)((float)viewW * l / 2), (int)((float)viewH * t / 2), (int)((float)viewW * r / 2), (int)((float)viewH * b / 2));
	}

	public boolean isDrawn() {
		return drawn;
	}

	protected void markDrawn() {
		this.drawn = true;
	}


}
