/*
 * Opens the URL carried by a Payment event through ActivityLauncher, using the context the
 * dispatcher passed in. Events of any other type are ignored, and no state is kept between events.
 */
package com.belmevia.sdk.lib.event.listener;

import android.content.Context;

import com.belmevia.sdk.lib.contact2.ActivityLauncher;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.PaymentEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

public class PaymentListener extends BaseEventListener {

	private Context context;

	public PaymentListener(EventDispatcher owner, Context context) {
		super(owner);
		this.context = context;
	}

	public void handlePayment(SCEvent event) {
		if (event.getEventType() == C2CallEventType.Payment) {
			PaymentEvent pevent = (PaymentEvent) event;
			ActivityLauncher.openUrl(context, pevent.getURL());
		}
	}
}
