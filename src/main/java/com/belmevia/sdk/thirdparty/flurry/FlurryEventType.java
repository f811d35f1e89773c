/*
 * Fixed set of analytics event names. The app refers to an event by its constant, and value()
 * gives the text that is reported.
 */
package com.belmevia.sdk.thirdparty.flurry;

/**
 * Analytics event names; value() is the name reported.
 */
public enum FlurryEventType {
	/**
	 * For every constant, the reported name matches its identifier character for character, so
	 * value() currently equals name(). A new constant can report a different name only through
	 * this argument.
	 */
	AarkiCPI("AarkiCPI"),
	CallByDialpad("CallByDialpad"),
	CallIn("CallIn"),
	CallOut("CallOut"),
	CallPSTN("CallPSTN"),
	CallTestCall("CallTestCall"),
	CallVoip("CallVoip"),
	ChangePassword("ChangePassword"),
	CreateGroup("CreateGroup"),
	GetUserSession("GetUserSession"),
	GetUserSessionFB("GetUserSessionFB"),
	InviteSingle("InviteSingle"),
	LoggedIn("LoggedIn"),
	MessageIn("MessageIn"),
	MessageOut("MessageOut"),
	OfferWallClicked("OfferWallClicked"),
	OfferWallEmpty("OfferWallEmpty"),
	OfflineByPacketFragmentation("OfflineByPacketFragmentation"),
	PushReceived("PushReceived"),
	RegisterClicked("RegisterClicked"),
	RegisterFacebook("RegisterFacebook"),
	RegisterFailed("RegisterFailed"),
	RegisterSuccess("RegisterSuccess"),
	RemoveCallHistory("RemoveCallHistory"),
	RemoveChatHistory("RemoveChatHistory"),
	RemoveContact("RemoveContact"),
	RemoveFriend("RemoveFriend"),
	RemoveMessageHistory("RemoveMessageHistory"),
	RichMediaSendContact("RichMediaSendContact"),
	RichMediaSendFriend("RichMediaSendFriend"),
	RichMediaSendLocation("RichMediaSendLocation"),
	RichMediaSendPhoto("RichMediaSendPhoto"),
	RichMediaSendVideo("RichMediaSendVideo"),
	RichMediaSendVoiceMail("RichMediaSendVoiceMail"),
	ShowPriceInfo("ShowPriceInfo"),
	SmsOut("SmsOut"),
	UpdateUserProfile("UpdateUserProfile"),
	VideoCallHangupClicked("VideoCallHangupClicked"),
	VideoCallInitite("VideoCallInitite"),
	VideoCallRotateCamClicked("VideoCallRotateCamClicked");

	private String _value;

	FlurryEventType(String value) {
		_value = value;
	}

	/**
	 * Returns the string given to the constructor.
	 */
	public String value() { return _value; }
}
