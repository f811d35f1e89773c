package com.belmevia.sdk.pub.core;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCAppVisibilityEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

/**
 * Decides, when the application becomes visible/hidden, whether to start/stop the C2Call Services
 * and refreshes the data when the application becomes visible again.<br>
 * The SCVisibilityManager has to be subscribed initially (once after the application starts).<br>
 * Activities annotated with SCConnectionIndependent do not start the services.
 */
public class SCVisibilityManager {
	
	/**
	 * Created eagerly, so instance() never returns null, and the private constructor keeps this
	 * the only instance.
	 */
	private static SCVisibilityManager __instance = new SCVisibilityManager();
	/**
	 * Gates only the start of the services when an activity becomes visible. Hiding the app stops
	 * them whether this is set or not.
	 */
	private boolean _enableStartStopServices = true;
	
	/**
	 * Returns the single static instance of the visibility manager
	 * @return the visibility manager
	 */
	public static SCVisibilityManager instance(){
		return __instance;
	}
	
	private SCVisibilityManager(){
	}
	
	/**
	 * Subscribes the manager to be notified about visibility events
	 */
	public void subscribe(){
		SCCoreFacade.instance().subscribe(this);	
	}
	
	/**
	 * Unsubscibes from all notifications
	 * NOTE: This will result in the inability to start/stop C2Call Services (according to visibilty). Thus
	 * the desession of the manager should be done when the application terminates.
	 */
	public void unsubscribe(){
		SCCoreFacade.instance().unsubscribe(this);
	}
	
	public boolean isEnableStartStopServices(){
		return _enableStartStopServices;
	}
	
	public void enableStartStopServices(boolean enable){
		_enableStartStopServices = enable;
	}
	
	
	/**
	 * Receives SCAppVisibilityEvent only after subscribe() has registered this instance with the
	 * core facade.
	 */
	@SCEventCallback
	private void onEvent(SCAppVisibilityEvent evt){
		Ln.d("fc_tmp", "SCVisibilityManager.onEvent() - evt: %s", evt);
		
		if(evt.isVisible()){
			
			// The annotation is looked up on the activity's runtime class. If it is present,
			// services are not started and no data is refreshed.
			boolean independent = evt.getActivitiy().getClass().getAnnotation(SCConnectionIndependent.class) != null;
			if(independent){
				Ln.d("c2app", "SCVisibilityManager.onEvent() - this activity doas NOT rely on a C2Call -> don't start services!");
			}else{
				//Start Services
				if(_enableStartStopServices)
					C2CallServiceManager.getInstance().startServices(C2CallSdk.context());
				
				//Refresh data
				refreshData();
				
			}
			
		}else{
			//Stop Services
			C2CallServiceManager.getInstance().stopServices();
		}
		
	}
	
	/**
	 * Auto-loggin in background if needed and refreshes the most outdated information when the app becomes visible again.
	 * Nothing is done while the application is not yet connected to the C2Call Service.
	 */
	private void refreshData(){
		boolean isConnected = SCCoreFacade.instance().isConnectedToService();
		Ln.d("fc_tmp", "SCVisibilityManager.refreshData() - isConnectedToService: %b", isConnected);
		
		// If the service is not connected yet, this only logs a warning. Nothing is retried from
		// here.
		if(isConnected){

			
			// Auto login if there is no session key
			if(StringExtra.isEmpty(SCCoreFacade.instance().getSessonKey())){
				// Auto login runs on its own thread, so the visibility callback returns without
				// waiting for it.
				Thread t = new Thread(){
					@Override
					public void run() {
						SCCoreFacade.instance().autoLoginIfPossible(C2CallSdk.context(), true, true);
					}
				};
				
				t.start();
			}else{
				// Refresh things		
				SCCoreFacade.instance().updateFriendList();
				SCCoreFacade.instance().updateBoard();
				SCCoreFacade.instance().updateProfile();
				SCCoreFacade.instance().updateCredit();
			}
			
		}else{
			Ln.w("fc_tmp", "* * * Warning: SCVisibilityManager.refreshData() - application is not connected to the background service, yet");
		}
		
	}

}
