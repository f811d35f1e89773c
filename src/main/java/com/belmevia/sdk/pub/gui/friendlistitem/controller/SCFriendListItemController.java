/*
 * Controls one friend list row. A row click, a picture click or the details button refreshes the
 * friend's manager and opens a group or contact detail screen, depending on isGroup. A long click
 * shows a choice dialog. onCreate registers a presence observer that posts a re-decoration to the
 * controller's handler. onDestroy removes that observer, and it also runs when the view is
 * detached from the window. Toggling a favorite and sharing a call-me link each report success as
 * a boolean and return false on any exception.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.ShareExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCOpenBoardEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenContactDetailEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenGroupDetailEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.util.Observable;
import java.util.Observer;

public class SCFriendListItemController extends SCBasePictureListItemController<SCFriendData, IFriendListItemViewHolder> 
	implements IFriendListItemController{
	

	/*****************************************************************************
	 * Constructors
	 ****************************************************************************/
	/**
	 * Constructor
	 * 
	 * @param view
	 * @param vd
	 * @param data
	 */
	public SCFriendListItemController(View view, SCViewDescription vd,
			SCFriendData data) {
		super(view, vd, data);
	}
	
	/*****************************************************************************
	 * Overrides
	 ****************************************************************************/

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// The listener is removed first so no further attach-state callbacks reach this
		// controller. onDestroy then drops the presence observer registration.
		v.removeOnAttachStateChangeListener(this);
		onDestroy();
	}
	
	@Override
	public void onMainViewClick(View v) {
		Ln.d("fc_tmp", "SCFriendListItemController.onMainViewClick()");
		openDetail();
	}

	@Override
	public void onMainViewLongClick(View v) {
		Ln.d("fc_tmp", "SCFriendListItemController.onMainViewLongClick()");
		onShowContextDialog();
	}

	public void showBoard(String userId) {
		if(getRequestListener() != null){
			getRequestListener().onControllerEvent(new SCOpenBoardEvent(userId));
		}
	}

	@Override
	public void onPictureViewClick(View view) {
		Ln.d("fc_tmp", "SCFriendListItemController.onPictureviewClick()");
		openDetail();
	}

	/*************************************************************************
	 * Implementation of IFriendListItemController
	 *************************************************************************/
	@Override
	public void onButtonDetailsClick(View view) {
		// refresh runs before isGroup, so the group-or-contact choice is made on the manager's
		// refreshed state.
		getData().getManager().refresh();
		if(getData().getManager().isGroup()){
			onShowGroupDetail(view);
		}
		else{
			onShowContactDetail(view);
		}		
	}

	@Override
	public boolean openDetail() {
		getData().getManager().refresh();
		if(getData().getManager().isGroup()){
			onShowGroupDetail(getView());
		}
		else{
			onShowContactDetail(getView());
		}		
		// Returns true whichever detail screen was opened.
		return true;
	}
	
	
	/**
	 * Sends the friend id and user type to the request listener, if one is set; otherwise nothing
	 * happens.
	 */
	private void onFireOpenContactDetailEvent(){
		if(getRequestListener() != null){
			getRequestListener().onControllerEvent(new SCOpenContactDetailEvent(getData().getId(), getData().getUserType()));
		}
	}
	
	/**
	 * With no request listener, no task starts. Otherwise the group is built in doInBackground,
	 * and the group detail event is sent only from onSuccess.
	 */
	protected void onFireGroupDetailEvent(){
		if(getRequestListener() != null){
			new SimpleAsyncTask<SCFriendGroup>(getContext()){

				@Override
				protected SCFriendGroup doInBackground(Void... params) {
					return ContactExtra.createFriendGroup(getData().getId());
				}

				@Override
				protected void onSuccess(SCFriendGroup result) {
					getRequestListener().onControllerEvent(new SCOpenGroupDetailEvent(result));	
				}
				
			}.execute();
		}
	}


	protected void onShowGroupDetail(View view) {
		// Uses the controller's own view and passes only the friend id, opening the screen as an
		// Activity.
		C2CallSdk.startControl().openGroupDetail(getContext(), getView(), R.layout.sc_group_detail, getData().getId(), StartType.Activity);
	}

	protected void onShowContactDetail(View view){
		Ln.d("fc_tmp", "SCFriendListItemController.onShowContactDetail() - context: ", getContext());
		// Unlike the group path, this passes the whole friend data object rather than just its id.
		C2CallSdk.startControl().openContactDetail(getContext(), getView(), R.layout.sc_contact_detail, getData(), StartType.Activity);
	}

	/*****************************************************************************
	 * Lifecycle and view holder
	 ****************************************************************************/
	
	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher activityResultDispatcher) {
		super.onCreate(activity, activityResultDispatcher);
		// Pairs with the deleteObserver in onDestroy. Each created controller holds one
		// registration with the presence provider.
		ServiceAccessors.getPresenceProvider().addObserver(_presenceObserver);
	}

	@Override
	public void onDestroy() {
		// Removes the registration made in onCreate so later presence changes no longer
		// re-decorate this row.
		ServiceAccessors.getPresenceProvider().deleteObserver(_presenceObserver);
		super.onDestroy();
	}
	
	@Override
	protected IFriendListItemViewHolder onCreateViewHolder(View view,
			SCViewDescription vd) {
		return new SCFriendListItemViewHolder(view, vd);
	}

	@Override
	protected void onBindViewHolder(IFriendListItemViewHolder holder) {
		super.onBindViewHolder(holder);
		
		onBindButtonDetails(holder);
	}


	/**
	 * Does not decorate inside update. It posts onDecorate to the controller's handler, and if
	 * getHandler returns null the update is dropped.
	 */
	private final Observer _presenceObserver = new Observer(){
		@Override
		public void update(Observable observable, Object data) {
			Handler handler = getHandler();
			if(handler != null){
				handler.post(new Runnable(){

					@Override
					public void run() {
						onDecorate();
					}
					
				});
			}
		}		
	};

	private void onBindButtonDetails(IFriendListItemViewHolder holder) {
		// The details button routes through onButtonDetailsClick, so it refreshes and branches
		// exactly like a row click.
		bindClickListener(holder.getItemButtonDetails(), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonDetailsClick(v);				
			}

			
		});
	}

	@Override
	public SCListModus getModus() {
		// The modus is fixed at Normal. setModus ignores its argument, and isSelectable always
		// returns false, so the row never enters a selection state.
		return SCListModus.Normal;
	}

	@Override
	public void setModus(SCListModus modus) {
		//nothing
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	protected SCChoiceDialog onCreateContextDialog(){
		// The dialog factory receives this controller, so the dialog's choices can call back into
		// methods such as toggleFavorites or shareCallmeLink.
		return C2CallSdk.dialogFactory().createFriendListItemDialog(this);
	}
	
	protected void onShowContextDialog(){
		SCChoiceDialog dlg = onCreateContextDialog();
		// A null dialog means the long click shows nothing.
		if(dlg != null)
			dlg.show();
	}

	@Override
	public boolean toggleFavorites() {
		boolean result = false;
		// Without an id, nothing is toggled and false is returned. If toggleFavorite or onDecorate
		// throws, the stack trace is printed and false is returned. On success the row is
		// re-decorated so it shows the new state.
		if(getData().getId() != null){
			try {
				result = getData().getManager().toggleFavorite();
				onDecorate();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}


	@Override
	public boolean shareCallmeLink() {
		boolean result = false;
		try {
			// Returns true only when the data is the profile's call-me link, the profile has a
			// link object, and its link text is not empty; only then is the text handed to
			// ShareExtra.shareText. Every other path gives false, including an exception.
			if(!SCProfileHandler.instance().isCallmeLink(getData())){
				result =  false;
			}
			else{
				final SCCallMeLink callMeLink = SCProfileHandler.instance().getCallMeLink();
				if(callMeLink == null){
					result = false;
				}
				else{
					final String shareText = callMeLink.getLink();
					if(!StringExtra2.isEmpty(shareText)){
						ShareExtra.shareText(getContext(), shareText);
						result = true;
					}				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	

	
}
