package com.belmevia.sdk.lib.capture.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.capture.device.CameraCompat;

/**
 * One camera delivering NV21 preview frames into callback buffers.
 */
public class CaptureDevice {

	/**
	 * The camera's index, unique name and facing (Camera.CameraInfo.CAMERA_FACING_*).
	 */
	public static class Info {
		public final int index;
		public final String uniqueName;
		public final int facing;

		Info(int index, String uniqueName, int facing) {
			this.index = index;
			this.uniqueName = uniqueName;
			this.facing = facing;
		}
	}

	private static final int BUFFER_COUNT = 3;

	private final CameraCompat cameraCompat;
	private final Info info;
	private Camera camera;
	private CaptureCapability capability;
	private boolean capturing = false;
	/** The preview needs a target even when nothing shows it. */
	private SurfaceTexture previewTexture;

	CaptureDevice(CameraCompat cameraCompat, int index, String uniqueName, int facing) {
		this.cameraCompat = cameraCompat;
		this.info = new Info(index, uniqueName, facing);
	}

	public Info getDeviceInfo() {
		return info;
	}

	public Camera getCamera() {
		return camera;
	}

	public CaptureCapability getCapability() {
		return capability;
	}

	public boolean isCapturing() {
		return capturing;
	}

	/**
	 * Opens the camera if needed and starts the preview at width x height; frames go to the
	 * callback in buffers handed back with addCallbackBuffer.
	 */
	public synchronized void start(Camera.PreviewCallback callback, int width, int height, int rotation) {
		if (capturing) {
			stop();
		}
		if (camera == null) {
			camera = cameraCompat.openCamera(info.index);
		}
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(width, height);
		camera.setParameters(params);
		capability = new CaptureCapability(width, height);
		try {
			if (previewTexture == null) {
				previewTexture = new SurfaceTexture(0);
			}
			camera.setPreviewTexture(previewTexture);
		} catch (Exception e) {
			Ln.e("fc_error", e, "CaptureDevice.start() - no preview target");
		}
		int bufferSize = width * height * 3 / 2;
		for (int i = 0; i < BUFFER_COUNT; i++) {
			camera.addCallbackBuffer(new byte[bufferSize]);
		}
		camera.setPreviewCallbackWithBuffer(callback);
		camera.startPreview();
		capturing = true;
		Ln.d("fc_globalcam", "CaptureDevice.start() - %s %dx%d, rotation: %d", info.uniqueName, width, height, rotation);
	}

	public synchronized void stop() {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
		}
		capturing = false;
	}

	public void addCallbackBuffer(byte[] data) {
		Camera cam = camera;
		if (cam != null) {
			cam.addCallbackBuffer(data);
		}
	}

	/**
	 * Stops the device and frees the camera; null is ignored.
	 */
	public static void release(CaptureDevice device) {
		if (device == null) {
			return;
		}
		synchronized (device) {
			device.stop();
			if (device.camera != null) {
				device.camera.release();
				device.camera = null;
			}
			if (device.previewTexture != null) {
				device.previewTexture.release();
				device.previewTexture = null;
			}
		}
	}
}
