/*
 * Paints a row of the contact-selection list. After the base friend-row decoration it sets the
 * checkbox from the controller's selection state and picks the row background, and it replaces the
 * online-status line with the contact's e-mail address. Rows that lack a context, data or view
 * holder are logged and keep only the base decoration. inverseMode swaps which selection state
 * gets the normal background.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.decorator;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.cache.FriendLookup;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.decorator.core.SCBaseFriendListItemDecorator;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemController;

public class SCSelectContactItemDecorator 
	extends SCBaseFriendListItemDecorator<ISelectContactItemController> {
	
	private boolean _inverseMode = false;

	public SCSelectContactItemDecorator(boolean inverseMode) {
		_inverseMode = inverseMode;
	}
	
	public SCSelectContactItemDecorator() {
		this(false);
	}
	
	@Override
	public void decorate(ISelectContactItemController controller) {
		Ln.d("fc_tmp", "SCSelectContactItemDecorator.decorate()");
		super.decorate(controller);
		// These checks run after super.decorate, so the base decoration has already been applied
		// when invalid input is rejected.
		if(controller == null || controller.getContext(false) == null 
				|| controller.getData() == null || controller.getViewHolder() == null) {
			Ln.e("fc_error", "* * * Error: SelectContactItemDecorator.decorate() - invalid data: %s", controller);
			return;
		}
		decorateCheckbox(controller);
		decorateSelection(controller);
	}


	@Override
	protected void onDecortateOnlineStatus(ISelectContactItemController controller) {
		String email = controller.getData().getEmail();
		// A null address becomes "-", so the comparison and the lookup below need no null checks.
		email = email == null ? "-" : email; 
		// When the display name is just the address, a second line would repeat it, so the line is
		// hidden; its text is still set below.
		if(email.equals(controller.getData().getDisplayName())) {
			setVisibility(controller.getViewHolder().getItemOnlineStatus(), false);
		}
		else {
			setVisibility(controller.getViewHolder().getItemOnlineStatus(), true);
		}
		
		email = FriendLookup.getInstance().containsEmail(email) ? 
				email + " (" + controller.getContext().getString(R.string.sc_invite_addressbook_already_friends) + ")" : email;
		setText(controller.getViewHolder().getItemOnlineStatus(), email);

	}

	@Override
	protected int getOnlineStatusVisibility(SCFriendData data) {
		int result = View.GONE;
		// The status line is visible only when the e-mail and the display name differ, as judged
		// by StringExtra2.equalsNullSafe.
		if(!StringExtra2.equalsNullSafe(data.getEmail(), data.getDisplayName())) {
			result = View.VISIBLE;
		}
		return result;
	}

	void decorateCheckbox(
			ISelectContactItemController controller) {
		// The checkbox state mirrors controller.isSelected, which the controller's checkbox
		// listener compares against before it toggles.
		SCBaseDecorator.setChecked(controller.getViewHolder().getItemCheckBox(), controller.isSelected());
		
	}

	void decorateSelection(
			ISelectContactItemController controller) {
		if(controller.getViewHolder() != null) {
			int background = getSelectedBackground(controller);
			// The checkbox is made visible on every decoration, whatever the selection state.
			setVisibility(controller.getViewHolder().getItemCheckBox(), true);
			setBackgroundResource(controller.getViewHolder().getMainView(), background);
		}
	}


	protected int getSelectedBackground(ISelectContactItemController controller) {
		boolean highlight = controller.isSelected();
		// XOR: with inverseMode false, a selected row gets the normal drawable and an unselected
		// row the disabled drawable; with inverseMode true the two swap.
		highlight=_inverseMode ^ highlight;
		Ln.d("fc_tmp", "SelectContactItemDecorator.getSelectedBackground() - %b / %b -> %b", _inverseMode, controller.isSelected(),  highlight);
		return highlight ? R.drawable.sc_std_listitem_normal : R.drawable.sc_std_listitem_disabled;
	}

	protected int getUnselectedBackground(ISelectContactItemController controller) {
		// Rows whose status is ActiveGroup get the highlight drawable; all others, and rows
		// without data, get the plain background.
		return controller.getData() != null && controller.getData().getManager().getStatus() == SCOnlineStatus.ActiveGroup ?
				R.drawable.sc_std_listitem_highlight_background : R.drawable.sc_std_listitem_background;
	}
}
