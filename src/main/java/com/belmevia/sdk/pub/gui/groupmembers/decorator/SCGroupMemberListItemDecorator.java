/*
 * Sets the visual state of a group member row on top of the shared friend row decoration. It first
 * checks that the controller, its data and its view holder all exist, lets the base decorator run,
 * and then sets the details button, favorite icon and secure icon. Each of these is derived from
 * the member's current data, so running decorate again after the data changes refreshes the row.
 */
package com.belmevia.sdk.pub.gui.groupmembers.decorator;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.datamanager.FavoriteManager;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.gui.friendlistitem.decorator.core.SCBaseFriendListItemDecorator;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemController;

public class SCGroupMemberListItemDecorator extends
		SCBaseFriendListItemDecorator<IGroupMemberListItemController> {

	@Override
	public void decorate(IGroupMemberListItemController controller) {
		Ln.d("fc_tmp", "GroupMemberListItemDecorator.decorate");
		// A single missing piece aborts all decoration, including the base class part, leaving the
		// row's views unchanged.
		if(controller == null || controller.getData() == null || controller.getViewHolder() == null) {
			Ln.e("fc_error", "* * * Error: FriendListItemDecorator.decorate() - invalid data: %s", controller);
			return;
		}
		
		super.decorate(controller);
		
		onDecorateDetailsButton(controller);
		onDecorateFavoriteIcon(controller);
		onDecorateSecureIcon(controller);
	}

	
    private void onDecorateSecureIcon(IGroupMemberListItemController controller) {
        if(controller != null) {
            // While secure messaging is off, the icon stays hidden whatever key the member has.
            if(!SCSecurityFacade.instance().isSecureMessagingEnabled(controller.getContext())) {
                this.setVisibility(controller.getViewHolder().getItemSecureIcon(), false);
            }
            else {
                String pubKey = controller.getData().getPublicKey();
                Ln.d("fc_tmp", "SCGroupMemberListItemDecorator.onDecorateSecureIcon() - pubkey: %s", pubKey);
                // With secure messaging on, a member with a non-empty public key shows the icon
                // and an empty key hides it.
                boolean visible = !StringExtra2.isEmpty(pubKey);
                this.setVisibility(controller.getViewHolder().getItemSecureIcon(), visible);
            }
        }
    }
	
    protected void onDecorateFavoriteIcon(IGroupMemberListItemController controller)  {
        if(controller != null) {
            final int visibility;
            String userId = controller.getData().getId();
            // The id is checked for emptiness before FavoriteManager is asked; GONE, unlike
            // INVISIBLE, also removes the icon's space from the layout.
            boolean visible = !StringExtra2.isEmpty(userId) && FavoriteManager.isFavorite(userId);
            visibility = visible ? View.VISIBLE : View.GONE;
            
            this.setVisibility(controller.getViewHolder().getItemFavoriteIcon(), visibility);
        }
    }

	protected void onDecorateDetailsButton(IGroupMemberListItemController controller)  {
		View vDetailsButton = controller.getViewHolder().getItemButtonDetails();
		if(vDetailsButton != null) {
			// user type 4: contact can be invited, show the "add person" button
			if(controller.getData().getUserType() == 4) {
				// This pairs with the controller: clicking this button for a type 4 member starts
				// the invite instead of opening contact details.
				setImageOrBackgroundResource(vDetailsButton, R.drawable.ic_sc_social_add_person_grey);
                this.setVisibility(vDetailsButton, true);
			}
			else {
                this.setVisibility(vDetailsButton, false);
			}
		}
	}

	
}
