package com.belmevia.sdk.pub.gui.contactinvite.controller;

import android.view.View;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.cache.FriendLookup;
import com.belmevia.sdk.lib.contact2.EmailSender;
import com.belmevia.sdk.lib.contact2.InputDialogs;
import com.belmevia.sdk.lib.events2.InputResultListener;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsController;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.StringPair;

/**
 * Controller that lets the user select contacts and sends them an invitation.
 */
public class SCContactInviteController extends SCSelectContactsController
	implements IContactInviteController
{

	/**
	 * Instantiates a new SC contact invite controller.
	 * 
	 * @param view
	 *            the view
	 * @param viewDescription
	 *            the view description
	 * @param filterProvider
	 *            the filter provider
	 * @param query
	 *            the query
	 */
	public SCContactInviteController(View view, final SCViewDescription viewDescription,
			final IFilterProvider<SCFriendData, String> filterProvider, String query)
	{
		super(view, viewDescription, filterProvider, query);

	}

	/**
	 * Instantiates a new SC contact invite controller.
	 * 
	 * @param view
	 *            the view
	 * @param viewDescription
	 *            the view description
	 * @param filterProvider
	 *            the filter provider
	 * @param query
	 *            the query
	 */
	public SCContactInviteController(View view, final SCViewDescription viewDescription,
			final IFilterProvider<SCFriendData, String> filterProvider, StringPair query)
	{
		super(view, viewDescription, filterProvider, query);

	}

	
	@Override
	protected void onPostCommitSelection()
	{
		Ln.d("fc_tmp", "SCContactInviteController.onPostCommitSelection()");
		// With no selection the invite dialog is never shown and nothing is sent.
		if (getSelection() != null){
			// The selected entries are used as email addresses by the invite task.
			onInvite(getSelection().toArray(new String[0]));
		}
	}



	/**
	 * Invoked after contacts are selected. The list of selected contacts is
	 * passed in friends.
	 * 
	 * @param friends
	 *            the friends
	 */
	protected void onInvite(final String[] friends)
	{
		final String title = getContext().getString(R.string.sc_invite_title);
		final String content = EmailSender.getInviteEmailText(C2CallSdk.context());
		// The dialog is prefilled with the default invite email text, and whatever the user leaves
		// there becomes the message.
		InputDialogs.showInputDialogWithMessage(getContext(), //
				title, //
				content, //
				new InputResultListener() {

					@Override
					public void onInputResult(boolean result, String text)
					{
						// The edited text is sent as the same message to every selected address.
						if (result)
							onStartInviteThread(friends, text);
					}
				});	
	}

	/**
	 * Starts a task that sends an invitation to all selected contacts
	 * that are not friends yet.
	 * @param friends
	 * @param message
	 */
	private void onStartInviteThread(final String[] friends, final String message) {

		new SimpleAsyncTask<Boolean>(getContext()) {
			@Override
			protected Boolean doInBackground(Void... params)
			{
				// Stays false if any invitation throws; the remaining addresses are still invited.
				Boolean result = false;
				boolean failed = false;
				try {
					for (String email : friends) {
						// Addresses already in the friend cache are skipped, so existing friends
						// get no second invitation.
						if (FriendLookup.getInstance().containsEmail(email) == true) {
							Ln.d("fc_tmp", "SCContactInviteController.onInvite() - %s is already friend -> skip");
							continue;
						}
						// Only the email address and the message are set; the first two fields are
						// null.
						final SCInvitation invitation = new SCInvitation((String) null, (String) null, email, message);
						Ln.d("fc_tmp", "SCContactInviteController.onInvite() - %s...", email);
						try {
							C2CallServiceMediator.getInstance().inviteFriend(invitation, false);
						} catch(Exception e) {
							e.printStackTrace();
							failed = true;
							continue;
						}
						Ln.d("fc_tmp", "SCContactInviteController.onInvite() - %s... - done", email);
					}
					result = !failed;
				} catch(Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onSuccess(final Boolean result)
			{
				Ln.d("fc_tmp", "SCContactInviteController.onInvite() - success");
				// Refreshes the friend list so the newly invited contacts show up, e.g. for the
				// containsEmail check above.
				C2CallServiceMediator.getInstance().refreshFriends();
				Toast.makeText(SCContactInviteController.this.getContext(), R.string.sc_msg_batch_invite_success, Toast.LENGTH_SHORT).show();
				fireEvent(new SCFinishEvent());
			}
		}.execute();
	}
	
	
	@Override
	public void onSubmit(String[] friends)
	{
		// Only a null selection is handled here; it ends the flow without sending anything.
		if(friends == null)
		{
			Ln.d("fc_tmp", "SCContactInviteController.onCreateGroup() - no member selected -> do nothing");
			fireEvent(new SCFinishEvent());
		}
	}

}
