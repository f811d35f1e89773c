/*
 * Stand-in for the GPUImage fork's Rotation (a renderer; not rebuilt).
 */
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
	NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
