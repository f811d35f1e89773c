/*
 * Closes the SDK three seconds after a call ends. A singleton listener is registered on the
 * service's call data provider. It checks each update and schedules the close when the status is
 * marked valid and is a termination status.
 */
package com.belmevia.sdk.lib.ringback;

import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.data.IDataChangedListener;

import java.util.Timer;
import java.util.TimerTask;

public class CallEndWatcher implements IDataChangedListener{
	private static CallEndWatcher instance = new CallEndWatcher();

	@Override
	public void onDataChanged(Object data) {
		// Any data that is not an ActiveCallHandler throws ClassCastException here.
		handleCallData((ActiveCallHandler)data);
	}

	public static CallEndWatcher getInstance(){
		return instance;
	}

	private CallEndWatcher(){
	}

	public synchronized void handleCallData(ActiveCallHandler callData) {
		if(callData != null && callData.isValid(ActiveCallHandler.Field.Status))
		{
			SCCallStatus status = callData.getStatus();
			if(status.isTerminationStatus()) {
				TimerTask timerTask = new TimerTask(){
					@Override
					public void run() {
						C2CallSdk.instance().close(null);
					}					
				};
				
				// Each terminating update creates its own Timer, so repeated termination updates
				// schedule one close each.
				Timer timer = new Timer();
				timer.schedule(timerTask, 3000);
			}
		}
	}

	
	/**
	 * Does nothing when the mediator, its event handler or its call data is missing.
	 */
	public void register() {
		if(C2CallServiceMediator.getInstance() != null
				&& C2CallServiceMediator.getInstance().getEventHandler() != null
				&& C2CallServiceMediator.getInstance().getEventHandler().getCallData() != null) {
			
			try {
				C2CallServiceMediator.getInstance().getEventHandler().getCallData().addDataChangedListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}				
	}
	
	
	
}
