package com.belmevia.sdk.pub.activities.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ResourceHelper;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.ViewServer;
import com.belmevia.sdk.thirdparty.flurry.Flurry;

/**
 * Base activity that forwards each lifecycle callback to the SDK-wide activity state observer when
 * one is set. It also opens an analytics session in onStart and closes it in onStop. When the
 * sc_enable_viewserver string resource reads "true", it registers its window with ViewServer on
 * create and on every resume, and removes it on destroy. The observer gets onCreate, onStart and
 * onResume after the superclass call, but onStop, onPause and onDestroy before it. The activity
 * also serves as its own loader handler context and loader context.
 */
public abstract class SCBaseFragmentActivity extends Activity implements ILoaderHandlerContext, ILoaderHandlerContextProvider {

	private int _intentLayout;
	private boolean _enableViewServer;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onCreate(this, savedInstanceState);
		}
		
		// Layout id supplied by the starter under "com.belmevia.sdk.layout". It is 0 when the extra
		// is absent.
		_intentLayout = getIntent().getIntExtra("com.belmevia.sdk.layout", 0);
		// The comparison ignores case, so "TRUE" also enables it. Any other value, including an
		// empty string, leaves the ViewServer hooks off.
		_enableViewServer = "true".equalsIgnoreCase(getString(R.string.sc_enable_viewserver));
		
		if(_enableViewServer){
			// Exceptions are printed and swallowed, so a ViewServer failure never aborts onCreate.
			try{
				ViewServer.get(this).addWindow(this);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Returns the layout id read in onCreate, so it is only meaningful after super.onCreate has
     * run.
     */
    public int getLayoutFromIntent(){
        return _intentLayout;
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onStart(this);
		}
		
		Flurry.onStartSession(this);		
	}

	@Override
	protected void onStop() {
		Ln.d("fc_tmp", "SCBaseFragmentActivity.onStop() - this: %s", this);
		
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onStop(this);
		}
		
		super.onStop();
		// The analytics session ends after super.onStop, pairing with the session opened in
		// onStart.
		Flurry.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Removal comes before the observer and super.onDestroy, matching the addWindow calls made
		// in onCreate and onResume.
		if(_enableViewServer){
			try{
				ViewServer.get(this).removeWindow(this);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onDestroy(this);
		}
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onResume(this);
		}
		
		// addWindow runs on each resume as well as in onCreate, so the same window may be added
		// several times while removal happens only in onDestroy.
		if(_enableViewServer){
			try{
				ViewServer.get(this).addWindow(this);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void onPause() {
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onPause(this);
		}
		
		super.onPause();
	}

	
	
	@Override
	public ILoaderHandlerContext getLoaderActivity() {
		return this;
	}

	@Override
	public Context getLoaderContext() {
		return this;
	}

	/**
	 * Looks up a resource id by its name through ResourceHelper, for code that cannot refer to the
	 * generated R fields directly.
	 */
	public static int getId(String idName) {
		return ResourceHelper.getResourceId(idName);
	}

}
