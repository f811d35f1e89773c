/*
 * Reads the vertex and fragment shader sources from raw resources, links them through ShaderUtils,
 * and keeps the resulting program id. The constructor and use() issue GL calls, so they need a
 * current GL context on the calling thread.
 */
package com.belmevia.sdk.lib.video.slot.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.sdk.lib.contact2.FileUtil2;
import com.belmevia.sdk.lib.opengl.ShaderUtils;

public class ShaderProgram {

    private final int programId;

    public ShaderProgram(Context context, int vertexShaderRawId, int fragmentShaderRawId) {
        programId = ShaderUtils.linkProgram(FileUtil2.readRawResource(context, vertexShaderRawId), FileUtil2.readRawResource(context, fragmentShaderRawId));
    }

    public int getProgramId() {
        return programId;
    }

    public void use() {
        // Must be called before a draw call or before setting uniforms for this program.
        GLES20.glUseProgram(programId);
    }
}
