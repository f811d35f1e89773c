/*
 * Keeps the shown friend, the extra data taken from its manager and an edit flag, and redraws
 * through a replaceable decorator whenever one of them changes. Button listeners bound in
 * onBindViewHolder route to public onButton…Click methods, so a subclass can override one button's
 * reaction. Saving runs in an async task's background step, which writes the extra data as XML
 * through the service mediator, refreshes contacts on success, and then ends edit mode.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.app.Activity;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.XmlUtils;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.gui.contactdetail.decorator.IContactDetailDecorator;
import com.belmevia.sdk.pub.gui.contactdetail.decorator.SCContactDetailDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCCommunicationButtonsHandler;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCEditModusChangedEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.util.EnumSet;

/**
 * Contact detail screen: shows a friend or address-book contact, calls, messages or invites it,
 * and edits the extra numbers stored for it.
 */
public class SCContactDetailController extends SCBasePictureController<IContactDetailViewHodler>
		implements IContactDetailController, IUserController<IContactDetailViewHodler> {

	private SCFriendData _data;
	private SCFriendExtraData _extraData;
	private boolean _isEditing = false;
	/**
	 * Defaults to the SDK decorator. setDecorator may swap it, and setting null turns decoration
	 * off because onDecorate checks for it.
	 */
	private IContactDetailDecorator _decorator = new SCContactDetailDecorator();

	public SCContactDetailController(View view, SCViewDescription vd) {
		super(view, vd);
	}

	public void setDecorator(IContactDetailDecorator decorator) {
		_decorator = decorator;
	}

	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
		super.onCreate(activity, dispatcher);
		// Draws the current data after the base creation steps; onDecorate skips the call while
		// there is no view holder.
		onDecorate();
	}

	protected void onDecorate() {
		if (_decorator != null && getViewHolder() != null) {
			_decorator.decorate(this);
		}
	}

	@Override
	public SCFriendData getData() {
		return _data;
	}

	@Override
	public void setData(SCFriendData data) {
		_data = data;
		// The extra data is fetched from the friend's manager on every set, so it always belongs
		// to the current friend. Null data clears both fields.
		_extraData = data != null ? data.getManager().getExtraData() : null;
		onDecorate();
	}

	@Override
	public SCFriendExtraData getExtraData() {
		return _extraData;
	}

	@Override
	public String getUserid() {
		return _data != null ? _data.getId() : null;
	}

	@Override
	public boolean isEditing() {
		return _isEditing;
	}

	@Override
	public void setEditing(boolean editing, boolean decorate) {
		_isEditing = editing;
		// A full redraw refreshes everything. Otherwise only the mode and save button are
		// refreshed, and only when there is data.
		if (decorate) {
			onDecorate();
		}
		else if (_decorator != null && getViewHolder() != null && _data != null) {
			_decorator.onDecorateModus(this);
			_decorator.onDecorateSaveButton(this);
		}
		// The event is fired on every call, even when the flag did not change or nothing was
		// redrawn.
		fireEvent(new SCEditModusChangedEvent());
	}

	/**
	 * Sends the edited extra numbers to the server and leaves edit mode.
	 */
	@Override
	public void save() {
		// Captured locally so the background step writes the object that was current when saving
		// started, even if setData replaces _extraData meanwhile.
		final SCFriendExtraData extra = _extraData;
		// With no extra data there is nothing to send, so edit mode ends at once without a server
		// call.
		if (extra == null) {
			setEditing(false, true);
			return;
		}
		new SimpleAsyncTask<Boolean>(getContext(), 0, null, getContext().getString(R.string.sc_msg_unknown_error)) {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Called on the manager before serialising, so its clean-up shows in the XML that
				// is written.
				extra.getManager().removeEmptyNumbers();
				boolean result = C2CallServiceMediator.getInstance().writeContact(XmlUtils.toXmlString(extra));
				// Contacts are refreshed only after a successful write; a failed write returns
				// false without refreshing.
				if (result) {
					C2CallServiceMediator.getInstance().refreshContacts();
				}
				return result;
			}

			@Override
			protected void onSuccess(Boolean result) {
				setEditing(false, true);
			}
		}.execute();
	}

	public void onButtonCallClick(View v) {
		// Call, video and message clicks are delegated to the shared handler with this controller
		// and the current friend, which is null if no data was set.
		SCCommunicationButtonsHandler.instance().processCallClicked(getContext(), this, _data);
	}

	public void onButtonVideoCallClick(View v) {
		SCCommunicationButtonsHandler.instance().processVideoClicked(getContext(), this, _data);
	}

	public void onButtonMessageClick(View v) {
		SCCommunicationButtonsHandler.instance().processSendMessageClicked(getContext(), this, _data);
	}

	public void onButtonInviteClick(View v) {
		// Without a friend there is no name or email to put in an invitation, so the click is
		// ignored.
		if (_data != null) {
			SCInvitation invitation = new SCInvitation(_data.getFirstname(), _data.getLastname(), _data.getEmail());
			C2CallSdk.startControl().openInvite(getContext(), v, R.layout.sc_invite, invitation, StartType.Activity);
		}
	}

	/**
	 * Adds an empty number of the first type the contact has no number for, and starts editing.
	 */
	public void onButtonAddNumberClick(View v) {
		// Without extra data no number can be added, so the click is logged and ignored and edit
		// mode is not entered.
		if (_extraData == null) {
			Ln.w("fc_tmp", "* * * Warning: SCContactDetailController.onButtonAddNumberClick() - no extra data");
			return;
		}
		EnumSet<SCPhoneNumberType> used = _extraData.getManager().getPhoneNumberMask();
		// Types are tried in enum declaration order, and None is skipped. If the first real type
		// is already used and the second is not, the second gets the empty number. When every type
		// is used, nothing is added, but edit mode still starts.
		for (SCPhoneNumberType type : SCPhoneNumberType.values()) {
			if (type != SCPhoneNumberType.None && !used.contains(type)) {
				_extraData.getManager().setPhoneNumber(type, "");
				break;
			}
		}
		setEditing(true, true);
	}

	public void onButtonSaveClick(View v) {
		save();
	}

	@Override
	protected IContactDetailViewHodler onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCContactDetailViewHolder(view, vd);
	}

	@Override
	protected void onBindViewHolder(IContactDetailViewHodler vh) {
		super.onBindViewHolder(vh);
		// Each listener calls the public handler instead of acting directly, so overriding a
		// handler changes what its button does.
		bindClickListener(vh.getItemButtonCall(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonCallClick(v);
			}
		});
		bindClickListener(vh.getItemButtonVideoCall(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonVideoCallClick(v);
			}
		});
		bindClickListener(vh.getItemButtonMessage(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonMessageClick(v);
			}
		});
		bindClickListener(vh.getItemButtonInvite(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonInviteClick(v);
			}
		});
		bindClickListener(vh.getItemButtonAddNumber(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonAddNumberClick(v);
			}
		});
		bindClickListener(vh.getItemButtonSave(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSaveClick(v);
			}
		});
	}

}
