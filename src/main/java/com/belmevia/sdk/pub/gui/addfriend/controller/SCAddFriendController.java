/*
 * Reads the address from the view holder's text field and rejects empty input with an inline
 * error. Otherwise it adds the friend through SCCoreFacade in a SimpleAsyncTask and fires
 * SCFinishEvent on success. The view holder comes from onCreateViewHolder, and the editor listener
 * is attached in onBindViewHolder.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

/**
 * Adds the user whose e-mail address is entered as a friend; the input's done action submits.
 */
public class SCAddFriendController extends SCBaseController<IAddFriendViewHolder> implements IAddFriendController {

	public SCAddFriendController(View view, SCViewDescription vd) {
		super(view, vd);
	}

	@Override
	protected IAddFriendViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCAddFriendViewHolder(view, vd);
	}

	@Override
	protected void onBindViewHolder(IAddFriendViewHolder vh) {
		bindEditActionListener(vh.getItemEditFriend(), new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, send, or a hardware Enter key-down all submit. Enter counts only on key
				// down, so one press does not submit twice. Returning true consumes the action.
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					addFriend();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void addFriend() {
		// trim() makes whitespace-only input count as empty, so it gets the error.
		final String friend = getText(getViewHolder().getItemEditFriend()).trim();
		Ln.d("fc_tmp", "SCAddFriendController.addFriend() - %s", friend);
		if(StringExtra2.isEmpty(friend)) {
			// The error is shown on the field itself, and nothing is sent.
			setError(getViewHolder().getItemEditFriend(), getContext().getString(R.string.sc_hint_enter_email));
			return;
		}
		// The facade call runs in doInBackground. SimpleAsyncTask also receives 0L and the success
		// and unknown-error strings from resources.
		new SimpleAsyncTask<Boolean>(getContext(), 0L, getContext().getString(R.string.sc_msg_success),
				getContext().getString(R.string.sc_msg_unknown_error)) {
			@Override
			protected Boolean doInBackground(Void... params) {
				return SCCoreFacade.instance().addFriend(friend);
			}

			@Override
			protected void onSuccess(Boolean result) {
				fireEvent(new SCFinishEvent());
			}
		}.execute();
	}
}
