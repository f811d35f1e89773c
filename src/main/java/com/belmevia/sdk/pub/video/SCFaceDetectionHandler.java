package com.belmevia.sdk.pub.video;

/**
 * Face detection an app plugs into the camera preview; it receives every preview frame it is
 * enabled for. F is the type of the faces it finds.
 */
public abstract class SCFaceDetectionHandler<F> {

	/**
	 * @param data preview frame as delivered by the camera
	 * @param orientation mounting of the camera the frame comes from
	 */
	public abstract void detectFaces(byte[] data, CamOrientation orientation, int width, int height);
}
