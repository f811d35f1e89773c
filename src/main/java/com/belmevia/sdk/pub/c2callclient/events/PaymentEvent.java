/*
 * Carries a money amount and a URL as a Payment event from the app; the URL may be given as a URL
 * object or as a string.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCMoneyAmount;

import java.net.MalformedURLException;
import java.net.URL;

public class PaymentEvent extends SCEvent {
	private SCMoneyAmount _payment;
	private URL _url;
	
	public PaymentEvent() {
		super(C2CallEventType.Payment, SCEventSource.APP);
	}
	
	public PaymentEvent(SCMoneyAmount payment, URL url) {
		this();
		setPayment(payment);
		setUrl(url);
	}

	/**
	 * The string is parsed before anything is stored, so a malformed URL throws
	 * MalformedURLException and no event is built.
	 */
	public PaymentEvent(SCMoneyAmount payment, String url) throws MalformedURLException {
		this(payment, new URL(url));
	}

	public void setPayment(SCMoneyAmount payment) {
		_payment = payment;
	}
	
	public SCMoneyAmount getPayment() {
		return _payment;
	}
	
	public void setUrl(URL url) {
		_url = url;
	}
	
	public URL getURL() {
		return _url;
	}
}
