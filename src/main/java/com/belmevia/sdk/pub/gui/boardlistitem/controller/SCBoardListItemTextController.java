/*
 * Controller for plain text board items. setData makes the text view turn web URLs, email
 * addresses and map addresses into links. A click on the main view, or on the text view once
 * onBindTextView has wired it, goes first to onHandleActionType. That method asks
 * MessageActionHandler to handle the event and then checks for an offerwall action, and the base
 * click behaviour runs only when neither reports the click as handled. Sharing sends the message's
 * display text.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.text.util.Linkify;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.actions.MessageActionHandler;
import com.belmevia.sdk.lib.messages.ActionResolver;
import com.belmevia.sdk.lib.contact2.ShareExtra;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.IBoardListItemTextDecorator;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemTextController extends SCBoardListItemBaseController<IBoardListItemTextViewHolder, IBoardListItemTextDecorator> implements IBoardListItemTextController {

	public SCBoardListItemTextController(View view, SCViewDescription vd, SCBoardEventData data) {
		super(SCBoardListItemType.Text, view, vd, data);
	}

	@Override
	public void setData(SCBoardEventData data, boolean force) {
		super.setData(data, force);
		// Link setup reads the holder and data, so it runs after the base class has taken the new
		// data.
		onHandleSystemMessage();
	}

	// -------------------------------------------------------------------------
	// Override
	// -------------------------------------------------------------------------
	@Override
	public void onShareMessage() {
		// Shares the manager's display text, not the description.
		ShareExtra.shareText(getContext(),  getData().getManager().getDisplayText());
	}
	
	@Override
	public void onMainViewClick(View view) {
		Ln.d("fc_tmp", "DefaultBoardListItemTextMediator.onMessageClicked() - action type: %s", getData().getManager().getActionType());
		// The base click runs only when onHandleActionType reports false.
		if(!onHandleActionType()){
			super.onMainViewClick(view);
		}
	}

	@Override
	public IBoardListItemTextViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCBoardListItemTextViewHolder(view, vd);
	}

	@Override
	protected void onBindViewHolder(IBoardListItemTextViewHolder holder) {
		super.onBindViewHolder(holder);
	}

	// -------------------------------------------------------------------------
	// Protected
	// -------------------------------------------------------------------------
	protected void onBindTextView(IBoardListItemTextViewHolder holder) {
		if(holder.getTextView() != null) {
			holder.getTextView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onMainViewClick(v);
				}
			});
		}
	}

	protected boolean onHandleActionType() {
		boolean result = false;
		
		// With no data the method returns false, so the base click behaviour runs.
		if(getData() == null)
			return result;
		
		// If MessageActionHandler handles the event, the offerwall check is skipped.
		if(handleHardMesageType())
			return true;
		// handleSoftMessageType returns false on every path. So this method returns true only when
		// the hard handler consumed the event, and an offerwall it opens still lets the base click
		// run.
		if(handleSoftMessageType())
			return true;
		
		return result;
	}

	private boolean handleHardMesageType() {
		return MessageActionHandler.getInstance().handleEvent(getContext(), getData());
	}
	
	private boolean handleSoftMessageType() {
		try {
			// The action type is resolved from the friend id and the display text, but the
			// description must also be non-null for the check to run at all.
			if(getData() != null && getData().getFriend() != null && getData().getDescription() != null) {
				SCMessageActionType actionType = ActionResolver.getInstance().resolveActionType(getData().getFriend().getId(), getData().getManager().getDisplayText());
				
				if(actionType == SCMessageActionType.LocalOfferwall) {
					// Opens the offerwall with the sc_offerwall layout, started as an Activity,
					// and passes null as the second argument.
					C2CallSdk.startControl().openOfferwall(getContext(), null, R.layout.sc_offerwall, StartType.Activity);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean isSystemMessageOfferwall() {
		return false;
	}

	/**
	 * Does nothing unless the view holder, its text view and the data are all present.
	 */
	protected void onHandleSystemMessage() {
		if(   getViewHolder() != null 
			&& getViewHolder().getTextView() != null 
			&& getData() != null) {
		
			getData().getManager().getDisplayText();
			// Android applies the auto-link mask to text set on the view after this call, turning
			// web URLs, email addresses and map addresses into links.
			getViewHolder().getTextView().setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
			getViewHolder().getTextView().setLinksClickable(true);
		}
	}	

	


}
