/*
 * Runs a form for inviting a contact by first name, last name, email and message. Each edit reruns
 * validation, which checks only the email field; the result sets the email error and the submit
 * button's enabled state. A change in validity is reported to the request listener as an
 * SCInputValidityChangedEvent. Submitting builds an SCInvitation from the current fields, sends it
 * through the service mediator in an async task, and on success logs an analytics event and
 * finishes. Validation uses the email validator that onCreate creates.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.EmailSender;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.validation.EmailValidator;
import com.belmevia.sdk.lib.validation.Validator;
import com.belmevia.sdk.lib.validation.ValidationResult;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCInputValidityChangedEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class SCInviteController extends SCBaseController<IInviteViewHolder> implements IInviteController {
	/**
	 * Result of the last validation. It starts as false, so the first valid result fires a
	 * validity event and a first invalid result does not.
	 */
	private boolean _isValid;
	/**
	 * Built in onCreate, with the localized email hint as its error message.
	 */
	private Validator _emailValidator; 
	
	public SCInviteController(View view, SCViewDescription viewDescription) {
		super(view, viewDescription);
	}
	
	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher resultDispatcher) {
		super.onCreate(activity, resultDispatcher);
		String invalidEmail = activity.getResources().getString(R.string.sc_hint_enter_email);
		_emailValidator  = new EmailValidator(invalidEmail);
		// Runs an initial check, so the submit button and error state match the fields as they are
		// when the screen opens.
		onValidateInput();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.invite.controller.IInviteController#setData(com.belmevia.sdk.pub.common.SCInvitation)
	 */
	@Override
	public void setData(SCInvitation  invitation){
		// A null invitation leaves every field unchanged.
		if(invitation != null){
			setText(getViewHolder().getItemEditFirstname(), invitation.getFirstName());
			setText(getViewHolder().getItemEditLastname(), invitation.getLastName());
			setText(getViewHolder().getItemEditEmail(), invitation.getEmail());
            setText(getViewHolder().getItemEditMessage(), invitation.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.invite.controller.IInviteController#onEditFirstnameChanged(android.widget.TextView, android.text.Editable)
	 */
	@Override
	public void onEditFirstnameChanged(TextView textView, Editable s) {
		// The names themselves are never validated; any edit just reruns the email check.
		onValidateInput();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.invite.controller.IInviteController#onEditLastnameChanged(android.widget.TextView, android.text.Editable)
	 */
	@Override
	public void onEditLastnameChanged(TextView textView, Editable s){
		onValidateInput();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.invite.controller.IInviteController#onEditEmailChanged(android.widget.TextView, android.text.Editable)
	 */
	@Override
	public void onEditEmailChanged(TextView textView, Editable s){
        Ln.d("fc_tmp", "DefaultInviteMediator.onEditEmailChanged()");
		onValidateInput();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.invite.controller.IInviteController#onEditMessageChanged(android.widget.TextView, android.text.Editable)
	 */
	@Override
	public void onEditMessageChanged(TextView textView, Editable s){
		onValidateInput();
	}


	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.invite.controller.IInviteController#onButtonSubmitClick(android.view.View)
	 */
	@Override
	public void onButtonSubmitClick(View v){
		submit();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.invite.controller.IInviteController#submit()
	 */
	@Override
	public void submit(){
		// The invite is sent only when handleMustBeOnline returns false.
		if(!handleMustBeOnline()){
	        // The fields are read here rather than in doInBackground, so the background thread
	        // does not touch views.
	        final SCInvitation invitation = onCreateInvitation();
	        new SimpleAsyncTask<Boolean>(getContext(), 0L, 
	        		getContext().getString(R.string.sc_msg_contact_import_success), 
	        		getContext().getString(R.string.sc_msg_contact_import_fail)){
	            @Override
	            protected Boolean doInBackground(Void... params) {
	                // The invitation was built from the field text at the time submit was called.
	                return C2CallServiceMediator.getInstance().inviteFriend(invitation, true);
	            }
	
	            @Override
	            protected void onSuccess(Boolean success) {
	                // Reached after the invite task; it logs the single-invite analytics event and
	                // closes the screen.
	                Flurry.onEvent(FlurryEventType.InviteSingle);
					finish();
	            }
	        }.execute();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.invite.controller.IInviteController#isInputValid()
	 */
	@Override
	public boolean isInputValid() {
		return _isValid;
	}
	
	
	/**
	 * A null, empty or whitespace-only message is replaced by the default invite text; for
	 * example, "   " trims to length 0 and so gets the default. The names and email are passed as
	 * read, without trimming.
	 */
	protected SCInvitation onCreateInvitation(){
        IInviteViewHolder vh = getViewHolder();
        String message = getText(vh.getItemEditMessage());
        if(message == null || message.trim().length() == 0){
            message = EmailSender.getInviteEmailText(C2CallSdk.context());
        }
        return new SCInvitation(
        		getText(vh.getItemEditFirstname()), 
        		getText(vh.getItemEditLastname()),
        		getText(vh.getItemEditEmail()), 
        		message);
	}
	
	
	@Override
	protected IInviteViewHolder onCreateViewHolder(View view, SCViewDescription viewDescription) {
		return new SCInviteViewHolder(view, viewDescription);
	}

	@Override
	protected void onBindViewHolder(IInviteViewHolder vh) {
        // Fails fast, because each bind step below dereferences vh.
        if(vh == null){
            throw new IllegalStateException("ViewHolder must not be null!");
        }

		onBindEditFirstname(vh);
		onBindEditLastname(vh);
		onBindEditEmail(vh);
		onBindEditMessage(vh);
		onBindButtonSubmit(vh);
	}
	
	
	private void onBindEditFirstname(final IInviteViewHolder vh){
		bindTextWacther(vh.getItemEditFirstname(), new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				onEditFirstnameChanged(vh.getItemEditFirstname(), s);
			}
		});
	}
	
	
	
	private void onBindEditLastname(final IInviteViewHolder vh){
		bindTextWacther(vh.getItemEditLastname(), new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				onEditLastnameChanged(vh.getItemEditLastname(), s);
			}
		});
	}
	
	private void onBindEditEmail(final IInviteViewHolder vh){
		bindTextWacther(vh.getItemEditEmail(), new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				onEditEmailChanged(vh.getItemEditEmail(), s);
			}
		});
	}
	
	private void onBindEditMessage(final IInviteViewHolder vh){
        // Pre-fills the message from the default-invite-message preference, falling back to the
        // default invite text. This happens before the watcher is attached, so the pre-fill does
        // not trigger onEditMessageChanged.
        String proposal = PreferenceHelper.getStringPref(getContext(), 
                getContext().getResources().getString(R.string.key_defaultInviteMessage),  
                EmailSender.getInviteEmailText(C2CallSdk.context()));
        setText(getViewHolder().getItemEditMessage(), proposal);
		bindTextWacther(vh.getItemEditMessage(), new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				onEditMessageChanged(vh.getItemEditMessage(), s);
			}
		});
	}
	
	
	private void onBindButtonSubmit(final IInviteViewHolder vh){
		bindClickListener(getViewHolder().getItemButtonSubmit(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonSubmitClick(v);
			}
		});
	}
	
	
	protected void onValidateInput(){
        // Without a view holder there is nothing to read, so _isValid and the button state stay as
        // they were.
        if(getViewHolder() == null) {
            return;
        }
		String email = getText(getViewHolder().getItemEditEmail());
		// Only the email text decides validity; the names and message never affect it.
		ValidationResult validationResult= _emailValidator.validate(email);
		boolean isValid = validationResult.isValid();
		if(isValid){
			onInputValid(validationResult);
		}else{
			onInputInvalid(validationResult);
		}
		// The old value is compared before it is overwritten, so an event fires only on a
		// transition. For example, typing a valid address turns false into true and fires once,
		// and further valid edits fire nothing.
		boolean validityChanged = (_isValid != isValid);
		_isValid = isValid;
		if(validityChanged){
			onInputValidityChanged();
		}
	}
	
	protected void onInputValidityChanged(){
		// With no request listener registered, the validity change is not reported.
		if(getRequestListener() != null){
			getRequestListener().onControllerEvent(new SCInputValidityChangedEvent(_isValid));
		}
	}
	
	private void onInputInvalid(ValidationResult vd){
		// Shows the validator's message on the email field and disables submit until a valid
		// address is entered.
		this.setError(getViewHolder().getItemEditEmail(), vd.getMessage());
		setEnabled(getViewHolder().getItemButtonSubmit(), false);
	}
	
	private void onInputValid(ValidationResult vd){
		// Passing null clears the email error, and submit is enabled again.
		this.setError(getViewHolder().getItemEditEmail(), null);
		setEnabled(getViewHolder().getItemButtonSubmit(), true);
	}

}
