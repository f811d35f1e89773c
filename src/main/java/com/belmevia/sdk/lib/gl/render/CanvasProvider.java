/*
 * Single-method contract for anything that can hand out its GlVideoCanvas.
 */
package com.belmevia.sdk.lib.gl.render;

public interface CanvasProvider {

	GlVideoCanvas getCanvas();
}
