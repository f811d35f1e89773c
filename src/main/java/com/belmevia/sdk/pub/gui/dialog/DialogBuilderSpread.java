/*
 * Assembles a choice dialog of ways to spread the app from a controller's context. Each option
 * gets a title, a summary, an icon and a runnable that holds the controller. The Facebook option
 * appears only while a Facebook session is valid, and the SMS option only on a device with a SIM
 * card; the address book, email and add-friend options are always added. Rows show in the order
 * they are added, and each runnable reaches the screen through getController().getContext() when
 * its row is picked.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;

import java.util.Locale;

public class DialogBuilderSpread {
	public static SCChoiceDialog build(IController<?> controller) {
		SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		// The session is checked once, at build time, so a session that becomes valid later adds
		// no Facebook row to a dialog that is already built.
		if(FacebookManager.instance().isSessionValid()){
			builder.addItem(R.string.sc_dlg_spread_invite_fb_title, R.string.sc_dlg_spread_invite_fb_summary, R.drawable.sc_std_dialog_icon_facebook, new FacebookRunnable(controller));
		}
		builder.addItem(R.string.sc_dlg_spread_invite_addressbook_title, R.string.sc_dlg_spread_invite_addressbook_summary, R.drawable.sc_social_person, new LocalRunnable(controller));
		if(DeviceInfo.hasSimCard(controller.getContext()))
			builder.addItem(R.string.sc_dlg_invite_sms_title, R.string.sc_dlg_filter_friends_online_summary, R.drawable.ic_sc_social_chat_grey, new SmsRunnable(controller));
		builder.addItem(R.string.sc_dlg_spread_invite_email_title, R.string.sc_dlg_spread_invite_email_summary, R.drawable.sc_content_email, new SingleRunnable(controller)).
		 addItem( R.string.sc_dlg_invite_add_friend_title, R.string.sc_dlg_invite_add_friend_summary, R.drawable.sc_social_add_person, new AddFriendRunnable(controller));
	
	// Builds with no title, so the dialog hides its title bar; the result is null if the builder's
	// weakly held context has already been collected.
	return builder.build();
	}
	
	public static class LocalRunnable extends BaseItemRunnable<IController<?>>{

		public LocalRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
		}
		
	}
	public static class SmsRunnable extends BaseItemRunnable<IController<?>>{

		public SmsRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
		}
		
	}
	
	public static class SingleRunnable extends BaseItemRunnable<IController<?>>{

		public SingleRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			C2CallSdk.startControl().openInvite(
				getController().getContext(), null, R.layout.sc_invite, null, 
				StartType.Auto);	
		}
		
	}
	
	public static class FacebookRunnable extends BaseItemRunnable<IController<?>>{

		public FacebookRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			
			// The default locale's toString, such as en_US, is appended as the lang query value.
			String KSCFacebookInviteUrl = 
				"http://www.social-app.example/landingpage/fbmobile/index.html?lang=" + Locale.getDefault().toString();
			Ln.d("fc_tmp","DialgoInviteChoiceHandler.handleFacebookInvite() - %s", KSCFacebookInviteUrl);
			// A VIEW intent carrying the page URI lets the system choose the app that opens it.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(KSCFacebookInviteUrl));
			getController().getContext().startActivity(intent);
		
		}
		
	}
	
	public static class AddFriendRunnable extends BaseItemRunnable<IController<?>>{

		public AddFriendRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			C2CallSdk.startControl().openAddFriend(getController().getContext(), null, R.layout.sc_addfriend, StartType.Auto);
		}
		
	}
	
	
}
