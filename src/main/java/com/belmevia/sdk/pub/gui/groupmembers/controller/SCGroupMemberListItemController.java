/*
 * Drives one row of a group member list: it builds the row's view holder, binds the details button
 * to its own click handler, and reacts to row, picture and details button clicks. Row clicks, and
 * details clicks for ordinary members, open the contact detail screen through the SDK start
 * control. A member of user type 4 is instead invited by adding them as a friend on a background
 * task. After a successful invite the member's type is reset to 0 and the data manager stores it,
 * so later binds no longer treat the row as invitable. Detaching the row's view tears the
 * controller down.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.EmailSender;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

public class SCGroupMemberListItemController extends SCBasePictureListItemController<SCFriendData, IGroupMemberListItemViewHolder> implements IGroupMemberListItemController {

	public SCGroupMemberListItemController(View view, SCViewDescription desc, SCFriendData data) {
		super(view, desc, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewAttachedToWindow(View view) {

		Ln.d("fc_tmp", "SCGroupMemberListItemController.onViewAttachedToWindow() - %s", view);
	}
	
	@Override
	public void onViewDetachedFromWindow(View view) {
		
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onViewDetachedFromWindow() - %s", view);
		// Unregisters the controller before destroying it, so the detached view no longer calls
		// back into a controller that is being torn down.
		view.removeOnAttachStateChangeListener(this);
		onDestroy();
	}
	


	@Override
	public void onMainViewClick(View view) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onMainViewClick()");
        // Unlike the details button path, this one passes the clicked row view and StartType.Auto
        // instead of a null view and StartType.Activity.
        C2CallSdk.startControl().openContactDetail(getContext(), view, 
                    R.layout.sc_contact_detail, getData(), StartType.Auto);
	}

	@Override
	public void onPictureViewClick(View view) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onPictureviewClick()");
	}

	@Override
	public void onButtonDetailsClick(View view) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onButtonDetailsClick() - contact type: %d", getData().getUserType());
		
		// user type 4: contact is not yet a registered friend and has to be invited
		if(getData().getUserType() == 4) {
			onInviteForeignUser();
		}
		else {
			C2CallSdk.startControl().openContactDetail(getContext(), null, R.layout.sc_contact_detail, getData(), StartType.Activity);
		}
	}

	@Override
	protected IGroupMemberListItemViewHolder onCreateViewHolder(View view, SCViewDescription desc) {
		return new SCGroupMemberListItemViewHolder(view,desc);
	}
	


	@Override
	protected void onBindViewHolder(IGroupMemberListItemViewHolder viewHolder) {
		Ln.d("fc_tmp", "SCGroupMemberListItemController.onBindViewHolder()");
		super.onBindViewHolder(viewHolder);
		// Adds the details button listener on top of the base class binding; the decorator decides
		// whether that button is shown at all.
		onBindButtonDetails(viewHolder);
	}
	

	private void onBindButtonDetails(IGroupMemberListItemViewHolder viewHolder) {
		this.bindClickListener(viewHolder.getItemButtonDetails(), new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				SCGroupMemberListItemController.this.onButtonDetailsClick(view);
			}
		});
	}
	
	protected void onInviteForeignUser() {
		String msg  = getContext().getString(R.string.sc_msg_fb_invite_successful);

		// The success message string is handed to SimpleAsyncTask along with the context;
		// doInBackground sends the friend request off the UI thread and onSuccess updates the
		// stored member.
		new SimpleAsyncTask<Boolean>(getContext(), 0L, msg) {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean bRet = false;
				
				try {
					SCFriendData data = SCGroupMemberListItemController.this.getData();
					String email	 = EmailSender.getInviteEmailText(C2CallSdk.context());
					String message = PreferenceHelper.getStringPref(SCGroupMemberListItemController.this.getContext(), R.string.key_defaultInviteMessage, email);
					SCInvitation invite = new SCInvitation(data.getFirstname(), data.getLastname(), data.getEmail(), message);
					
					// The task's result is whatever addFriend returns for the member's email; if
					// any step throws, the exception is printed and the task yields false instead.
					return SCCoreFacade.instance().addFriend(data.getEmail());
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				return bRet;
			}

			@Override
			protected void onSuccess(Boolean result) {
				// Setting the type to 0 and storing all records means the next decorate hides the
				// add person button, and a details click opens the contact rather than inviting
				// again.
				SCGroupMemberListItemController.this.getData().setUserType(0);
				SCGroupMemberListItemController.this.getData().getManager().storeAll(true);
			}
			
			
			
		}.execute();
	}
}
