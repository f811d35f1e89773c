/*
 * Drives a phone-number picker list. It supplies the base pick-number controller with its row
 * layout and view holder, and reacts to a tapped row. When a request listener is set, it gets a
 * number-picked event and then a finish event. After that, an SCPickNumberEvent carrying this
 * controller's tag, the number and the display name is posted on the default EventBus.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCNumberPickedEvent;
import com.belmevia.sdk.pub.gui.picknumber.controller.core.SCBasePickNumberController;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class SCPickNumberController 
	extends 	SCBasePickNumberController<IPickNumberViewHolder>
	implements	IPickNumberController{

	public SCPickNumberController(View mainView, SCViewDescription d, IControllerRequestListener listener) {
		super(mainView, d, listener);
	}

	@Override
	protected void onItemClicked(View view, int pos, String number, String displayName) {
		Ln.d("fc_tmp", "DefaultPickNumberMediator.onItemClicked() - %s / %s / %s", number, displayName, getRequestListener()); 
		// The number-picked event goes out before the finish event, so the listener has the number
		// before it is told to finish.
		if(getRequestListener() != null) { 
			getRequestListener().onControllerEvent(new SCNumberPickedEvent(number));
			getRequestListener().onControllerEvent(new SCFinishEvent());
		}
		// This post happens whether or not a request listener exists. getTag() lets subscribers
		// tell which picker the choice came from.
		EventBus.getDefault().post(new SCPickNumberEvent(getTag(), number, displayName));
	}

	@Override
	protected int getListItemLayout() {
		return R.layout.sc_picknumber_listitem;
	}

	@Override
	protected void onBindViewHolder(IPickNumberViewHolder vh) {
		super.onBindViewHolder(vh);
	}

	@Override
	protected IPickNumberViewHolder onCreateViewHolder(View view, SCViewDescription d) {
		return new SCPickNumberViewHolder(view, d);
	}

}
