/*
 * Owns one shared CaptureDevice and sends its preview frames through a PreviewCallbackDispatcher,
 * starting, stopping, switching and releasing it. Starting picks a capability from
 * CaptureDeviceInfo, allocates or reuses the device, starts it and then tries face detection.
 * switchCam tears everything down and starts again, carrying the registered callbacks across. The
 * camera orientation is cached and recomputed while orientationDirty is set, with the stored
 * per-camera offset from SCCamStateStore added. rotateBy and updateCamToDeviceRotation build on
 * that cache.
 */
package com.belmevia.sdk.lib.capture.device;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.capture.camera.CaptureCapability;
import com.belmevia.sdk.lib.capture.camera.CaptureDevice;
import com.belmevia.sdk.lib.capture.camera.CaptureDeviceInfo;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.DisplayRotation;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.events.SCCamSwitchEvent;
import com.belmevia.sdk.pub.storage.SCCamStateStore;
import com.belmevia.sdk.pub.video.CamOrientation;
import com.belmevia.sdk.pub.video.PreviewCallbackDispatcher;
import com.belmevia.sdk.pub.video.SCFaceDetectionHandler;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Observable;
import java.util.Set;

public class CameraManager extends Observable {

	private CaptureDevice device;
	private static CameraManager instance;
	private CamOrientation orientation;
	
	private int captureRotation;
	/**
	 * Stays -1 until updateCamToDeviceRotation stores a computed value.
	 */
	private int camToDeviceRotation = -1;
	private boolean faceDetectionActive = false;
	private final PreviewCallbackDispatcher previewCallbacks = new PreviewCallbackDispatcher();
	/**
	 * Kept as Object and cast to Camera.FaceDetectionListener only when handed to the camera.
	 * setFaceDetectionListener admits only that type.
	 */
	private Object faceDetectionListener = null;
	/**
	 * Set on every start and on each camera switch so that getOrientation rereads the camera's
	 * rotation and offset instead of returning the cached object.
	 */
	private boolean orientationDirty = true;
    private final CaptureDeviceInfo deviceInfo;
	


