/*
 * Draws a textured rectangle as two triangles over four corners, using the SimpleProgram set by
 * setProgram and a texture built from the resource id given to the constructor. updateLayout
 * replaces the corner positions and insets them. updateTexture rebuilds the texture when the
 * requested size changes and scales the texture coordinates by size over the next power of two.
 * prepare binds the program and texture and issues the draw. Until a texture is loaded, prepare
 * logs an error and draws nothing.
 */
package com.belmevia.sdk.lib.gl.render;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.MathUtils;
import com.belmevia.sdk.lib.contact2.TextureUtils;
import com.belmevia.sdk.lib.graphics.shape.BufferedShape;
import com.belmevia.sdk.lib.video.slot.gl.SimpleProgram;
import com.belmevia.sdk.pub.video.SCVideoCallLayoutFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlTextureRectangle extends BufferedShape{

    /**
     * Direct, native-order buffer holding two floats per corner, passed straight to
     * glVertexAttribPointer.
     */
    private FloatBuffer texCoordBuffer;
    private SimpleProgram program;
    private float[] unitTexCoords;
    private short[] indices;
    /**
     * -1 means no texture yet, and draw does nothing until createTexture sets an id.
     */
    private int textureId = -1;
    private float[] layoutVertices;
    private final int pointCount = 5;

    private final int layoutId;

    public GlTextureRectangle(int layoutId){
        super();
        this.layoutId = layoutId;
        initBuffer();
    }

    /**
     * Until updateLayout supplies corners, the rectangle uses SCVideoCallLayoutFactory.INVISIBLE.
     */
    @Override
    protected float[] getLayoutVertices() {
        if(layoutVertices == null){
            layoutVertices = SCVideoCallLayoutFactory.INVISIBLE;
        }
        return layoutVertices;
    }

    @Override
    protected float[] getTexCoords() {
        // Corners 0 to 3 map to texture points (0,0), (0,1), (1,1) and (1,0).
        if(unitTexCoords == null){
            unitTexCoords = new float[] {
                    0.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 1.0f,
                    1.0f, 0.0f };
        }

        return unitTexCoords;
    }

    @Override
    protected short[] getIndices() {
        if(indices == null){
            // Two triangles that share the 0-2 diagonal cover the four corners; draw uses these 6
            // indices.
            indices = new short[] {
                    0, 1, 2,
                    0, 2, 3 };
        }

        return indices;
    }

    /**
     * Size of the current texture, -1 before the first load.
     */
    private int textureWidth = -1;
    private int textureHeight = -1;



    @Override
    protected void draw() {

        if(textureId >= 0){

            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            getVertexBuffer().position(0);
            // Positions are read as 3 floats per corner (a 12-byte stride) and texture coordinates
            // as 2 floats (8 bytes).
            GLES20.glVertexAttribPointer(
                    program.getPositionLocation(), // attribute
                    3,                   // size
                    GLES20.GL_FLOAT,           // type
                    false,                   // normalized
                    3*4,                   // stride
                    getVertexBuffer() // element array buffer
            );

            texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(
                    program.getTexCoordLocation(), // attribute
                    2,                   // size
                    GLES20.GL_FLOAT,           // type
                    false,                   // normalized
                    2*4,                   // stride
                    texCoordBuffer);        // texture coord X,Y, column major

            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, getIndexBuffer());
        }
    }

    @Override
    protected void prepareDraw() {
        // Texture unit 0 is bound and the sampler uniform is pointed at it, but only when both a
        // texture and a program exist.
        if(textureId >= 0 && program != null)
        {
            program.use();
            program.enableAttribs();

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(this.program.getTextureLocation(), 0);
        }
        else {
            Ln.e("fc_video", "* * * Error: GlTextureRectangle.onPrepareDraw() - Program: %s; Texture: %d!", program, textureId);
        }

    }

    /**
     * Sets up the program and texture, then draws the rectangle.
     */
    public void prepare() {
        prepareDraw();
        draw();
    }

    public void setProgram(SimpleProgram program) {
        this.program = program;
    }


    /**
     * The new layout is stored before updateVertexBuffer runs. computeVertices then adjusts the
     * buffer's current values in place, so the inset is applied to the fresh layout and not on top
     * of an earlier inset.
     */
    public void updateLayout(float[] layout, int texWidth, int texHeight) {
        this.layoutVertices = layout;
        updateVertexBuffer();
        computeVertices(texWidth, texHeight);
    }

    /**
     * Updates the texture for the given view size. The texture is only reloaded when its size changes.
     *
     * @param width - the new view width
     * @param height - the new view height
     */
    public void updateTexture(Context context, int width, int height){
        // A request with the same width and height as last time returns at once. A changed size
        // deletes the old texture, loads a new one and recomputes the coordinates.
        final int w = textureWidthFor(width);
        final int h = textureHeightFor(height);
        if(w == textureWidth && h == textureHeight)
            return;

        textureWidth = w;
        textureHeight = h;

        loadTexture(context, textureWidth, textureHeight);
        computeTexCoords(textureWidth, textureHeight);
    }

    /**
     * The texture is made at the view size.
     */
    protected int textureWidthFor(int width) {
        return width;
    }

    protected int textureHeightFor(int height) {
        return height;
    }

    /**
     * Any existing texture is deleted first, so the rectangle holds at most one texture.
     */
    protected boolean loadTexture(Context context, int width, int height){
        if (textureId >= 0){
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);

        }

        textureId = createTexture(context, width, height);
        return false;
    }

    protected int createTexture(Context context, int width, int height){
        return TextureUtils.loadTexture(context, layoutId,  width, height, true);
    }

    /**
     * u is the width divided by MathUtils.nextPowerOfTwo(width), and v is computed the same way
     * from the height. If that call returns 512 for a width of 300, u runs from 0 to about 0.586.
     * texCoordBuffer is rewritten from position 0.
     */
    private void computeTexCoords(int width, int height){
        final float texU = (float)width / MathUtils.nextPowerOfTwo(width);
        final float texV = (float)height / MathUtils.nextPowerOfTwo(height);

        final FloatBuffer texCoords = getBuffer();

        texCoordBuffer.rewind();

        // Pairs are read by absolute index, so the source buffer's position is left as it was.
        for(int i = 0; i < texCoords.capacity() - 1; i = i + 2){
            texCoordBuffer.put(texCoords.get(i) * texU);
            texCoordBuffer.put(texCoords.get(i + 1) * texV);
        }

        texCoordBuffer.position(0);
    }

    /**
     * Each axis moves by 5 divided by the given size; a width of 500 gives 0.01, and a zero size
     * makes the step infinite. Indices 0 and 3 are the x of corners 0 and 1 (moved right), 6 and 9
     * the x of corners 2 and 3 (moved left). Indices 1 and 10 are the y of corners 0 and 3
     * (lowered), 4 and 7 the y of corners 1 and 2 (raised), and z values are left as they are.
     */
    private void computeVertices(int viewWidth, int viewHeight){
        // Inset the corners by 5 units relative to the given size
        final float gradX = 5.0f * (1.0f/viewWidth);
        final float gradY = 5.0f * (1.0f/viewHeight);

        getVertexBuffer().position(0);

        for(int i = 0; i < this.getLayoutVertices().length; i++){
            // get(i) is absolute while put is relative, and both move in step because the position
            // starts at 0.
            float cur = getVertexBuffer().get(i);

            switch (i){
                case 0:
                case 3:
                    cur += gradX;
                    break;
                case 6:
                case 9:
                    cur -= gradX;
                    break;
                case 1:
                case 10:
                    cur -= gradY;
                    break;
                case 4:
                case 7:
                    cur += gradY;
                    break;
            }
            getVertexBuffer().put(cur);
        }

        getVertexBuffer().position(0);
    }

    /**
     * Runs from the constructor. The buffer is sized from the 8 texture coordinate floats, i.e. 32
     * bytes, and filled from getBuffer().
     */
    private void initBuffer(){

        final float[] texCoords = getTexCoords();

        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        texCoordBuffer.position(0);
        texCoordBuffer.put(getBuffer());
        // The bulk put advances the positions of both buffers, so both are set back to 0.
        getBuffer().position(0);
        texCoordBuffer.position(0);

    }



}
