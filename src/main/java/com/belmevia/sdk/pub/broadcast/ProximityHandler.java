/*
 * Turns the first proximity sensor found into a boolean near/far value, published through an
 * EventDispatcher. Construction looks up the sensor. start attaches the sensor listener,
 * registering again if stop cleared the fields. stop detaches the listener, forgets the sensor and
 * manager, and releases the proximity and Wi-Fi high-performance locks in WakeLockManager. A new
 * listener receives the current value at once and every later change.
 */
package com.belmevia.sdk.pub.broadcast;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.EventDispatcher;
import com.belmevia.sdk.lib.events2.EventListener;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.util.Arrays;
import java.util.List;

public class ProximityHandler {
    private Sensor _sensor = null;
    private SensorManager _sensorManager = null;
    private final EventDispatcher<Boolean> _eventHandler = new EventDispatcher<Boolean>();
    private float _farValue;
    private PowerManager _powerManager;
    private boolean _isActive = false;
    private final PowerManager.WakeLock _nativeProximityWakeLock = null;
    private boolean _hasStarted = false;
    /**
     * Shared by start and stop, so unregistering removes exactly the listener that was registered.
     */
    private final SensorEventListener _listener = new SensorEventListener() {
        
        @Override
        public synchronized void onSensorChanged(SensorEvent event) {
            // A reading below the sensor's maximum range counts as near: with a range of 5.0, a
            // reading of 0.0 gives true, and 5.0 gives false.
            _isActive = (event.values[0] < _farValue);
            
            Ln.d("fc_tmp", "onSensorChanged %s -> %b", Arrays.toString(event.values), _isActive);
            
            if (_isActive) {
                _eventHandler.setValue(true);
            } else {
                _eventHandler.setValue(false);
            }
        }
        
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Ln.d("fc_tmp", "onAccuracyChanged %d", accuracy);
        }
    };
    
    public ProximityHandler(Context context) {
        register(context);
    }
    
    public void addListener(EventListener<Boolean> listener) {
        _eventHandler.addListener(listener);
        // The new listener is called at once with the dispatcher's current value, so it does not
        // wait for the next sensor change.
        listener.onEvent(_eventHandler.getValue());
    }
    
    public void removeListener(EventListener<Boolean> listener) {
        _eventHandler.removeListener(listener);
    }
    
    /** Returns false if the handler was already initialized before this call. */
    public boolean register(Context context) {
        boolean result = false;
        // Returns false when already initialized, and also when the device has no proximity sensor
        // or the lookup throws.
        if (!isInitialized()) {
            try {
                _sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
                final List<Sensor> sensors = _sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
                // With no proximity sensor, _sensor stays null and isInitialized stays false,
                // although _sensorManager is kept.
                if (!sensors.isEmpty()) {
                    _sensor = sensors.get(0);
                    _farValue = _sensor.getMaximumRange();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = isInitialized();
        }
        return result;
    }
    
    public void start() {
        Ln.d("fc_tmp", "ProximityHandler.start()");
        
        try {
            if (!this.isInitialized()) {
                this.register(C2CallSdk.instance().getContext());
            }
            // Only a missing SensorManager ends start early; after a stop, the register call above
            // fetches the manager and sensor again.
            if (_sensorManager == null)
                return;
            
            _sensorManager.registerListener(_listener, _sensor, SensorManager.SENSOR_DELAY_NORMAL);
            
            _hasStarted = true;
    
            Ln.d("fc_tmp", "ProximityHandler.start() - done");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        
    }
    
    public void stop() {
        Ln.d("fc_tmp", "ProximityHandler.stop()");
        
        try {
        	if(_sensorManager == null){
        		return;
        	}
            // Unregistering by listener alone removes it from every sensor it was attached to.
            _sensorManager.unregisterListener(_listener);
            _hasStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Clearing both fields makes isInitialized false, so the next start looks the sensor up
        // again through register.
        _sensor = null;
        _sensorManager = null;
        // These releases run only when a SensorManager was present, because the early return above
        // skips them.
        WakeLockManager.getInstance().releaseProximityLock();
        WakeLockManager.getInstance().releaseWifiHighPerfLock();
        Ln.d("fc_tmp", "ProximityHandler.stop() - done");
    }
    
    public boolean isInitialized() {
        return _sensor != null && _sensorManager != null;
    }
    
    public EventDispatcher<Boolean> getEventHandler() {
        return _eventHandler;
    }
}
