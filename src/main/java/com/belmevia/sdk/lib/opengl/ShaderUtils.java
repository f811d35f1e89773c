/*
 * Compiles GLSL shaders and links a vertex and a fragment shader into a program, returning 0 on
 * failure. linkProgram calls compileShader for each stage, attaches both to a new program, links
 * it and checks the link status. On compile or link failure the GL info log is written to the
 * error log and the objects created so far are deleted.
 */
package com.belmevia.sdk.lib.opengl;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderUtils {
    /**
     * Returns the shader handle, or 0 if the shader object couldn't be created or compilation
     * failed; a failed shader is deleted so the caller never gets a half-built handle.
     */
    public static int compileShader(int shaderType, String shaderSrc) 
    { 
       int shader;    
       int[] compiled = new int[1]; 
 
       // Create the shader object 
       shader = GLES20.glCreateShader(shaderType); 
 
       if(shader == 0) { 
          return 0; 
       } 
 
       // Load the shader source 
       GLES20.glShaderSource(shader, shaderSrc); 
 
       // Compile the shader 
      GLES20.glCompileShader(shader); 
 
      // Check the compile status 
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0); 
 
      // compiled[0] is 0 when compilation failed; the info log is read before glDeleteShader
      // because the shader object is gone afterwards.
      if(compiled[0] == 0) { 
         Log.e("ESShader", GLES20.glGetShaderInfoLog(shader)); 
         GLES20.glDeleteShader(shader); 
         shader = 0; 
      } 
 
      return (shader);      
    }
    
    public static int linkProgram(String vstring, String fstring) { 
       int vertexShader;
       int fragmentShader;
       int programObject;
       int[] linked = new int[1]; 
 
       // Load the vertex/fragment shaders 
       vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vstring);
       if (vertexShader == 0) { 
          return 0; 
       }

       fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fstring);      
       // The already compiled vertex shader is deleted here since the caller only receives 0.
       if(fragmentShader == 0) { 
          GLES20.glDeleteShader(vertexShader); 
          return 0; 
       } 
 
       // Create the program object 
       programObject = GLES20.glCreateProgram(); 
 
       if(programObject == 0) { 
          return 0; 
       } 
 
       GLES20.glAttachShader(programObject, vertexShader); 
       GLES20.glAttachShader(programObject, fragmentShader); 
 
       // Link the program 
       GLES20.glLinkProgram(programObject); 
 
       // Check the link status 
       GLES20.glGetProgramiv(programObject, GLES20.GL_LINK_STATUS, linked, 0); 
 
       // On link failure the program and both shaders are deleted after logging.
       if(linked[0] == 0) 
       { 
          Log.e("ESShader", "Error linking program:"); 
          Log.e("ESShader", GLES20.glGetProgramInfoLog(programObject));          
          GLES20.glDeleteProgram(programObject); 
          GLES20.glDeleteShader(vertexShader); 
          GLES20.glDeleteShader(fragmentShader); 
          return 0; 
       } 
 
       // Free up no longer needed shader resources 
       GLES20.glDeleteShader(vertexShader); 
       GLES20.glDeleteShader(fragmentShader); 
 
       return programObject; 
    } 

}