    public static CameraManager getInstance() {
        // Created lazily. If the factory throws, null is returned and creation is retried on the
        // next call.
        if(instance == null) {
            try {
                instance = CameraManagerFactory.createCameraManager();
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return instance;
    }

    public CameraManager() {
        Ln.d("fc_globalcam", "GlobalCam.GlobalCam()...");
        deviceInfo = CaptureDeviceInfo.create(C2CallSdk.instance().getContext());
        Ln.d("fc_globalcam", "GlobalCam.GlobalCam()... - done.");
    }
	
	public PreviewCallbackDispatcher getPreviewCallbacks() {
		return previewCallbacks;
	}
	
	public void addPreviewCallback(Camera.PreviewCallback cb) {
		previewCallbacks.add(cb);
	}
	
	public void removePreviewCallback(Camera.PreviewCallback cb) {
		previewCallbacks.remove(cb);
	}
	
    public synchronized boolean startCapture(Camera.PreviewCallback cb, int id, int capabilityIndex) {
    	boolean done = false;
    	Ln.d("fc_globalcam", "GlobalCam.startCapture() - id: %d, capIdx: %d", id, capabilityIndex);
		if(deviceInfo == null) {
			Ln.d("fc_globalcam", "GlobalCam.startCapture - deviceInfo is null!");
			return false;
		}
		String szDeviceUniqueName = deviceInfo.getUniqueName(id);
		if(szDeviceUniqueName == null) {
			Ln.d("fc_globalcam", "GlobalCam.startCapture() - camera name is null!");
			return false;
		}
					
		CaptureCapability[] caps = deviceInfo.getCapabilities(szDeviceUniqueName);
		
		if(caps == null) {
			Ln.d("fc_globalcam", "GlobalCam.startCapture() - CaptureCapabilityAndroid is null!");
			return false;
		}
		
		// An index past the end is clamped to the last capability: with 3 capabilities, index 5
		// selects caps[2]. The rotation passed on is the one stored by the previous start.
		CaptureCapability cap = caps[Math.min(caps.length-1, capabilityIndex)];
		done = startCaptureDevice(cb, id, cap.width, cap.height, captureRotation, false);
		return done;
    	
    }
    
    public synchronized boolean startCaptureWithSize(Camera.PreviewCallback cb, int id, int width, int height, int rotation) {
    	
    	return startCaptureDevice(cb, id, width, height, rotation, true);
    	
    }
    
    public synchronized boolean startCaptureDevice(Camera.PreviewCallback cb, int id, int width, int height, int rotation, boolean notify) {
    	boolean res = true;
		try {
			// A second start while the camera runs only registers the callback. Its width, height
			// and rotation are ignored.
			if(isCapturing()) {
				Ln.d("fc_globalcam", "GlobalCam.startCapture() - capturing is already active -> only add the callback!");
				previewCallbacks.add(cb);
				return true;
			}
			// Ids past the end are clamped to the last camera: id 3 with 2 cameras opens camera 1.
			int camId = Math.min(id, getCameraCount() - 1);
			Ln.d("fc_globalcam", "GlobalCam.startCapture() - id: %d (%d), res: %dx%d", camId, getCurrentCameraId(), width, height);

			addPreviewCallback(cb);
			
			captureRotation = rotation;
			
			String szDeviceUniqueName = deviceInfo.getUniqueName(camId);
			Ln.d("fc_globalcam", "GlobalCam.startCapture() - device unique name: " + szDeviceUniqueName);
			// The device is reused only when it already belongs to the requested camera. Otherwise
			// the old one is released before a new one is created.
			if(device == null || getCurrentCameraId() != camId) {
				Ln.d("fc_globalcam", "GlobalCam.startCapture() -- allocate new CaptureDevice(before): %s", device);
				if(device != null) {
					CaptureDevice.release(device);
				}
				device = deviceInfo.createDevice(camId, 0L, szDeviceUniqueName);
				if(device != null && device.getDeviceInfo() != null) {
					Ln.d("fc_globalcam", "GlobalCam.startCapture() -- allocate new CaptureDevice(after): facing: %d - %s", device.getDeviceInfo().facing, device);
				}
			}
			else {
				Ln.d("fc_globalcam", "GlobalCam.startCapture() -- reusing existing CaptureDevice: %s", device);
			}
			
			Ln.d("fc_globalcam", "GlobalCam.startCapture() - allocate done: " + device);
			if(device != null) { 
				device.start(previewCallbacks, width, height, rotation);
				startFaceDetection();
			}
			
			orientationDirty = true;
			if(notify) {
				setChanged();
				notifyObservers();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			res = false;
	    } 
		
		return res;
    }

    private boolean startFaceDetection() {
    	
    	boolean value = false;
    	
		// Returns false without touching the camera if face detection is disabled in the
		// dispatcher, capture is not running, no device info exists, the camera reports zero
		// faces, the SDK is below ICE_CREAM_SANDWICH, or detection is already running.
		if(previewCallbacks.isFaceDetectionEnabled() ==false || !isCapturing() || deviceInfo == null || device.getDeviceInfo() == null ||  getMaxFaceCount() == 0 || DeviceInfo.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH || faceDetectionActive)
			return value;
		
		try {
			Ln.d("fc_globalcam", "GlobalCam.startFaceDetection() - start face detection - listener: %s", faceDetectionListener);
			int maxNumDetectedFaces = device.getCamera().getParameters().getMaxNumDetectedFaces();
	        if (maxNumDetectedFaces > 0) {
	            device.getCamera().setFaceDetectionListener((Camera.FaceDetectionListener) faceDetectionListener);
	            device.getCamera().startFaceDetection();
	            value = true;
	            // Cleared by stopCapture and destroyCapture, so the next start can enable it
	            // again.
	            faceDetectionActive  = true;
	        } else {
	            Ln.w("fc_globalcam", "* * * Warning: GlobalCam.startFaceDetection() - Face Detection API not supported for this device!");
	        }
	
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return value;
    }
    
    public boolean isCapturing() {
    	return device != null && device.isCapturing();
    }

    public void setFaceDetectionEnabled(boolean enabled) {
    	previewCallbacks.enableFaceDetection(enabled);
    }
    public boolean setFaceDetectionListener(Object listener) {
    	boolean value = true;
    	// A null listener is accepted and returns true. Below ICE_CREAM_SANDWICH a non-null
    	// listener is refused with false and not stored.
    	if(listener == null) {
    		faceDetectionListener = null;
    	}
    	else if(DeviceInfo.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		value = false;
    		
    	}
    	else if(listener instanceof Camera.FaceDetectionListener){
	    	faceDetectionListener = listener;
	    	startFaceDetection();
    	}
    	else {
    		throw new IllegalArgumentException("listener must be of type Camera.FaceDetectionListener, but is of type " + listener.getClass());
    	}
    	// startFaceDetection returns early while detection is already active, so the camera gets
    	// the new listener here. A null listener is passed to the camera as well.
    	if(value && faceDetectionActive && device != null) {
    		device.getCamera().setFaceDetectionListener((Camera.FaceDetectionListener) faceDetectionListener);
    	}
    	return value;
    }
    
    public void setCustomFaceDetector(SCFaceDetectionHandler<?> handler, boolean enabled) {
    	previewCallbacks.setCustomFaceDetector(handler, enabled);
    }
    /**
     * Returns 0 when no device is open. Otherwise it asks the camera's parameters each time.
     */
    public synchronized int getMaxFaceCount() {
    	if(deviceInfo == null || device == null || device.getDeviceInfo() == null)
    		return 0;
    	return device.getCamera().getParameters().getMaxNumDetectedFaces();
    }
    
    public synchronized int getCameraCount() {
    	if(deviceInfo == null)
    		return 0;
    	return deviceInfo.getDeviceCount();
    	
    }
    
    /**
     * Returns -1 when no device is allocated. switchCam relies on this for its id check, and it is
     * what events report after a release.
     */
    public synchronized int getCurrentCameraId() {
        if (device == null || device.getDeviceInfo() == null)
        {
        	return -1;
        }
        else {
        	return device.getDeviceInfo().index;
        }
    	
    }
    
    
     public synchronized boolean stopCapture() {
    	 boolean res = false;
    	try {
	    	Ln.d("fc_globalcam", "GlobalCam.stopCapture");
	    	// Only stops the device. It stays allocated, which lets switchResolution restart the
	    	// same camera.
	    	if(device != null) {
	    		device.stop();
	    		faceDetectionActive = false;
	    	}
			res = true;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		res = false;
    	}
     	return res;

     }

     public synchronized boolean destroyCapture() {
    	 boolean res = false;
    	 try {
	    	 // Clears the registered callbacks and the face-detection listener as well as the
	    	 // device. A later start begins with no callbacks except the one it is given.
	    	 previewCallbacks.clear();
	    	 Ln.d("fc_globalcam", "GlobalCam.destroyCapture - delete...");
	    	 CaptureDevice.release(device);
	    	 device = null;
	    	 faceDetectionListener = null;
	    	 faceDetectionActive = false;
	    	 Ln.d("fc_globalcam", "GlobalCam.destroyCapture - delete... - done.");
			 res = true;
			 
     	} catch(Exception ex) {
     		ex.printStackTrace();
     		res = false;
     	}
     	return res;
    	 
     }

     public synchronized boolean stopAndDestroyCapture() {
     	boolean ret = false;
     	try {
     		// The stop result is ignored, so destroy runs even if stopping failed.
     		stopCapture();
     		ret = destroyCapture();
     	} catch(Exception ex) {
     		ex.printStackTrace();
     		ret = false;
     	}
     	return ret;
     }
     
     public synchronized boolean releaseCapture(boolean async) {
      	if(async == false) {
    	 	stopAndDestroyCapture();
      	}
      	else {
      		// The asynchronous path returns at once. stopAndDestroyCapture waits for this object's
      		// lock on the new thread, and its result is dropped. The method always returns true.
      		Thread t = new Thread() {
      			public void run() {
      				stopAndDestroyCapture();
      			}
      		};
      		t.start();
      	}
    	return true;
     }

	public synchronized int getCamToDeviceRotation() {
		
		
		int value = 0; 
		// Returns 0 with no device, and otherwise the cached value, which is -1 if it was never
		// updated.
		if(device == null) {
			Ln.d("fc_globalcam", "GlobalCam.getCamToDeviceRotation - capture is null!");
		}
		else {
			value = camToDeviceRotation; 
		}
		return value;
	}


	public synchronized int updateCamToDeviceRotation(int rotation) {
		int value = -1;
		try {
			if(deviceInfo == null) {
				Ln.d("fc_globalcam", "GlobalCam.updateCamToDeviceRotation - capture is null!");
			}
			else {
				// The stored rotation is set to -1 first. It stays -1 when no orientation can be
				// read.
				camToDeviceRotation = value;
				

				CamOrientation orient = getOrientation();
				if(orient == null) { 
					Ln.d("fc_globalcam", "*** Error: handleRotationForVideoSlave() - Cam has no orientation (is it initilizaed?)");
					camToDeviceRotation = value;
					value = camToDeviceRotation;
					
				} else { 
					Ln.d("fc_globalcam", "----- CAM Rotation: " + orient.rotation + " / " + orient.isFrontFacing);

					
					// Example for a back camera with orientation 90: device rotation 90 gives (360
					// - ((90 - 90 + 360) % 360)) % 360 = 0, and rotation 0 gives (360 - 90) % 360
					// = 270. A front camera at 270 with 90 gives (270 + 90) % 360 = 0.
					int degree = DisplayRotation.toDegrees(rotation);
					Ln.d("fc_trace_1", "GlobalCam.updateCamToDeviceRotation() - camRot: %d, deviceRot: %d, isFront: %b, degress: %d", orient.rotation, rotation, orient.isFrontFacing, degree);
					
					if (orient.isFrontFacing) {
						degree = (orient.rotation + degree) % 360;
					}
					else {
						degree = (360 - ((orient.rotation - degree + 360) % 360)) % 360;
					}
					Ln.d("fc_trace_1", "GlobalCam.updateCamToDeviceRotation() - ... --> degress: %d", degree);
					
					camToDeviceRotation = DisplayRotation.fromDegrees(degree);
					value = camToDeviceRotation;

				}
			} 
		}catch(Exception ex) {
			ex.printStackTrace();
			value = camToDeviceRotation;
		}
		return value;
	}
	public CamOrientation getOrientation() {
		CamOrientation value = null;
		try {
			if(deviceInfo == null) {
				Ln.d("fc_globalcam", "GlobalCam.getRotation - capture is null!");
				return value;
			}
			// The offset is added to a freshly read orientation only when it is rebuilt, so
			// repeated calls do not add it twice. Callers receive the cached object itself, and
			// rotateBy changes it in place.
			if(orientation == null || orientationDirty) {
				orientation = readCameraOrientation();

				// add the user's stored rotation offset for this camera
				int rotation = DisplayRotation
						.toDegrees(getRotationOffset());
				orientation.rotation += rotation;
				orientationDirty = false;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			// Returns null on failure or without device info. rotateBy uses the result without a
			// check.
			return value;
		}
		value = orientation;
		return value;
	}
	public int getRotationOffset () {
		return SCCamStateStore.instance().getRotationOffset(getCurrentCameraId());
	}
    
    
	public void addCallbackBuffer(byte[] data) {
		if (device == null) {
			Ln.d("fc_globalcam", "----- addCallbackBuffer() - cam is not initialized -> this buffer is thrown away!");
			return;
		}
		
		try {
		
			device.addCallbackBuffer(data);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}


	
	public CamOrientation readCameraOrientation() {
		CamOrientation value = null;
		Ln.d("fc_globalcam", "GlobalCam.getCameraRotation()");
		
		// Without a device, the returned CamOrientation keeps its default field values.
		if(device == null || deviceInfo == null) {
			value = new CamOrientation();	
		} else {
			value = new CamOrientation();
			String szDeviceUniqueName = getCurrentDeviceName();
			
			Ln.d("fc_globalcam", "GlobalCam.getCameraRotation() - current name: %s", szDeviceUniqueName);
			if (szDeviceUniqueName != null) {
				value.rotation = deviceInfo.getRotation(szDeviceUniqueName);
				value.isFrontFacing = deviceInfo.isFrontFacing(szDeviceUniqueName);

			}
		}
		return value;
	}
	
	public String getCurrentDeviceName() {
		return device == null || deviceInfo == null || device.getDeviceInfo() == null ? null : device.getDeviceInfo().uniqueName;
	}
	
	public synchronized SCResolutionList getSupportedResolutions() {
		
		return getSupportedResolutions(-1);
		
	}
	
	public synchronized SCResolutionList getSupportedResolutions(int id) {
		Ln.d("fc_globalcam", "getSupportedResolutions() - id: %d", id);
		
		String szDeviceUniqueName = null;
		// A negative id means the current camera. With no current camera, camera 1 is looked up,
		// not camera 0.
		if(id < 0) { 
			szDeviceUniqueName = getCurrentDeviceName();
			Ln.d("fc_globalcam", "getSupportedResolutions() - id: %d, current unique name: : %s", id, szDeviceUniqueName);
			if(szDeviceUniqueName == null) {
				szDeviceUniqueName = deviceInfo.getUniqueName(1);
				Ln.d("fc_globalcam", "getSupportedResolutions() - id: %d, current unique name of device 1: : %s", id, szDeviceUniqueName);
			}
		}
		else {
			szDeviceUniqueName = deviceInfo.getUniqueName(id);
			Ln.d("fc_globalcam", "getSupportedResolutions() - unique name of %d: %s", id, szDeviceUniqueName);
		}
		
		SCResolutionList list = szDeviceUniqueName != null ? deviceInfo.getResolutions(szDeviceUniqueName)
				: null;

		return list;
		
	}


	public SCResolution getResolution() {
		SCResolution ret = null;
		
		if(device == null) {
			Ln.d("fc_globalcam", "GlobalCam.getResolution() - capture is null!");
		} else {
			CaptureCapability cap = device.getCapability();
			if (cap == null) {
				Ln.d("fc_globalcam", "GlobalCam.getResolution() - CaptureCapabilityAndroid is null!");
			} else {
				ret = new SCResolution(cap.width, cap.height);
			}
		}
		
		return ret;
	}
	
	
	public void rotateClockwise(Activity activity) {
		rotateBy(activity, 90, true);
	}

	public void rotateBy(Activity activity, int degree, boolean save) {
		// The offset read from the store is in quarter turns, while orientation.rotation is in
		// degrees. Both are advanced by degree.
		int rotation = getRotationOffset();
		Ln.d("fc_globalcam", "GlobalCam.rotateClockwise() - degree: %d, save: %b, offset: %d, save: %b", degree, save, rotation, save);
		
		// Because getOrientation hands out the cached object, the change here is what
		// updateCamToDeviceRotation reads below, unless orientationDirty is set again in between.
		orientation = getOrientation();
		orientation.rotation += degree;
		orientation.rotation %= 360;
		
		// offset is stored in quarter turns
		rotation =  (rotation + (degree / 90)) % 4;
		
		int deviceRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		Ln.d("fc_globalcam", "GlobalCam.rotateClockwise() - orientation: %s, rotation: %d, offset: %d, deviceRotation: %d", orientation, orientation.rotation, rotation, deviceRotation);
		
		updateCamToDeviceRotation(deviceRotation);
		
		if(save)
			SCCamStateStore.instance().setRotationOffset(getCurrentCameraId(), rotation);
	}
	
	public synchronized boolean switchResolution(int resNum) {
		boolean ret = false;
		if(stopCapture() == false) {
			Ln.w("fc_globalcam", "* * * Warning: GlobalCam.switchResolution() - stopping capture failed!");
		} else {
			int camId = getCurrentCameraId();
			// After stopCapture the device stays allocated, so startCapture reuses it with the new
			// capability. The dispatcher itself is passed as the callback.
			ret = camId >= 0 && startCapture(previewCallbacks, camId, resNum);
		}
		return ret;
	}

	public synchronized boolean switchCam(Activity activity, int camId, int resNum) {
		Ln.w("fc_globalcam", "GlobalCam.switchCam() - id: %d", camId);
		EventBus.getDefault().post(new SCCamSwitchEvent(SCCamSwitchEvent.State.Start, this.getCurrentCameraId(), camId, resNum));
		boolean ret = false;
		int camCount = getCameraCount();
		// The Start event is posted before validation, so an invalid id is followed by an error
		// event carrying the same ids.
		if(camId < 0 || deviceInfo == null || camId > (camCount - 1)) {
			Ln.w("fc_globalcam", "* * * Warning: GlobalCam.switchCam() - invalid param: id: %d, camCount: %d", camId, camCount);
			EventBus.getDefault().post(new SCCamSwitchEvent(this.getCurrentCameraId(), camId, "Invalid camera id: " + camId));
		}
		else {
			try {
				// The copy must be taken before stopAndDestroyCapture, because destroyCapture
				// clears the dispatcher. The copy is added back after the restart.
				Set<Camera.PreviewCallback> callbacks = previewCallbacks.getCallbacksCopy();
				if(stopAndDestroyCapture() == false) {
					Ln.w("fc_globalcam", "* * * Warning: GlobalCam.switchCam() - stopping capture failed!");
					EventBus.getDefault().post(new SCCamSwitchEvent(this.getCurrentCameraId(), camId, "Releasing camera failed"));
				}
				else {
					// The device is null at this point, so the Released event reports -1 as the
					// current camera.
					EventBus.getDefault().post(new SCCamSwitchEvent(SCCamSwitchEvent.State.Released, this.getCurrentCameraId(), camId, resNum));
					orientationDirty = true;
					ret = startCapture(previewCallbacks, camId, resNum);
					if(ret) {
						// A zero-degree rotateBy recomputes the orientation and camera-to-device
						// rotation for the new camera without changing the stored offset.
						getInstance().rotateBy(activity, 0, false);
					}
					previewCallbacks.addAll(callbacks);
					
					setChanged();
					notifyObservers();
					
					Ln.w("fc_globalcam", "* * * Warning: GlobalCam.switchCam() - success: %b", ret);
					if(ret)
						EventBus.getDefault().post(new SCCamSwitchEvent(SCCamSwitchEvent.State.Finished, this.getCurrentCameraId(), camId, resNum));
					else
						EventBus.getDefault().post(new SCCamSwitchEvent(this.getCurrentCameraId(), camId, "Starting new camera failed"));
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
				EventBus.getDefault().post(new SCCamSwitchEvent(this.getCurrentCameraId(), camId, "Unexpected error: " + ex.getMessage()));
				ret = false;
			}
		}
		return ret;
	}
}
