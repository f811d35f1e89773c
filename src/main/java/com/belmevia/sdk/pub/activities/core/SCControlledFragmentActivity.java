package com.belmevia.sdk.pub.activities.core;

import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCControllerEventType;

/**
 * Single-fragment activity whose fragment is driven by a controller of type C. It receives the
 * controller events its fragment passes on and closes on a Finish event.
 */
public abstract class SCControlledFragmentActivity<C> extends SCSingleFragmentActivity implements IFragmentCallbacks {

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		if (event != null && event.getEventType() == SCControllerEventType.Finish) {
			finish();
		}
	}
}
