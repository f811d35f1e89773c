/*
 * Wraps a board message as an InsertMessage event with an optional originator and a force-update
 * flag. If secure messaging is off in the SDK context and the message is encrypted, the
 * constructor replaces the message description with a localized placeholder string before storing
 * the message.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;

public class InsertMessageEvent extends SCEvent {
	private String _orig;
	private final SCBoardEventData _message;
	private final boolean _forceUpdate;
	/**
	 * Defaults forceUpdate to true and orig to null.
	 */
	public InsertMessageEvent(SCBoardEventData data, SCEventSource source) {
		this(data, source,  true);
	}
	
	public InsertMessageEvent(SCBoardEventData data, SCEventSource source, boolean forceUpdate) {
		this(data,null, source,  forceUpdate);
	}

	public InsertMessageEvent(SCBoardEventData data, String orig,  SCEventSource source, boolean forceUpdate) {
		super(C2CallEventType.InsertMessage, source);
		_orig = orig;
		// data and its manager are dereferenced here, so neither may be null.
		if(!SCSecurityFacade.instance().isSecureMessagingEnabled(C2CallSdk.context()) && data.getManager().isEncrypted())
			data.setDescription(C2CallSdk.context().getString(R.string.sc_encrypted_message));
		_message = data;
		_forceUpdate = forceUpdate;
	}

	public String getOrig() {
		return _orig;
	}

	public void setOrig(String orig) {
		this._orig = orig;
	}

	public SCBoardEventData getMessage() {
		return _message;
	}
	
	public boolean getForceUpdate() {
		return _forceUpdate;
	}

}
