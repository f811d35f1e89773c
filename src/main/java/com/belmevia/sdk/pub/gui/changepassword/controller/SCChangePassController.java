/*
 * Runs a change-password form with old, new and retype fields. Each text change reruns
 * onValidateInput, which runs three checks. It compares the old entry with the service's password,
 * applies the minimum-length rule to the new entry, and requires the retype to equal the new
 * entry. It sets or clears each field's error and enables or disables the save button. It fires
 * SCInputValidityChangedEvent only when overall validity flips. The validators are built in
 * onCreate after super.onCreate, which then validates once to set the initial state. save reads
 * the new password in a background task and sends it to the service. On success it logs an
 * analytics event and sends a finish event to the request listener.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.validation.EqualsValidator;
import com.belmevia.sdk.lib.validation.MinLengthValidator;
import com.belmevia.sdk.lib.validation.ValidationResult;
import com.belmevia.sdk.lib.validation.Validator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCInputValidityChangedEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class SCChangePassController extends SCBaseController<IChangePassViewHolder>
									implements IChangePassController {

	/**
	 * Because this starts false, the first validation fires an event only if it finds the input
	 * valid.
	 */
	private boolean 	_isValid 					= false;
	private Validator 	_oldPasswordValidator 		= null;
	private Validator	_newPassordValidator 		= null;
	private Validator	_retypePasswordValidator 	= null;

	
	public SCChangePassController(View container, SCViewDescription desc) {
		super(container, desc);
	}
	
	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
		super.onCreate(activity, dispatcher);

		String pwMismatch = activity.getString(R.string.sc_hint_password_mismatch);

		// The old-password and retype checks share the same mismatch message. All validators stay
		// null until this point, and onValidateInput uses them without a null check.
		_oldPasswordValidator 	= new EqualsValidator(pwMismatch);
		String tooShort 		= activity.getResources().getString(R.string.sc_hint_min_length, 6);
		// The literal 6 is used both for the message text and for the validator's minimum, so
		// change the two together.
		_newPassordValidator	= new MinLengthValidator(tooShort, 6, true);
		_retypePasswordValidator = new EqualsValidator(pwMismatch);

		// This runs once before any typing, so the save button and the field errors reflect the
		// initial field contents.
		onValidateInput();
	}
	
	@Override
	public boolean isInputValid() {
		return _isValid;
	}

	@Override
	public void save() {
		Ln.d("fc_tmp", "DefaultChangePassMediator.save()");
		// The success and generic error strings are passed to the task along with the context; the
		// task itself decides when onSuccess runs.
		SimpleAsyncTask<Boolean> t = new SimpleAsyncTask<Boolean>(
						getContext(), 
						0L, 
						getContext().getString(R.string.sc_msg_change_password_success), 
						getContext().getString(R.string.sc_msg_unknown_error)) {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = null;
				// The new password is read from the view holder inside doInBackground. An empty
				// value returns false without calling the service.
				String newPass = SCBaseController.getText(SCChangePassController.this.getViewHolder().getItemEditNewPassword());
				if (StringExtra.isNullOrEmpty(newPass)) {
					result = false;
				} else {
					result = C2CallServiceMediator.getInstance().changePassword(newPass);					
				}
				return result;
			}

			@Override
			protected void onSuccess(Boolean result) {
				Flurry.onEvent(FlurryEventType.ChangePassword);
				// The finish event is sent only when a request listener is set; otherwise the
				// screen stays open after success.
				if (SCChangePassController.this.getRequestListener() != null)
					SCChangePassController.this.getRequestListener().onControllerEvent(new SCFinishEvent());
			}
			
		};
        t.setCancelable(true);
        t.execute();
	}

	@Override
	public void onEditOldPassChanged(TextView view, Editable editable) {
		Ln.d("fc_tmp", "DefaultChangePassMediator.onEditOldPassChanged()");
		onValidateInput();
	}

	@Override
	public void onEditNewPassChanged(TextView view, Editable editable) {
		Ln.d("fc_tmp", "DefaultChangePassMediator.onEditNewPassChanged()");
		onValidateInput();
	}

	@Override
	public void onEditRetypePassChanged(TextView view, Editable editable) {
		Ln.d("fc_tmp", "DefaultChangePassMediator.onEditRetypePassChanged()");
		onValidateInput();
	}

	@Override
	public void onButtonSaveClick(View v) {
		Ln.d("fc_tmp", "DefaultChangePassMediator.onButtonSaveClick()");
		save();
	}

	@Override
	protected IChangePassViewHolder onCreateViewHolder(View container,	SCViewDescription desc) {
		return new SCChangePassViewHolder(container, desc);
	}

	@Override
	protected void onBindViewHolder(IChangePassViewHolder vh) {

		// A null holder throws here, so the watchers and the save click can never be left unbound
		// silently.
		if (vh == null)
			throw new IllegalStateException("ViewHolder must not be null!");
		
		onBindEditNewPassword(vh);
		onBindEditOldPassword(vh);
		onBindEditRetypePassword(vh);
		onBindSaveButton(vh);
	}

	private void onBindSaveButton(final IChangePassViewHolder vh) {
		bindClickListener(vh.getItemButtonSave(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonSaveClick(v);				
			}
		});
	}

	private void onBindEditNewPassword(final IChangePassViewHolder vh) {
		// A layout without this field gets no watcher, so edits elsewhere still trigger validation
		// but this field triggers none.
		if (vh.getItemEditNewPassword() != null) {
            vh.getItemEditNewPassword().addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// afterTextChanged fires after every change, including text set from code, so
					// validation always follows the field contents.
					onEditNewPassChanged(vh.getItemEditNewPassword(), s);
				}
			});
		}	
	}

	private void onBindEditOldPassword(final IChangePassViewHolder vh) {
		if (vh.getItemEditOldPassword() != null) {
            vh.getItemEditOldPassword().addTextChangedListener(new TextWatcher() {		
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					onEditOldPassChanged(vh.getItemEditOldPassword(), s);
				}
			});
		}
	}

	private void onBindEditRetypePassword(final IChangePassViewHolder vh) {
		if (vh.getItemEditRetypePassword() != null) {
            vh.getItemEditRetypePassword().addTextChangedListener(new TextWatcher() {		
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					onEditRetypePassChanged(vh.getItemEditRetypePassword(), s);
				}
			});
		}

	}
	
    protected void onInputValid() {
        Ln.d("fc_tmp", "DefaultChangePassMediator.onInputValid()");
        // A layout without a save button is tolerated; validation then only sets field errors and
        // fires events.
        if (getViewHolder().getItemButtonSave() != null)
            getViewHolder().getItemButtonSave().setEnabled(true);
    }
    
    protected void onInputInvalid() {
        Ln.d("fc_tmp", "DefaultChangePassMediator.onInputInvalid() - buttonSave: %s", getViewHolder().getItemButtonSave());
        if (getViewHolder().getItemButtonSave() != null)
            getViewHolder().getItemButtonSave().setEnabled(false);
    }

    protected void onValidateInput() {
		// With no view holder yet, this returns and leaves _isValid and the button state
		// untouched.
		if (getViewHolder() == null)
			return;
        
        ValidationResult oldPwResult 		= null;
        ValidationResult newPwResult 		= null;
        ValidationResult retypePwResult 	= null;
        
        boolean isValid = true;
        
        String oldPassword = getText(getViewHolder().getItemEditOldPassword());
        String newPassword = getText(getViewHolder().getItemEditNewPassword());
        String retypePassword = getText(getViewHolder().getItemEditRetypePassword());

        // The service keeps the password the user logged in with, as entered.
        oldPwResult  = _oldPasswordValidator.validate(oldPassword, C2CallServiceMediator.getInstance().getPassword());
        newPwResult = _newPassordValidator.validate(newPassword);
        retypePwResult = _retypePasswordValidator.validate(newPassword, retypePassword);
        
        // The three results are applied without an early exit, so every field shows or clears its
        // own error in one pass.
        if (!oldPwResult.isValid()) {
            setError(getViewHolder().getItemEditOldPassword(),  oldPwResult.getMessage());
            isValid = false;
        } else
            setError(getViewHolder().getItemEditOldPassword(), null);
            
        
        if (!newPwResult.isValid()) {
            setError(getViewHolder().getItemEditNewPassword(), newPwResult.getMessage());
            isValid = false;
        } else
        	setError(getViewHolder().getItemEditNewPassword(), null);
            
        if (!retypePwResult.isValid()) {
            setError(getViewHolder().getItemEditRetypePassword(), retypePwResult.getMessage());
            isValid = false;
        } else
        	setError(getViewHolder().getItemEditRetypePassword(), null);
        
        // The button state is set on every run, not only when validity changes, so it is corrected
        // even if something else has changed it.
        if (isValid)
            onInputValid();
        else
            onInputInvalid();
        
        // Example: a previous false and a new true fire the event with true; true followed by true
        // fires nothing.
        boolean changed = _isValid != isValid;

        _isValid = isValid;
        if (changed)
            onInputValidityChanged();
    }
	
	protected void onInputValidityChanged() {
		// The event carries the new _isValid, which has already been stored when this is called
		// from onValidateInput.
		fireEvent(new SCInputValidityChangedEvent(_isValid));
	}


}
