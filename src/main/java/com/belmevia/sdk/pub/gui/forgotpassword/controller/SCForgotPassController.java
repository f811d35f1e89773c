/*
 * Validates the email field on create and after every text change. The validator's message is
 * shown as the field error, and SCInputValidityChangedEvent fires only when validity flips. Submit
 * validates again, sends the trimmed address to the service in a background task, and fires
 * SCFinishEvent from onSuccess.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.validation.EmailValidator;
import com.belmevia.sdk.lib.validation.ValidationResult;
import com.belmevia.sdk.lib.validation.Validator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCInputValidityChangedEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

/**
 * Asks the service to mail a new password to the entered address.
 */
public class SCForgotPassController extends SCBaseController<IForgotPassViewHolder> implements IForgotPassController {
	/**
	 * Last validity reported by an event; it starts false, so a valid first check fires one event.
	 */
	private boolean _isValid = false;
	private Validator _emailValidator;

	public SCForgotPassController(View view, SCViewDescription vd) {
		super(view, vd);
	}

	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
		super.onCreate(activity, dispatcher);
		// The validator is created before the first check because onValidateInput skips validation
		// while it is null.
		_emailValidator = new EmailValidator(activity.getString(R.string.sc_hint_wrong_email));
		onValidateInput();
	}

	@Override
	protected IForgotPassViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCForgotPassViewHolder(view, vd);
	}

	@Override
	protected void onBindViewHolder(IForgotPassViewHolder vh) {
		bindClickListener(vh.getItemButtonSubmit(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSubmitClick(v);
			}
		});
		bindTextWacther(vh.getItemEditEmail(), new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onValidateInput();
			}
		});
	}

	@Override
	public boolean isInputValid() {
		return _isValid;
	}

	@Override
	public void onButtonSubmitClick(View v) {
		submit();
	}

	@Override
	public void submit() {
		if(!onValidateInput()) {
			return;
		}
		// Surrounding spaces are trimmed before sending; the validation above ran on the raw text.
		final String email = getText(getViewHolder().getItemEditEmail()).trim();
		Ln.d("fc_tmp", "SCForgotPassController.submit() - %s", email);
		new SimpleAsyncTask<Boolean>(getContext(), 0L, getContext().getString(R.string.sc_msg_success),
				getContext().getString(R.string.sc_msg_unknown_error)) {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the UI thread and returns the service's Boolean result for the password
				// mail.
				return C2CallServiceMediator.getInstance().sendPasswordEmail(email);
			}

			@Override
			protected void onSuccess(Boolean result) {
				// Finishing is requested through an event rather than directly on the activity.
				fireEvent(new SCFinishEvent());
			}
		}.execute();
	}

	protected boolean onValidateInput() {
		boolean valid = false;
		// With no view holder or validator yet, the input counts as invalid and no error is set.
		if(getViewHolder() != null && _emailValidator != null) {
			ValidationResult vr = _emailValidator.validate(getText(getViewHolder().getItemEditEmail()));
			valid = vr.isValid();
			// A null error clears the field's error; otherwise the validator's message is shown.
			setError(getViewHolder().getItemEditEmail(), valid ? null : vr.getMessage());
		}
		// Fires only on a change, for example false to true once a valid address is typed; further
		// valid edits fire nothing.
		if(valid != _isValid) {
			_isValid = valid;
			fireEvent(new SCInputValidityChangedEvent(valid));
		}
		return valid;
	}
}
