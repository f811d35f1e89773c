/*
 * Controller for one contact list row. It turns clicks into navigation: a click on the row or the
 * picture opens contact detail, a long click shows a context dialog, and the details button picks
 * group or contact detail. Screens are opened through C2CallSdk.startControl() as an Activity, and
 * the group-detail and board events go to the request listener. Binding adds the details button
 * listener on top of the base picture-row binding. When the view leaves the window, the controller
 * stops listening to it and destroys itself.
 */
package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCOpenBoardEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenContactDetailEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenGroupDetailEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

/**
 * The Class SCContactListItemController.
 */
public class SCContactListItemController extends
		SCBasePictureListItemController<SCFriendData, IContactListItemViewHolder>
		implements IContactListItemController
{

	
	/**
	 * Instantiates a new sC contact list item controller.
	 *
	 * @param view the view
	 * @param viewDescription the view description
	 * @param friend the friend
	 */
	public SCContactListItemController(View view, final SCViewDescription viewDescription, final SCFriendData friend)
	{
		super(view, viewDescription, friend);
	}
	
	@Override
	public void onDestroy() {	
		super.onDestroy();
	}


	@Override
	public void onViewAttachedToWindow(View v) {

	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// The controller unregisters itself from the view first, so the view keeps no listener
		// pointing at a controller whose onDestroy has already run.
		v.removeOnAttachStateChangeListener(this);
		onDestroy();
	}

	@Override
	public void onMainViewClick(View v)
	{
		Ln.d("fc_tmp", "SCContactDListItemController.onMainViewClick()");
		openDetail();
	}
	
	@Override
	public void onMainViewLongClick(View v)
	{
		Ln.d("fc_tmp", "SCContactDListItemController.onMainViewLongClick()");
		onShowContextDialog();
	}


	/**
	 * Open board of contact
	 */
	public void showBoard(String gid) {
		if(getRequestListener() != null)
		{
			getRequestListener().onControllerEvent(new SCOpenBoardEvent(gid));
		}
	}

	@Override
	public void onPictureViewClick(View v)
	{
		Ln.d("fc_tmp", "SCContactDListItemController.onPictureviewClick()");
		openDetail();
	}


	@Override
	public void onButtonDetailsClick(View v)
	{
		// The data's manager decides the target. A group opens the group detail layout by its id,
		// and anything else opens contact detail with the whole SCFriendData.
		if(getData().getManager().isGroup()){
			onShowGroupDetailDetail(v);
		}
		else {
			onShowContactDetail(v);
		}
	}

	@Override
	public boolean openDetail()
	{
		// Unlike onButtonDetailsClick, this does not check isGroup. It always opens contact detail
		// and returns true.
		onShowContactDetail(this.getView());
		return true;
	}

	

	/**
	 * Fire open contact detail event.
	 */
	private void onFireOpenContactDetailEvent()
	{
		// With no request listener attached, no event is fired.
		if(getRequestListener() != null)
		{
			getRequestListener().onControllerEvent(new SCOpenContactDetailEvent(getData().getId(), getData().getUserType()));
		}
	}

	/**
	 * Loads the group in the background and fires an open group detail event.
	 */
	protected void onFireGroupDetailEvent()
	{
		if(getRequestListener() != null)
		{
			// createFriendGroup runs in doInBackground, off the UI thread. onSuccess then fires
			// SCOpenGroupDetailEvent with the built group, and it reads the request listener again
			// when it does.
			new SimpleAsyncTask<SCFriendGroup>(getContext()){

				@Override
				protected SCFriendGroup doInBackground(Void... vs) {
					return ContactExtra.createFriendGroup(getData().getId());
				}
				
				@Override
				protected void onSuccess(SCFriendGroup result) {
					getRequestListener().onControllerEvent(new SCOpenGroupDetailEvent(result));
				};
			}.execute();			
		}
	}

	/**
	 * Show detail for a group
	 */
	private void onShowGroupDetailDetail(final View v){

		// The row's own view is passed as the anchor, not the clicked view v.
		C2CallSdk.startControl().openGroupDetail(getContext(), this.getView(), R.layout.sc_group_detail, this.getData().getId(), StartType.Activity);
	}
	
	/**
	 * Show detail for one contact
	 */
	private void onShowContactDetail(final View v) {
		
		// The user type is logged with %d, so getUserType must yield an integer value.
		Ln.d("fc_tmp", "SCContactDListItemController.onShowContactDetail() - name: %s; email: %s; type: %d",
				getData().getDisplayName(),
				getData().getEmail(),
				getData().getUserType());
		C2CallSdk.startControl().openContactDetail(getContext(), this.getView(), R.layout.sc_contact_detail, getData(), StartType.Activity);
	}


	@Override
	protected IContactListItemViewHolder onCreateViewHolder(View view,
			SCViewDescription viewDescription)
	{
		return new SCContactListItemViewHolder(view, viewDescription);
	}

	@Override
	protected void onBindViewHolder(IContactListItemViewHolder viewHolder)
	{
		// The base class binds the shared picture views first. Only then is the details button
		// wired to onButtonDetailsClick.
		super.onBindViewHolder(viewHolder);
		onBindButtonDetails(viewHolder);
	}
	
	
	/**
	 * Binds the button details.
	 *
	 * @param viewHolder the view holder
	 */
	private void onBindButtonDetails(IContactListItemViewHolder viewHolder)
	{
		bindClickListener(viewHolder.getItemButtonDetails(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onButtonDetailsClick(v);
			}
		});
	}

	/**
	 * On create context dialog.
	 *
	 * @return the sC choice dialog
	 */
	protected SCChoiceDialog onCreateContextDialog()
	{		
		// The factory builds the long-click dialog from this controller. It may return null, which
		// onShowContextDialog accepts.
		return C2CallSdk.dialogFactory().createContactListItemDialog(this);

	}

	/**
	 * On show context dialog.
	 */
	protected void onShowContextDialog()
	{
		final SCChoiceDialog dlg = onCreateContextDialog();
		// A null dialog means a long click shows nothing.
		if(dlg != null){
			dlg.show();
		}
	}

}
