/*
 * Lists the device's cameras through CameraCompat and names each one by its index, so a unique
 * name and an id convert back and forth by adding or stripping the prefix. Facing and rotation
 * come from a fresh camera-info read on each call, and the supported preview sizes from briefly
 * opening the camera. createDevice only builds a CaptureDevice, which opens its camera later, in
 * start.
 */
package com.belmevia.sdk.lib.capture.camera;

import java.util.List;

import android.content.Context;
import android.hardware.Camera;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.capture.device.CameraCompat;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;

/**
 * The device's cameras. A camera's unique name is "Camera <id>".
 */
public class CaptureDeviceInfo {

	private static final String NAME_PREFIX = "Camera ";

	private final CameraCompat camera;

	private CaptureDeviceInfo(CameraCompat camera) {
		this.camera = camera;
	}

	public static CaptureDeviceInfo create(Context context) {
		return new CaptureDeviceInfo(new CameraCompat(context));
	}

	public int getDeviceCount() {
		return camera.getCameraCount();
	}

	/**
	 * null for an id the device does not have.
	 */
	public String getUniqueName(int id) {
		// Valid ids run from 0 to count - 1: with two cameras, id 1 gives "Camera 1" and id 2
		// gives null.
		return (id >= 0 && id < getDeviceCount()) ? NAME_PREFIX + id : null;
	}

	int getId(String uniqueName) {
		// Only names built by getUniqueName parse; any other name makes substring or parseInt
		// throw.
		return Integer.parseInt(uniqueName.substring(NAME_PREFIX.length()));
	}

	CameraCompat.CamInfo getCamInfo(String uniqueName) {
		CameraCompat.CamInfo info = new CameraCompat.CamInfo();
		camera.readCameraInfo(getId(uniqueName), info);
		return info;
	}

	public int getRotation(String uniqueName) {
		return getCamInfo(uniqueName).orientation;
	}

	public boolean isFrontFacing(String uniqueName) {
		return getCamInfo(uniqueName).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * The camera's preview sizes; the camera is opened for this, so it must not be in use.
	 */
	public CaptureCapability[] getCapabilities(String uniqueName) {
		Camera cam = null;
		try {
			// The camera is released in finally, even when reading the sizes fails; any failure is
			// logged and gives null.
			cam = camera.openCamera(getId(uniqueName));
			List<Camera.Size> sizes = cam.getParameters().getSupportedPreviewSizes();
			CaptureCapability[] caps = new CaptureCapability[sizes.size()];
			for (int i = 0; i < caps.length; i++) {
				caps[i] = new CaptureCapability(sizes.get(i).width, sizes.get(i).height);
			}
			return caps;
		} catch (Exception e) {
			Ln.e("fc_error", e, "CaptureDeviceInfo.getCapabilities() - %s", uniqueName);
			return null;
		} finally {
			if (cam != null) {
				cam.release();
			}
		}
	}

	public SCResolutionList getResolutions(String uniqueName) {
		CaptureCapability[] caps = getCapabilities(uniqueName);
		// A null from getCapabilities passes straight through to the caller.
		if (caps == null) {
			return null;
		}
		SCResolutionList list = new SCResolutionList(caps.length);
		for (CaptureCapability cap : caps) {
			list.add(new SCResolution(cap.width, cap.height));
		}
		return list;
	}

	public CaptureDevice createDevice(int id, long context, String uniqueName) {
		CameraCompat.CamInfo info = getCamInfo(uniqueName);
		return new CaptureDevice(camera, id, uniqueName, info.facing);
	}
}
