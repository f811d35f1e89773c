/*
 * Controller for call entries on the board: it adds call, video and message buttons to the base
 * row and routes their clicks. A user id that is a phone number goes straight to CallManager for a
 * call. Other ids need a resolved friend and go through SCCommunicationButtonsHandler, with call
 * and video first storing the friend as the active_friend selection. Clicking the row clears the
 * user's missed calls before the base click handling runs.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.content.Intent;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.ringback.CallManager;
import com.belmevia.sdk.pub.activities.SCContactDetailFragmentActivity;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.IBoardListItemCallDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCCommunicationButtonsHandler;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.SCSelectionManager;

public class SCBoardListItemCallController extends SCBoardListItemBaseController<IBoardListItemCallViewHolder, IBoardListItemCallDecorator> 
										implements IBoardListItemCallController 
{

	public SCBoardListItemCallController(View view, SCViewDescription desc, SCBoardEventData data) {
		super(SCBoardListItemType.Call,  view, desc, data);
	}
		
	@Override
	public void onMainViewClick(View v) {
		// Missed calls are cleared before delegating, so the count resets even when the base click
		// does nothing else.
		SCMissedCallManager.clear(getUserid());
		super.onMainViewClick(v);
	}
	
	@Override
	public void onButtonCallClick(View v) {
		Ln.d("fc_tmp", "DefaultBoardListItemCallMediator.onButtonCallClick() - data: %s" , getData());
		if(getData() == null) {
			Ln.w("fc_tmp", "* * * Warning: SCBoardListItemCallController.onButtonCallClick() - data is null");
			return;
		}
		
		String userid = getUserid();
		
		// A phone number starts a call directly, with no friend needed. A non-phone id with no
		// resolved friend makes the click do nothing.
		if(StringExtra2.isPhoneNumber(userid)) {
			CallManager.getInstance().startCall(this, userid, true, false, false);
		}else if(getData().getFriend() != null) {
			onPrepareCommunaticationButtonClicked();
			SCCommunicationButtonsHandler.instance().processCallClicked(getContext(), this, getData().getFriend());
		}
	}

	@Override
	public void onButtonVideoClick(View v) {
		Ln.d("fc_tmp", "DefaultBoardListItemCallMediator.onButtonVideoClick()");
		// Needs both data and a friend; unlike the call button, there is no phone-number path.
		if(getData() != null && getData().getFriend() != null) {
			onPrepareCommunaticationButtonClicked();
			SCCommunicationButtonsHandler.instance().processVideoClicked(getContext(), this, getData().getFriend());
		}
	}

	@Override
	public void onButtonMessageClick(View v) {
		Ln.d("fc_tmp", "DefaultBoardListItemCallMediator.onButtonMessageClick()");
		// Unlike call and video, this does not update the active_friend selection first.
		if(getData() != null && getData().getFriend() != null) {
			SCCommunicationButtonsHandler.instance().processSendMessageClicked(getContext(), this, getData().getFriend());
		}
	}	

	@Override
	public String getUserid() {
		// Null when no data is bound.
		return getData() != null ? getData().getUserid() : null;
	}

	@Override
	public IBoardListItemCallViewHolder onCreateViewHolder(View parent, SCViewDescription vdesc) {
		return new SCBoardListItemCallViewHolder(parent, vdesc);
	}

	@Override
	protected void onBindViewHolder(IBoardListItemCallViewHolder viewHolder) {
		// The buttons are bound after the base binding. Each binder skips a button the view holder
		// does not provide.
		super.onBindViewHolder(viewHolder);
		onBindButtonCall(viewHolder);
		onBindButtonVideo(viewHolder);
		onBindButtonMessage(viewHolder);		
	}	

	private void onBindButtonCall(IBoardListItemCallViewHolder viewHolder) {
		if(viewHolder.getButtonCall() != null) {
			viewHolder.getButtonCall().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonCallClick(v);
				}
			});
		}		
	}	

	private void onBindButtonVideo(IBoardListItemCallViewHolder viewHolder) {
		if(viewHolder.getButtonVideo() != null) {
			viewHolder.getButtonVideo().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonVideoClick(v);
				}
			});
		}		
	}	

	private void onBindButtonMessage(IBoardListItemCallViewHolder viewHolder) {
		if(viewHolder.getButtonMessage() != null) {
			viewHolder.getButtonMessage().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonMessageClick(v);
				}
			});
		}		
	}

	/**
	 * Replaces the active_friend selection with only this friend, and a phone-number user leaves
	 * it unchanged. It reads the friend without a null check, and both callers reach it only with
	 * a friend set.
	 */
	private void onPrepareCommunaticationButtonClicked() {
		if( !StringExtra2.isPhoneNumber(getUserid())) {
			SCSelectionManager.instance().clear("active_friend");
			SCSelectionManager.instance().addToSelection("active_friend", getData().getFriend().getId());
		}		
	}

	@Override
	public void onProfileBitmapLoaded() {
		
	}

	protected void showContactDetail() {
		// A test-call friend gets no detail screen. A missing friend or manager throws inside the
		// try and is only printed.
		try {
			if(!getData().getFriend().getManager().isTestCall()) {
				Intent intent = new Intent(getContext(), SCContactDetailFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.userids", getData().getFriend().getId());
				intent.putExtra("com.belmevia.sdk.user_type", getData().getFriend().getUserType());
				getContext().startActivity(intent);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}	
		
}
