/*
 * Draws one YUV frame as a textured quad with OpenGL ES 2.0. setup builds the shader program and
 * must run on the GL thread before any draw. drawFrame binds the program, runs queued tasks and
 * points the position and texture-coordinate attributes at the caller's buffers. It then uploads
 * the Y, U and V planes into three luminance textures and draws a four-vertex strip. The fragment
 * shader combines the three samples into RGB.
 */
package com.belmevia.sdk.lib.render.frame;

import android.opengl.GLES20;

import com.belmevia.sdk.lib.contact2.BufferUtil;
import com.belmevia.sdk.lib.gl.render.YuvTexture;
import com.belmevia.sdk.lib.gl.render.YuvTextureHandle;
import com.belmevia.sdk.lib.gl.GlUtil;
import com.belmevia.sdk.lib.render.gl.YuvProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrameDrawer {
	
	/**
	 * Task lists keyed by any object; runPending uses the list for the key passed to drawFrame and
	 * falls back to pendingTasks when the key is null or has no entry.
	 */
	private final Map<Object, LinkedList<Runnable>> taskQueues = new ConcurrentHashMap<Object, LinkedList<Runnable>>();
	private boolean ready;
	private ShortBuffer indexBuffer;
	private YuvProgram program;
	
	private int textureTarget = GLES20.GL_TEXTURE_2D;
	public static float VERTEX_COORDS[] = new float[] {
			-1,1,0,		//top left
			-1,-1,0,	//bottom left
			1,-1,0,		//bottom right
			1,1,0		//top right
	};
	private short[] indices = new short[] {0, 1, 2, 0, 2, 3};
	private final String vertexSource;
	private final String fragmentSource;
	
	
	

	private final LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();


	public FrameDrawer(final String vertexSource, final String fragmentSource){
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}
	
	/**
	 * The vertex shader passes position and texture coordinate straight through. The fragment
	 * shader samples U and V at half the texture coordinate, subtracts 0.0625 from luma and scales
	 * it by 1.1643, and subtracts 0.5 from each chroma value before mixing them linearly into r, g
	 * and b.
	 */
	public FrameDrawer(){
		this("attribute vec4 a_position;   \n" +
                "attribute vec2 a_texCoord;   \n" +
                "varying vec2 v_texCoord;     \n" +
                "varying vec2 v_texCoordUV;     \n" +
				"void main()                  \n" +
				"{                            \n" +
				"   gl_Position = a_position; \n" +
				"   v_texCoord = a_texCoord;  \n" +
				"   v_texCoordUV = vec2(a_position.x/2.0, a_position.y/2.0);\n" +
			 "}                         ",		
			"uniform sampler2D videoTex_y;\n" +
			"uniform sampler2D videoTex_u;\n" +
			"uniform sampler2D videoTex_v;\n" +
			 "mediump int imageWidth;\n" +
			 "mediump int imageHeight;\n" +
			 "varying mediump vec2 v_texCoord;\n" +
			 "varying mediump vec2 v_texCoordUV; \n" +
			 "void main()\n" +
			 "{            \n" +
			 "    mediump vec2 uvCoord = v_texCoord/2.0;\n" +
			 "    mediump float  y = texture2D(videoTex_y, v_texCoord).x;\n" +
			 "    mediump float  u = texture2D(videoTex_u, uvCoord).x;\n" + 
			 "    mediump float  v = texture2D(videoTex_v, uvCoord).x;\n" +
			 "    y = 1.1643 * (y - 0.0625);\n" +
			 "    u = u - 0.5;\n" +
			 "    v = v - 0.5;\n" +
			 "    mediump float r = y + 1.5958 * v;\n" +
			 "    mediump float g = y - 0.39173 * u - 0.81290 * v;\n" +
			 "    mediump float b = y + 2.017 * u;\n" +
			 "    gl_FragColor = vec4(r, g, b, 1.0);\n" +
			 "}");
		
		
		
		
	}
	public void setup() {
		createResources();
		ready = true;
		onSetup();
	}
	
	public void createResources() {
		program = new YuvProgram(vertexSource, fragmentSource);

		indexBuffer = ByteBuffer.allocateDirect(indices.length*2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		indexBuffer.put(indices).position(0);

        ready = true;


	}

    public void onSetup() {

    }
    public void draw(YuvTexture textures, FloatBuffer vertexBuffer, FloatBuffer texCoords){
    	drawFrame(textures, vertexBuffer, texCoords, null);
    }
	
	public void drawFrame(YuvTexture textures, FloatBuffer vertexBuffer, FloatBuffer texCoords, final Object queue){

        // The program is bound before pending tasks run, so they act on it. program is only
        // created in setup, so calling this earlier throws NullPointerException.
        program.useProgram();
		runPending(queue);

		// Nothing is drawn until setup has set ready. Positions are read as packed x,y float pairs
		// with a stride of 2 × 4 = 8 bytes, so vertexBuffer needs eight floats for the four
		// vertices. A negative handle means the shader lacks that attribute, and its pointer is
		// skipped.
		if (ready) {
			// Set the vertex coordinates.
			if (program.getPositionHandle() >= 0) GLES20.glVertexAttribPointer(program.getPositionHandle(), 2, GLES20.GL_FLOAT, false, 2*4, vertexBuffer);
			GlUtil.checkGlError("glUseProgram");

			// Set the texture coordinates.
			texCoords.position(0);
			// A client-side buffer is read from its current position, which is why texCoords is
			// rewound just above.
			if (program.getTexCoordHandle() >= 0) GLES20.glVertexAttribPointer(program.getTexCoordHandle(), 2, GLES20.GL_FLOAT, false, 2*4, texCoords);
			GlUtil.checkGlError("glVertexAttribPointer");

			// Enable vertex buffer.
			program.enableAttribs();
			GlUtil.checkGlError("enableVertexAttribArrays");

			bindTextures(textures);

            onDraw();

			// Draw the frame.
			GLES20.glDrawArrays(   				
	                GLES20.GL_TRIANGLE_STRIP, 	
	                		0,                  // Start at the first vertex.
	                		4                   // Number of vertices.
	        );
			
			GlUtil.checkGlError("glDrawElements");
			
			// Disable the vertex attributes
			program.disableAttribs();
		}
	}

	
	/**
	 * Returns without binding when the textures, their handles or data, the program or its uniform
	 * locations are missing. Y is uploaded at full size and U and V at half width and height; for
	 * example, a 640x480 frame gives a 640x480 Y plane and 320x240 U and V planes. Sampler values
	 * 0, 1 and 2 line up with the planes only when sourceHandles are units TEXTURE0 to TEXTURE2,
	 * as VideoRenderer sets them.
	 */
	private void bindTextures(YuvTexture textures) {
        if(textures == null || textures.textureHandles == null || textures.data == null || program == null || program.getUniforms() == null)
            return;

		int w = textures.width, h = textures.height;

		YuvTextureHandle handles = program.getUniforms();

		GLES20.glActiveTexture(textures.sourceHandles.yHandle);
		GlUtil.checkGlError("glActiveTexture");
		uploadPlane(textures.textureHandles.yHandle, w, h, textures.data.y);
		GLES20.glUniform1i(handles.yHandle, 0);
		GlUtil.checkGlError("glUniform1i");

		textures.data.u.rewind();
		GLES20.glActiveTexture(textures.sourceHandles.uHandle);
		GlUtil.checkGlError("glActiveTexture");
		uploadPlane(textures.textureHandles.uHandle, w / 2, h / 2, textures.data.u);
		GLES20.glUniform1i(handles.uHandle, 1);
		GlUtil.checkGlError("glUniform1i");

		textures.data.v.rewind();
		GLES20.glActiveTexture(textures.sourceHandles.vHandle);
		GlUtil.checkGlError("checkGlError");
		uploadPlane(textures.textureHandles.vHandle, w / 2, h / 2, textures.data.v);
		GLES20.glUniform1i(handles.vHandle, 2);
		GlUtil.checkGlError("glUniform1i");
	}

	/**
	 * glTexSubImage2D only replaces texels, so the texture must already have storage of at least
	 * width x height, one byte per texel. VideoRenderer.genTexture allocates that storage with
	 * glTexImage2D.
	 */
	synchronized private void uploadPlane(int textureHandle, int width, int height, ByteBuffer data) {
		// Bind the texture.
		GLES20.glBindTexture(	GLES20.GL_TEXTURE_2D, 
							  	textureHandle
		);
		GlUtil.checkGlError("glBindTexture");
		
		// Upload the image data to the texture.
		GLES20.glTexSubImage2D(	GLES20.GL_TEXTURE_2D, 
								0, 
								0, 
								0, 
								width, 
								height, 
								GLES20.GL_LUMINANCE, 
								GLES20.GL_UNSIGNED_BYTE, 
								BufferUtil.prepareBuffer(data)
		);
	}
	
	protected void onDraw() {
		
	}
	
	/**
	 * Empties the chosen list on the calling thread, running tasks in insertion order; a task
	 * queued by a running task also runs before this returns.
	 */
	protected void runPending(final Object queue){
		LinkedList<Runnable> tasks = pendingTasks;
		if(queue != null ){
			LinkedList<Runnable> deviceQueue = taskQueues.get(queue);
			if(deviceQueue != null)
				tasks = deviceQueue;
		}

		while (!tasks.isEmpty()) {
			tasks.removeFirst().run();
		}

	}

}
