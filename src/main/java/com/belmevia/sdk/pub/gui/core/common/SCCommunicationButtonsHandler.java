/*
 * Single shared handler that turns taps on a contact's call, video and message buttons into
 * actions. Call and video taps read the contact's online status and show an offline dialog when it
 * cannot be reached. Otherwise they go through call, which returns early whenever
 * ConnectionGuard.isConnected reports true, sends a push message to contacts with Push status, and
 * otherwise starts the call through CallManager. The static push method sends the stored or
 * default push text and reports the outcome in a message box.
 */
package com.belmevia.sdk.pub.gui.core.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.ringback.CallManager;
import com.belmevia.sdk.lib.runtime.ConnectionGuard;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;
import com.belmevia.sdk.pub.gui.dialog.SCMessageBox;

public class SCCommunicationButtonsHandler {
	/**
	 * Created eagerly; the private constructor makes this the only instance.
	 */
	private static SCCommunicationButtonsHandler __instance = new SCCommunicationButtonsHandler();
	public static SCCommunicationButtonsHandler instance(){
		return __instance;
	}
	
	private SCCommunicationButtonsHandler(){}
	
	public void processCallClicked(Activity activity, IUserController<?> controller, SCFriendData data){
		if(data == null){
			Ln.w("fc_tmp", "* * * Warning: SCCommunicationButtonsHandler.processCallClicked() - contact is null!");
			return;
		}
		
		SCOnlineStatus stat = data.getManager().getStatus();
		Ln.d("fc_tmp", "SCCommunicationButtonsHandler.processCallClicked() - userid: %s, status: %s", data.getId(), stat);
		
		
		// Phone-number contacts skip the offline dialog because call dials them whatever their
		// status.
		if(stat.isAvailable() == false && StringExtra2.isPhoneNumber(data.getId()) == false){
			C2CallSdk.dialogFactory().createOfflineComunicationDialog(controller);
		} else {
			call(controller, data, false);
		}
	}
	
	public void processVideoClicked(Activity activity, IUserController<?> controller, SCFriendData data)
	{
		if(data == null)
			return;
		
		if(StringExtra2.isPhoneNumber(data.getId())){
			// Video is refused for phone-number contacts with a short centered toast.
			ToastExtra.showToast(controller.getContext(), R.string.sc_msg_friend_video_not_available, Toast.LENGTH_SHORT, Gravity.CENTER);
		} else {
			SCOnlineStatus stat = data.getManager().getStatus();

			if(stat.isAvailable() == false){
				C2CallSdk.dialogFactory().createOfflineComunicationDialog(controller);
			} else {
				call(controller, data, true);
			}
		}
	}
	
	public void processSendMessageClicked(Activity activity, IUserController<?> controller, SCFriendData data){
		if(data == null)
			return;
		
		// Returns without opening the board whenever isConnected reports true; data is used only
		// for the null check, and the board opens for the controller's user id.
		if( ConnectionGuard.isConnected(controller.getContext(), null))
			return;
			
		C2CallSdk.startControl().openBoard(activity, null, R.layout.sc_board, controller.getUserid(), StartType.Activity);
	}	
	
	private void call(IUserController<?> controller, SCFriendData data, boolean withVideo){

		if(data == null){
			Ln.w("fc_tmp", "* * * Warning: SCCommunicationButtonsHandler.call() - contact is null!");
			return;
		}
		
		// Same guard as processSendMessageClicked: a true result stops the call.
		if(ConnectionGuard.isConnected(controller.getContext(), null)){
			return;
		}
		
		// Push status is checked before availability, so a Push contact gets a push message and no
		// call.
		if(data.getManager().getStatus() == SCOnlineStatus.Push){
			push(controller.getContext(), data);
			return;
		}
		
		// Phone numbers are dialed whatever their status; other contacts are called only when
		// available, and the rest get an offline toast.
		if(data.getManager().getStatus().isAvailable() || true == StringExtra2.isPhoneNumber(data.getId())){
			Ln.d("fc_tmp", "SCCommunicationButtonsHandler.call() - calling: %s", data.getId());
			CallManager.getInstance().startCall(controller, data.getId(), false, withVideo, data.getManager().isGroup());
		} else {
			showFriendOfflineMessage(controller.getContext(), data);
		}
	}
	

	public static void push(Context ctx, SCFriendData data){
		if(data == null)
			return;
		
		if(ConnectionGuard.isConnected(ctx))
			return;
		
		// Artificial users are never sent a push message.
		if( data.getManager().isArtificialUser() )
			return;
		
		// Reads the user's saved push text and falls back to the default push string when none is
		// stored.
		final String defaultPushMsg = PreferenceHelper.getStringPref(ctx, 
				ctx.getResources().getString(R.string.key_defaultPushMessage),
				ctx.getResources().getString(R.string.sc_push_default_text));

		boolean isSent = C2CallServiceMediator.getInstance().sendPushMessage(
				1, data.getId(), defaultPushMsg);
		
		// The send result chooses between the sent confirmation and a generic error box.
		if(isSent){
			SCMessageBox.showInfo(ctx, ctx.getResources().getString(R.string.sc_msg_push_sent));
		} else {
			SCMessageBox.showError(ctx, ctx.getResources().getString(R.string.sc_msg_unknown_error));
		}
	}
	
	private void showFriendOfflineMessage(Context ctx, SCFriendData data){
		// The contact's display name is formatted into the offline message.
		ToastExtra.showToastMessage(ctx, 
				String.format(ctx.getString(R.string.sc_msg_friend_offline), data.getDisplayName()),
				Toast.LENGTH_SHORT, Gravity.CENTER);
	}	
}
