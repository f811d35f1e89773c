/*
 * Shows the share-location screen and passes what the user shares back to the calling activity as
 * a result. onCreate checks for a Maps API key, inflates the V2 layout and builds a controller
 * with this activity as its listener. Controller events then come back through onControllerEvent.
 * A share or share-place event stores the event as the OK result, and a Finish event closes the
 * activity.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.sharelocation.controller.IShareLocationController;
import com.belmevia.sdk.pub.gui.sharelocation.controller.SCShareLocationV2Controller;

public class SCShareLocationActivity extends Activity implements IControllerRequestListener{
    
    /**
     * Created in onCreate and released in onDestroy; no other method here uses it.
     */
    private IShareLocationController _controller;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Ln.d("fc_tmp", "SCShareLocationActivity.onCreate()");
    	super.onCreate(savedInstanceState);
      	
      	// The key check runs before any layout is inflated, so a device or app without a Maps key
      	// fails at once with an exception instead of showing the screen.
      	if(!isMapsV2()) {
             throw new IllegalArgumentException("The deprecated Google Maps API V1 is no longer supported. Please use the layout R.layout.sc_share_location_v2 and follow this link to create an API Key: https://developers.google.com/maps/documentation/android-api/signup");
      	}
     
      	
      	View decoratedView = LayoutInflater.from(this).inflate(R.layout.sc_share_location_v2, null);
     	// Passing this as the request listener is what routes the controller's events into
     	// onControllerEvent below.
     	_controller = new SCShareLocationV2Controller(decoratedView, C2CallSdk.instance().getVD().shareLocation(), this);

        setContentView(decoratedView);
        // The controller's onCreate runs only after the inflated view is the activity's content
        // view.
        _controller.onCreate(this, null);

    }
    
    @Override
    protected void onDestroy() {
    	// The controller is torn down before the activity's own onDestroy.
    	_controller.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    }
        
    @Override
    protected void onStop() {
          super.onStop();
    }
        
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "SCShareLocationActivity.onMediatorEvent() - %s", event.getEventType());
		
		switch(event.getEventType())
		{
		// ShareLocation and SharePlace fall through to the same handler, so both produce the same
		// result intent.
		case ShareLocation:
		case SharePlace:
			onShareLocationEvent(event);
			break;
		case Finish:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Sets the result but does not finish. The screen stays open until a Finish event arrives, and
	 * each later share event replaces the result set earlier.
	 */
	protected void onShareLocationEvent(SCBaseControllerEvent event) {
		Intent resultIntent = new Intent();
		// The caller reads the full event back from this extra key.
		resultIntent.putExtra("fc_extra_data_controller_event", event);
		setResult(Activity.RESULT_OK, resultIntent);
	}
	
	protected boolean isMapsV2(){
		Ln.d("fc_tmp", "SCShareLocationActivity.isMapsV2()... ");
        return DeviceInfo.hasMapsApiKey(this);
	}

	
	
}
