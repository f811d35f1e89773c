package com.belmevia.sdk.pub.c2callclient.events;

/**
 * Kind of a binder-side event; listeners switch on it before casting to the event class.
 */
public enum C2CallEventType {
	FinishedInitialization,
	IncomingCall,
	Call,
	CreditsUpdate,
	NotifyStatusChanged,
	NewRelations,
	Friends,
	GroupCall,
	GroupCallStarted,
	GroupCallTerminated,
	Presence,
	SipEvent,
	FirstVideoFrameReceived,
	CamPreviewSizeChanged,
	InsertMessage,
	PushEvent,
	BoardEvent,
	ReadReport,
	UserProfile,
	Error,
	Contacts,
	ConnectionLost,
	Generic,
	HandleInvite,
	Invite,
	LoginSuccess,
	MessageIn,
	OpenInvites,
	Payment,
	RemoveContact,
	RemoveFriend
}
