/*
 * Declares one factory method per screen, dialog or list row, each returning the view description
 * that a controller is built with. The implementation decides the concrete description for every
 * view. Only boardListItem returns a map instead of a single description.
 */
package com.belmevia.sdk.pub.gui.core.controller;

public interface IViewDescriptionFactory {
	
	SCViewDescription addFriend();
	SCViewDescription audioRecord();
	SCViewDescription board();
	/**
	 * Returns a map rather than one description, which is the form taken by the list controller
	 * constructors that accept an SCViewDescriptionMap for their item views.
	 */
	SCViewDescriptionMap boardListItem();
	SCViewDescription callbar();
	SCViewDescription callMeLink();
	SCViewDescription changePass();
	SCViewDescription contactDetail();
	SCViewDescription contacts();
	SCViewDescription customStatus();
	SCViewDescription dialpad();
	SCViewDescription forgotPass();
	SCViewDescription forwardCalls();
	SCViewDescription friendListItem();
	SCViewDescription friends();
	SCViewDescription groupDetail();
	SCViewDescription groupMemberListItem();
	SCViewDescription incomingCall();
	SCViewDescription invite();
	SCViewDescription login();
	SCViewDescription newMessage();
	SCViewDescription offerwall();
	SCViewDescription offerwallListItem();
	
	SCViewDescription pickNumber();
	SCViewDescription profile();
	SCViewDescription register();
	SCViewDescription selectContactListItem();
	SCViewDescription selectContacts();
	SCViewDescription selectFriends();
	SCViewDescription VideoCallFloatWindow();
	SCViewDescription shareLocation();
	SCViewDescription verifyNumber();
	SCViewDescription videoCall();
	SCViewDescription videoChat();
	SCViewDescription videoSlot();
}
