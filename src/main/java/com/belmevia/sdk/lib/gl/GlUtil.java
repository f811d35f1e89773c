/*
 * Compiles GLSL shader sources and links them into a GL ES 2.0 program. createProgram uses
 * loadShader for both shader stages. Each GL call is followed by checkGlError, which turns any
 * pending GL error into a RuntimeException. Compile and link failures are instead reported by
 * returning 0. The calls need a current GL context on the calling thread.
 */
package com.belmevia.sdk.lib.gl;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;

public class GlUtil {
	/**
	 * Shared 4x4 identity matrix, filled once at class load; it is a plain array, so a write by
	 * any caller changes it for all callers.
	 */
	public static final float[] IDENTITY_MATRIX;
    static {
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }
    
    /**
     * Returns 0 when either shader fails to load or linking fails, so callers must test for 0
     * before using the handle.
     */
    public static int createProgram(final String vertexSource, final String fragmentSource) {
        int[] link_status = new int[1];
        int program = 0;
        
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
        	Log.d("Load Program", "Vertex Shader Failed");
			return program;
        } else {
    		int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
    		if (fragmentShader == 0) {
    			Log.d("Load Program", "Fragment Shader Failed");
    			return program;
    		}
    		
    		program = GLES20.glCreateProgram();
    		checkGlError("glCreateProgram");

			Ln.d("c2app", "OpenGlUtils.loadProgram() - program id: %d", program);

			GLES20.glAttachShader(program, vertexShader);
			checkGlError("glAttachShader");
			GLES20.glAttachShader(program, fragmentShader);
			checkGlError("glAttachShader");
			GLES20.glLinkProgram(program);
			checkGlError("glLinkProgram");
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link_status, 0);
			checkGlError("glGetProgramiv");
			// GL_LINK_STATUS is GL_TRUE (1) after a successful link and GL_FALSE (0) otherwise.
			if (link_status[0] <= 0) {
                Log.d("Load Program", "Linking Failed");
                return 0;
			}		
			// Deleting after a successful link only flags the shaders; they are freed once the
			// program itself is deleted.
			GLES20.glDeleteShader(vertexShader);
			checkGlError("glDeleteShader");
			GLES20.glDeleteShader(fragmentShader);
			checkGlError("glDeleteShader");
			return program;
        }
    }
    
	public static int loadShader(final String shaderCode, int type) {
        int shader = 0;
        int[] compiled = new int[1];
        
        shader = GLES20.glCreateShader(type);
		checkGlError("glCreateShader");
		
        if (shader == 0) {
			Ln.e("c2app", "* * * Error: OpenGlUtils.loadShader() - creating shader failed!");
			return 0;
		}

        GLES20.glShaderSource(shader, shaderCode);
        checkGlError("glShaderSource");

        
        GLES20.glCompileShader(shader);
        checkGlError("glCompileShader");

        
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        checkGlError("glGetShaderiv");
        
        if (compiled[0] == 0) {
			Ln.e("c2app", "* * * Error: OpenGlUtils.loadShader() - Load Shader failed: %s", GLES20.glGetShaderInfoLog(shader));
			return 0;
		}
        
        
    	
        return shader;
    }
    
    /**
     * Reads one error flag: for example, GL_INVALID_OPERATION is logged as hex 502 and thrown with
     * its decimal value 1282 after the op name.
     */
    public static void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Ln.e("c2app", "* * * glError: %s", Integer.toHexString(error));
			String msg = String.format("%s: glError: %s (%d)", op, GLU.gluErrorString(error), Integer.valueOf(error));
			throw new RuntimeException(msg);
		}
	}
}
