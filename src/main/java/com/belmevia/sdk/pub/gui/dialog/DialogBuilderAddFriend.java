/*
 * Builds the add-friend choice dialog: an invite entry, an optional Facebook share of the user's
 * call-me link, and a create-group entry. The share entry appears when the Facebook session is
 * valid and the current profile has an active call-me link. Choosing it opens a four-line editor
 * prefilled with a default message, and confirmed text goes to a background task that posts the
 * link to the user's Facebook feed. Invite delegates to the SDK dialog factory, and create-group
 * opens the contact-selection screen.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.dialog.DialogAction;
import com.belmevia.sdk.lib.dialog.InputTextDialog;
import com.belmevia.sdk.lib.dialog.DialogListener;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.fbconnect.FBExtra;

public class DialogBuilderAddFriend {

	public static SCChoiceDialog build(IController<?> controller)
	{
		SCChoiceDialog.Builder dlg = new SCChoiceDialog.Builder(controller.getContext());
		dlg
			.addItem(
					R.string.sc_dlg_spread_invite_title,
					R.string.sc_dlg_spread_invite_summary,
					R.drawable.sc_social_add_person,
					new InviteRunnable(controller));
		
		// Without a valid Facebook session the profile is not read at all, and the menu holds just
		// invite and create-group.
		if(FacebookManager.instance().isSessionValid())
		{
			// A null profile skips the share entry instead of failing.
			SCProfile profile =  C2CallServiceMediator.getInstance().getEventHandler().getUserProfileData().getProfile();
			//Show only when a call-me link is active
			if(profile != null && profile.isCallMeLinkActive())
			{
				dlg.addItem(
						R.string.sc_dlg_spread_fb_share_callme_title, 
						R.string.sc_dlg_spread_fb_share_callme_summary, 
						R.drawable.sc_std_dialog_icon_call_me_link,
						new FBShareCallmeRunnable(controller));				
			}			
		}
		
		// Create-group is added after the optional share entry, so it stays last whether or not
		// sharing is offered.
		dlg
			.addItem(
					R.string.sc_dlg_spread_create_group_title, 
					R.string.sc_dlg_spread_create_group_title_summary, 
					R.drawable.sc_social_add_group, 
					new CreateGroupRunnable(controller));
		
		return dlg.build();
	}
	

    public static class FBShareCallmeRunnable extends BaseItemRunnable<IController<?>> {

		public FBShareCallmeRunnable(IController<?> controller) {
			super(controller);           
		}
		
		@Override
		public void run() {
			// The controller's Activity is captured as final because both the dialog and the later
			// async task need it.
			final Activity context = getController().getContext();
			final InputTextDialog dialog = new InputTextDialog(context);
			// The input is set to top gravity, multi-line text, four visible lines and a vertical
			// scroll bar so a longer post can be edited in place.
			dialog.getInputField().setGravity(Gravity.TOP);			
			dialog.getInputField().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			dialog.getInputField().setLines(4);
			dialog.getInputField().setVerticalScrollBarEnabled(true);
			// The field starts with the default share text, which the user may edit or replace.
			dialog.getInputField().setText(context.getString(R.string.sc_share_fb_callme_text));
			dialog.setTitle(R.string.sc_dlg_fb_message);
            dialog.setListener(new DialogListener() {
                @Override
                public void onDismiss(DialogAction action, Object... args) {
                    try {
                        // Only Positive shares, and an empty message is passed on as is because
                        // nothing checks it here.
                        if (action == DialogAction.Positive) {
                            String message = dialog.getText();
                            startShareCallmeLinkThread(context, message);
                        }
                    } catch (Exception e) {
                        // Exceptions from reading the text or starting the task are printed and
                        // not shown to the user.
                        e.printStackTrace();
                    }
                }
            });
			dialog.show();
		}
    };
    
    private static void startShareCallmeLinkThread(final Activity context, final String message)
    {
		new SimpleAsyncTask<Boolean>(context, 
				0,
				context.getString(R.string.sc_msg_fb_share_callme_success), 
				context.getString(R.string.sc_msg_unknown_error)
		)
		{
			@Override
			protected Boolean doInBackground(Void... params) {
																				
				// The profile is read again in the background instead of reusing the one checked
				// in build, so a link switched off in the meantime makes the task return false
				// rather than post.
				SCProfile profile =  C2CallServiceMediator.getInstance().getEventHandler().getUserProfileData().getProfile();
				
				if(profile != null && profile.isCallMeLinkActive())
				{
					String callmeLink = profile.getCallMeLink().getLink();
					Ln.d("fc_tmp", "Callmelink: %s", callmeLink);
					// FBExtra turns the message and link into a post bundle, and feedMe publishes
					// it; true is returned without looking at any outcome of feedMe.
					Bundle bundle = FBExtra.getDefaultShareCallMeBundle(context, message, callmeLink);
					FacebookManager.instance().feedMe(bundle);			
					return true;		
				}
				
				return false;							
			}
		}.execute();
    }
    
	

	public static class InviteRunnable extends BaseItemRunnable<IController<?>>
	{
		public InviteRunnable(IController<?> controller) {
			super(controller);
		}

		public void run()
		{
			// The factory may return null, and then nothing is shown.
			SCChoiceDialog dialog = C2CallSdk.dialogFactory().createInviteDialog(getController());
			if(dialog != null){
				dialog.show();
			}
		}
	}
	
	
	public static class CreateGroupRunnable extends BaseItemRunnable<IController<?>>
	{
		public CreateGroupRunnable(IController<?> controller) {
			super(controller);
		}

		public void run()
		{
            // Opens group creation on the contact-selection layout with StartType.Auto, where the
            // offer wall passes StartType.Activity.
            C2CallSdk.startControl().openAddGroup(getController().getContext(), null, R.layout.sc_select_contacts, StartType.Auto);
		}
	}
}
