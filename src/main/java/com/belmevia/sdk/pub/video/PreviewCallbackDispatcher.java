/*
 * Fans camera preview frames out to a set of registered preview callbacks and may run a custom
 * face detector on each frame. onPreviewFrame holds the instance lock while it forwards the frame
 * to the callbacks and then calls onFaceDetection. It hands the buffer back to the camera only
 * when no SCVideoSlave is registered. The face detector and the enable flag are set without the
 * lock, so they can change between frames.
 */
package com.belmevia.sdk.pub.video;

import android.hardware.Camera;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.pub.facade.SCMediaFacade;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PreviewCallbackDispatcher implements Camera.PreviewCallback {

	/**
	 * Pairs a detector with a flag that makes it run even when the camera reports native face
	 * detection.
	 */
	private static class CustomFaceDetector{
		public boolean force;
		public SCFaceDetectionHandler<?> detector;

		public CustomFaceDetector(SCFaceDetectionHandler<?> detector, boolean force) {
			this.detector = detector;
			this.force = force;
		}
	}

	/**
	 * Guarded by the instance lock. A HashSet, so adding the same callback twice keeps one entry,
	 * and the order of delivery is unspecified.
	 */
	private final Set<Camera.PreviewCallback> _callbacks = new HashSet<Camera.PreviewCallback>();
	private CustomFaceDetector _customFaceDetector;
	private boolean _isFaceDetectionEnabled;
	/**
	 * Counts every frame that reaches onFaceDetection, whether or not detection runs, so the debug
	 * logs fire on frames 0, 50, 100 and so on.
	 */
	private int _frameCount = 0;


	/**
	 * A null detector clears the setting, and the force flag is then dropped with it.
	 */
	public void setCustomFaceDetector(SCFaceDetectionHandler<?> customFaceDetector, boolean force){
		_customFaceDetector = customFaceDetector != null
						? new CustomFaceDetector(customFaceDetector, force)
						: null;
	}

	public void enableFaceDetection(boolean enable){
		_isFaceDetectionEnabled = enable;
	}

	@Override
	synchronized public void onPreviewFrame(byte[] data, Camera camera) {
		// Read once per frame, so every callback sees the same capture state for this frame.
		final boolean isCapturing = CameraManager.getInstance().isCapturing();
		boolean hasSlave = false;
		for(Camera.PreviewCallback callback : _callbacks){
			// The dispatcher may sit in its own set, and skipping itself avoids endless recursion.
			// Frames go nowhere while capture is off.
			if(callback != this && isCapturing){
				callback.onPreviewFrame(data, camera);
			}
			// The slave check runs even when capture is off, so a registered slave still stops the
			// buffer from being handed back below.
			if(callback instanceof SCVideoSlave){
				hasSlave = true;
			}
		}
		onFaceDetection(data, camera);
		// With no slave, the buffer goes back to the camera here so the camera can reuse it. With
		// a slave, this method does not return it.
		if(!hasSlave){
			CameraManager.getInstance().addCallbackBuffer(data);
		}
	}

	private void onFaceDetection(byte[] data, Camera camera) {
		if(_frameCount % 50 == 0) {
			Ln.d("fc_video", "PreviewCallbackDispatcher.onFaceDetection() - enabled: %b, customdetector: %s", _isFaceDetectionEnabled, _customFaceDetector);
		}
		// Copied to a local because setCustomFaceDetector is not synchronized. The null check and
		// the use below then see the same object.
		final CustomFaceDetector customFaceDetector = _customFaceDetector;
		if(_isFaceDetectionEnabled && customFaceDetector != null) {
			Camera.Parameters params = camera.getParameters();
			final boolean isNativeSupported = params.getMaxNumDetectedFaces() > 0;
			if(_frameCount % 50 == 0) {
				Ln.d("fc_video", "PreviewCallbackDispatcher.onFaceDetection() - ... isNativeSupported: %b, forceCustom: %b", isNativeSupported, customFaceDetector.force);
			}
			// The custom detector runs when the camera reports a maximum of 0 native faces, or
			// when force is set.
			if(!isNativeSupported || customFaceDetector.force) {
				final Camera.Size size = params.getPreviewSize();
				final CamOrientation camOrientation = SCMediaFacade.instance().getCamOrientation();
				customFaceDetector.detector.detectFaces(data, camOrientation, size.width, size.height);
			}
			_frameCount++;
		} else {
			_frameCount++;
		}
	}

	/**
	 * Returns a snapshot, so callers can iterate without holding the lock while frames arrive.
	 */
	synchronized public Set<Camera.PreviewCallback> getCallbacksCopy(){
		return new HashSet<Camera.PreviewCallback>(_callbacks);
	}

	synchronized public void addAll(Collection<Camera.PreviewCallback> items){
		_callbacks.addAll(items);
	}

	synchronized public void add(Camera.PreviewCallback item){
		_callbacks.add(item);
	}

	synchronized public boolean remove(Camera.PreviewCallback item){
		return _callbacks.remove(item);
	}

	synchronized public int size(){
		return _callbacks.size();
	}

	synchronized public void clear(){
		_callbacks.clear();
	}

	public boolean isFaceDetectionEnabled(){
		return _isFaceDetectionEnabled;
	}

}
