/*
 * Contract for opening the SDK's screens and call views, with one method per destination. Most
 * open methods take the calling Activity or Context, a View, a request code and a StartType, plus
 * the data that screen needs, and return a boolean. Only toggleVideoCallFloatViewVisibility and
 * closeVideoCallFloatView return nothing.
 */
package com.belmevia.sdk.pub.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.video.IVideoSlave;

public interface IStartControl {
	boolean openMain(Activity a);
	/**
	 * Together with the two select methods, this is one of three methods that also take a
	 * Fragment, and it is the only one that takes a result file name.
	 */
	boolean openAudioRecord(Activity a, Fragment frag, final View v, final int requestCode, String resultFileName, StartType startType);
	/**
	 * The group filter has the same IFilterProvider type, over SCFriendData and String, that the
	 * select methods accept.
	 */
	boolean openContacts(Activity a, final View v, final int requestCode, final IFilterProvider<SCFriendData, String> groupfilter, StartType startType);
	/**
	 * Has the same parameters as openVideoChat: a Context instead of an Activity, and an
	 * IVideoSlave.
	 */
	boolean openVideoCall(Context ctx, View v, final int requestCode, IVideoSlave slave, StartType startType);
	boolean openIncomingCall(Activity a, View v, final int requestCode, SCIncomingCallData data, StartType startType);
	/**
	 * Overloaded with a variant that also takes a name. Both variants take a Context and call
	 * their StartType parameter evtType.
	 */
	boolean openCallbar(Context ctx, View v, String number, final int requestCode, StartType evtType);
	boolean openCallbar(Context ctx, View v, String number, String name, final int requestCode, StartType evtType);
	void toggleVideoCallFloatViewVisibility();
	void closeVideoCallFloatView();
	boolean openVideoCallFloatWindow(Context ctx);
	boolean openNewMessage(Activity a, View v, final int requestCode, SCFriendData data, StartType startType);
	boolean openContactInvite(Activity a, View v, final int requestCode, StartType startType);
	boolean openContactDetail(Activity a, View v, final int requestCode, SCFriendData data, StartType startType);
	boolean openForward(Activity a, View v, final int requestCode, SCCallForward forward, StartType startType);
	boolean openCallMeLink(Activity a, View v, final int requestCode, SCCallMeLink link, StartType startType);
	boolean openVerifyNumber(Activity a, View v, final int requestCode, StartType startType);
	boolean openBoard(Activity a, View v, final int requestCode, String query, StartType startType);
	boolean openProfile(Activity a, View v, final int requestCode, StartType startType);
	boolean openFriends(Activity a, View v, final int requestCode, StartType startType);
	boolean openAddFriend(Activity a, View v, final int requestCode, StartType startType);
	boolean openDialpad(Activity a, View v, final int requestCode, StartType startType);
	/**
	 * The two overloads identify the group either by its id string or by an SCFriendGroup object.
	 */
	boolean openGroupDetail(Activity a, View v, final int requestCode, String gid, StartType startType);
	boolean openGroupDetail(Activity a, View v, final int requestCode, SCFriendGroup group, StartType startType);
	boolean openAddGroup(Activity a, View v, final int requestCode, StartType startType);
	boolean openVideoChat(Context ctx, View v, final int requestCode, IVideoSlave slave, StartType startType);
	boolean openInvite(Activity a, View v, final int requestCode, SCInvitation invitation, StartType startType);
	boolean openRegister(Activity a, View v, final int requestCode, SCRegistrationData data, StartType startType);
	boolean openForgotPassword(Activity a, View v, final int requestCode, StartType startType);
	boolean openChangePassword(Activity a, View v, final int requestCode, StartType startType);
	/**
	 * The status choices are passed in by the caller as a String array.
	 */
	boolean openCustomStatus(Activity a, View v, final int requestCode, String[] statusArray, StartType startType);
	/**
	 * Both select methods share one parameter list: the host Activity and Fragment, a friend
	 * filter and an action string.
	 */
	boolean openSelectContacts(Activity a, Fragment frag, View v, final int requestCode, IFilterProvider<SCFriendData, String> filter, String action, StartType startType);
	boolean openSelectFriends(Activity a, Fragment frag, View v, final int requestCode, IFilterProvider<SCFriendData, String> filter, String action, StartType startType);
	boolean openOfferwall(Activity a, View v, final int requestCode, StartType startType);
	/**
	 * Along with openMain, one of only two open methods that take no StartType.
	 */
	boolean openShareLocation(Activity a, View v, final int requestCode);
}
