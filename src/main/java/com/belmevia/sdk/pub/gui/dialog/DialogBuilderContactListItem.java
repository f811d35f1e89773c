/*
 * Builds the context menu for a contact list entry: view details, an optional Facebook call-me
 * share when a Facebook session is valid, toggle favourite, and switch the list into delete mode.
 * Each entry's runnable forwards to the friend list item controller. Delete mode removes nothing
 * itself; it fires an SCListModusChangedEvent through the controller so the list can change how it
 * behaves.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.events.SCListModusChangedEvent;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;

public class DialogBuilderContactListItem {
	
	public static SCChoiceDialog build(IFriendListItemController controller)
	{
		SCChoiceDialog.Builder dlg = new SCChoiceDialog.Builder(controller.getContext());
		dlg
			.addItem(R.string.sc_dlg_ctx_contact_details_title, R.string.sc_dlg_ctx_contact_details_summary, R.drawable.ic_sc_profile_grey, new  ViewDetailRunnable(controller))
		;
        // Unlike the add-friend dialog, this entry depends only on the Facebook session, not on
        // the profile's call-me link.
        if(FacebookManager.instance().isSessionValid()) {
            dlg.addItem(R.string.sc_dlg_spread_fb_share_callme_title, R.string.sc_dlg_spread_fb_share_callme_title, R.drawable.ic_sc_std_dialog_icon_call_me_link_grey, new ShareRunnable(controller));
        }
        dlg.addItem(R.string.sc_dlg_ctx_contact_favorite_title, R.string.sc_dlg_ctx_contact_favorite_summary, R.drawable.ic_sc_rating_important_grey, new ToggleFavoriteRunnable(controller))
            .addItem(R.string.sc_dlg_ctx_contact_delete_title, R.string.sc_dlg_ctx_contact_delete_summary, R.drawable.ic_sc_content_discard_grey, new DeleteModusRunnable(controller))
        ;
		return dlg.build();
	}
	
	
	public static class ViewDetailRunnable extends BaseItemRunnable<IFriendListItemController>
	{

		public ViewDetailRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().openDetail();
		}
	}
	
	public static class ToggleFavoriteRunnable extends BaseItemRunnable<IFriendListItemController>
	{
		public ToggleFavoriteRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			// No state is passed; the controller decides the new favourite value from the
			// contact's current one.
			getController().toggleFavorites();
		}
	}
	
	public static class FilterRunnable extends BaseItemRunnable<IFriendListItemController>
	{
		public FilterRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			throw new UnsupportedOperationException("not implemented yet");
		}
	}
	
	public static class ShareRunnable extends BaseItemRunnable<IFriendListItemController>
	{
		public ShareRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().shareCallmeLink();
		}
	}
	
	public static class DeleteModusRunnable extends BaseItemRunnable<IFriendListItemController>
	{
		public DeleteModusRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			// The list only switches into delete mode here; any actual removal is left to whoever
			// handles the modus event.
			getController().fireEvent(new SCListModusChangedEvent(SCListModus.Delete));
		}
	}
}
