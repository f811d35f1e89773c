/*
 * Drives a registration form. It binds text watchers and click handlers to the view holder's
 * fields, copies each edited value into the registration data, and revalidates the whole form on
 * every change. Validation checks the email, a minimum password length and that the retyped
 * password matches. It marks each field's error, enables or disables the register button, and
 * fires a validity event only when the overall result flips. Registering validates again, then
 * sends the data to the call service on a background task; at most one such task runs at a time,
 * and the reply code chooses between a finish event and a failure toast.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.validation.EmailValidator;
import com.belmevia.sdk.lib.validation.EqualsValidator;
import com.belmevia.sdk.lib.validation.MinLengthValidator;
import com.belmevia.sdk.lib.validation.Validator;
import com.belmevia.sdk.lib.validation.ValidationResult;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCInputValidityChangedEvent;
import com.belmevia.sdk.pub.gui.dialog.SCDialogCountrySelection;
import com.belmevia.sdk.pub.gui.register.decorator.IRegisterDecorator;
import com.belmevia.sdk.pub.gui.register.decorator.SCRegisterDecorator;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class SCRegisterController 
	extends 		SCBaseController<IRegisterViewHolder>
	implements 		IRegisterController{

	//-------------------------------------------------------------------------
	// Attributes
	//-------------------------------------------------------------------------
	private SCRegistrationData 		_data		= new SCRegistrationData();
	/**
	 * Starts as the default decorator; setDecorator may replace it with null, in which case
	 * decoration is skipped.
	 */
	private IRegisterDecorator 		_decorator	= new SCRegisterDecorator();

	/**
	 * The three validators are created in onCreate and stay null before it, so onValidateInput,
	 * and every edit handler that calls it, needs onCreate to have run first.
	 */
	private Validator _emailValidator;
	private Validator _retypePasswordValidator;
	private Validator _passwordValidator;

	/**
	 * Set while a registration request is running; register refuses to start another, and
	 * onFinished and onDestroy set it back to null.
	 */
	private SimpleAsyncTask<Integer> _registerTask;

	/**
	 * Result of the last validation, starting false; each new result is compared with it so the
	 * validity event fires only on a change.
	 */
	boolean _isValid;

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------
	public SCRegisterController(View root, SCViewDescription viewDescription, SCRegistrationData data) {
		super(root, viewDescription);
		// A null argument keeps the empty registration data created by the field initializer, so
		// _data starts non-null.
		if(data != null){
			_data = data;
		}
	}

	public SCRegisterController(View root, SCViewDescription viewDescription) {
		this(root, viewDescription, null);
	}

	// ------------------------------------------------------------------------
	// Overridden
	// ------------------------------------------------------------------------

	protected void onDecorate(IRegisterDecorator decorator) {
		// Decorates with the stored field rather than the argument; a null decorator leaves the
		// views as they are.
		if(_decorator != null){
			_decorator.decorate(this);
		}
	}

	@Override
	public synchronized void onDestroy() {
		cancelTask(_registerTask, false);
		_registerTask = null;
		super.onDestroy();
	}

	@Override
	public void setDecorator(IRegisterDecorator decorator){
		_decorator = decorator;
		onDecorate(_decorator);
	}

	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher arDispatcher) {
		// The base onCreate runs first; the validators and decoration below come after it.
		super.onCreate(activity, arDispatcher);
		String emailError = activity.getString(R.string.sc_hint_wrong_email);
		_emailValidator = new EmailValidator(emailError);

		// The minimum password length of 6 appears twice, once formatted into the hint text and
		// once given to the validator, so both must change together.
		String passwordHint = activity.getResources().getString(R.string.sc_hint_min_length, 6);
		_passwordValidator = new MinLengthValidator(passwordHint, 6, true);

		String retypePasswordHint = activity.getString(R.string.sc_hint_password_mismatch);
		_retypePasswordValidator = new EqualsValidator(retypePasswordHint);

		onDecorate(_decorator);
	}

	@Override
	protected IRegisterViewHolder onCreateViewHolder(View root, SCViewDescription viewDescription) {
		return new SCRegisterViewHolder(root, viewDescription);
	}


	// ------------------------------------------------------------------------
	// Interface Implementation: IRegisterController
	// ------------------------------------------------------------------------

	@Override
	public void setData(SCRegistrationData data) {
		// A null argument becomes fresh empty data, keeping _data non-null for the edit handlers;
		// the views are then redecorated from the new data.
		_data = data == null ? new SCRegistrationData() : data;
		onDecorate(_decorator);
	}
	
	@Override
	public SCRegistrationData getData(){
		return _data;
	}

	@Override
	public void onChooseCountryClicked(View view){
		Ln.d("fc_tmp", "DefaultRegisterMediator.onChooseCountryClicked()");

		final SCDialogCountrySelection dlg = new SCDialogCountrySelection(getContext(), true, false);
		dlg.setTitle(R.string.sc_register_label_country);
		// The selection is read whenever the dialog closes; a null selection changes neither the
		// data nor the view.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Ln.d("fc_tmp", "DefaultRegisterMediator.onChooseCountryClicked() - onDismiss()");
				SCCountry country = dlg.getSelection();
				if(country == null){
					Ln.d("fc_tmp", "DefaultRegisterMediator.onChooseCountryClicked() - onDismiss() - country is null");
				}
				else{
					onCountrySelected(country);
				}

			}
		});
		dlg.show();

	}

	protected void onCountrySelected(SCCountry country){
		Ln.d("fc_tmp", "SCRegisterController.onCountrySelected() - country: %s", country);
		if(country != null){
			// The country is kept by name in the registration data and shown on the choose-country
			// item.
			_data.setCountry(country.getName());
			setText(getViewHolder().getItemChooseCountry(), country.getName());
		}
	}
	
	@Override
	public void onButtonRegisterClicked(View view) {
		Ln.d("fc_tmp", "DefaultRegisterMediator.onButtonRegisterClicked()");
		// Toggles the soft keyboard, then follows the same path as a direct call to register().
		DeviceInfo.toggleKeyboard(getContext());
		register();
	}

	@Override
	public void register() {
		Ln.d("fc_tmp", "DefaultRegisterMediator.register()");
		// Further presses while a request runs are ignored; the field is cleared again in
		// onFinished.
		if(_registerTask != null){
			Ln.w("fc_tmp", "* * * Warning: SCRegisterController.register() - register task already running");
			return;
		}
		
		// Input is validated again at submit time. A failure is reported as code -1, which matches
		// no case in onRegisterFailed and so shows the generic failure toast.
		if(!onValidateInput()){
			Ln.d("fc_tmp", "DefaultRegisterMediator.register() - validation failed!");
			onRegisterFailed(-1);
			return;
		}

		ensureDataNotNull();

		cancelTask(_registerTask);

		// The background step logs an analytics event and calls the service with the current data
		// and the token from getGoogleAuthToken; onSuccess then maps the reply code.
		_registerTask = new SimpleAsyncTask<Integer>(getContext()){

			@Override
			protected Integer doInBackground(Void... params) {
				Ln.d("fc_tmp", "DefaultRegisterMediator.register() - async register...");
				Flurry.onEvent(FlurryEventType.RegisterClicked);
				int res =  C2CallServiceMediator.getInstance().registerNewUser(_data, getGoogleAuthToken());
				Ln.d("fc_tmp", "DefaultRegisterMediator.register() - async register... - done. Response: %d", res);
				return res;
			}

			@Override
			protected void onSuccess(Integer result) {
				// response codes 0 and 14 both count as a successful registration
				if(result == 0 || result == 14){
					onRegisterSuccess();
				}
				else{
					onRegisterFailed(result);
				}
			}

			@Override
			protected void onFinished() {
				// Clearing the field when the task finishes lets register run again.
				_registerTask = null;
			}		
		};
		_registerTask.execute();
	}


	/**
	 * The base version sends no token; a subclass can override it to supply one, and it is called
	 * on the task's background thread.
	 */
	protected String getGoogleAuthToken(){
		return null;
	}

	@Override
	public void onRegisterSuccess() {
		Ln.d("fc_tmp", "DefaultRegisterMediator.onRegisterSuccess()");
		Flurry.onEvent(FlurryEventType.RegisterSuccess);
		ToastExtra.showToast(getContext(), R.string.sc_msg_register_success, Toast.LENGTH_SHORT, Gravity.CENTER);
		fireEvent(new SCFinishEvent());
	}

	@Override
	public void onRegisterFailed(int error) {
		Ln.d("fc_tmp", "DefaultRegisterMediator.onRegisterFailed() - %d", error);
		Flurry.onEvent(FlurryEventType.RegisterFailed);
		// Code 4 gets the wrong-email hint. Every other code, such as -1 from local validation,
		// gets the generic failure message.
		switch (error) {
		case 4:
			ToastExtra.showToast(getContext(), R.string.sc_hint_wrong_email, Toast.LENGTH_SHORT, Gravity.CENTER);
			break;

		default:
			ToastExtra.showToast(getContext(), R.string.sc_msg_register_fail, Toast.LENGTH_SHORT, Gravity.CENTER);
			break;
		}
	}

	@Override
	public void onInputInvalid() {
		setEnabled(getViewHolder().getItemButtonRegister(), false);
	}

	@Override
	public void onInputValid() {
		setEnabled(getViewHolder().getItemButtonRegister(), true);
	}

	@Override
	public boolean onValidateInput() {
		// The email check sets the starting value of isValid, and the two password checks can only
		// lower it. For example, a valid email with the password abc gives true from the email
		// check, then the six-character minimum fails and isValid ends false.
		boolean isValid = false;

		// Without a view holder nothing is read or changed, and false is returned.
		if (getViewHolder() != null) {
			String strEmail = getText(getViewHolder().getItemEditEmail());
			String strPassword = getText(getViewHolder().getItemEditPassword());
			String strRetypePassword = getText(getViewHolder().getItemEditPasswordRetype());

			ValidationResult vrEmail = _emailValidator.validate(strEmail);
			ValidationResult vrPassword = _passwordValidator.validate(strPassword);
			// The retype check compares the two strings read from the views, not the values stored
			// in _data.
			ValidationResult vrRetypePassword = _retypePasswordValidator.validate(strPassword, strRetypePassword);
			
			if(!vrEmail.isValid()){
				setError(getViewHolder().getItemEditEmail(), vrEmail.getMessage());
				isValid = false;
			}
			else{
				// Passing null clears an error left by an earlier run.
				setError(getViewHolder().getItemEditEmail(), null);
				isValid = true;
			}
			
			if(!vrPassword.isValid()){
				setError(getViewHolder().getItemEditPassword(), vrPassword.getMessage());
				isValid = false;
			}
			else{
				setError(getViewHolder().getItemEditPassword(), null);
			}
			
			if(!vrRetypePassword.isValid()){
				setError(getViewHolder().getItemEditPasswordRetype(), vrRetypePassword.getMessage());
				isValid = false;
			}
			else{
				setError(getViewHolder().getItemEditPasswordRetype(), null);
			}

			if(isValid){
				onInputValid();
			}
			else{
				onInputInvalid();
			}
			// The event fires only when the result differs from the stored one. With _isValid
			// false, a first valid run stores true and fires once, and later valid keystrokes fire
			// nothing.
			boolean firing = _isValid != isValid;
			_isValid = isValid;
			if(firing){
				onInputValidityChanged();
			}
		}
		return isValid;
	}

	protected void onInputValidityChanged(){
		fireEvent(new SCInputValidityChangedEvent(_isValid));
	}

	private void ensureDataNotNull(){
		if(_data == null){
			// Fails with a clear message here instead of a later NullPointerException inside a
			// setter.
			throw new IllegalStateException("RegistrationData must not be null!");
		}
	}

	@Override
	public void onEditEmailChanged(TextView view, Editable e) {
		ensureDataNotNull();
		// Each edit handler stores the new text, then revalidates the whole form, so the button
		// state follows every keystroke.
		_data.setEmail(e.toString());
		onValidateInput();
	}

	@Override
	public void onEditFirstnameChanged(TextView view, Editable e) {
		ensureDataNotNull();
		_data.setFirstName(e.toString());
		onValidateInput();
	}

	@Override
	public void onEditLastnameChanged(TextView view, Editable e) {
		ensureDataNotNull();
		_data.setLastName(e.toString());
		onValidateInput();
	}

	@Override
	public void onEditPasswordChanged(TextView view, Editable e) {
		ensureDataNotNull();
		_data.setPassword(e.toString());
		onValidateInput();
	}

	@Override
	public void onEditPasswordRetypeChanged(TextView view, Editable e) {
		// The retyped password is not stored in the data; validation reads it straight from its
		// view.
		onValidateInput();
	}

	@Override
	protected void onBindViewHolder(final IRegisterViewHolder vh) {

		onBindEditEmail(vh);
		onBindEditFirstname(vh);
		onBindEditLastname(vh);
		onBindEditPassword(vh);
		onBindEditPasswordRetype(vh);

		onBindButtonRegister(vh);
		onBindChooseCountry(vh);
	}


	private void onBindChooseCountry(final IRegisterViewHolder vh) {
		bindClickListener(vh.getItemChooseCountry(),
			new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The register button is passed as the view argument; onChooseCountryClicked
					// does not read it.
					SCRegisterController.this.onChooseCountryClicked(vh.getItemButtonRegister());
				}
			});
	}

	private void onBindButtonRegister(final IRegisterViewHolder vh) {
		bindClickListener(vh.getItemButtonRegister(),
			new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					SCRegisterController.this.onButtonRegisterClicked(vh.getItemButtonRegister());
				}
			});

	}

	private void onBindEditEmail(final IRegisterViewHolder vh) {
		// Only afterTextChanged acts, once the edit is applied. It routes to the public controller
		// method, so a subclass overriding that method changes the handling.
		bindTextWacther(vh.getItemEditEmail(), new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					SCRegisterController.this.onEditEmailChanged(vh.getItemEditEmail(), s);
				}
			});

	}

	private void onBindEditFirstname(final IRegisterViewHolder vh) {
		bindTextWacther(vh.getItemEditFirstname(), new TextWatcher() 
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				SCRegisterController.this.onEditFirstnameChanged(vh.getItemEditFirstname(), s);
			}
		});
		
	}

	private void onBindEditLastname(final IRegisterViewHolder vh) {
		bindTextWacther(vh.getItemEditLastname(), new TextWatcher() 
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				SCRegisterController.this.onEditLastnameChanged(vh.getItemEditLastname(), s);
			}
		});
		
	}

	private void onBindEditPassword(final IRegisterViewHolder vh) {
		bindTextWacther(vh.getItemEditPassword(), new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The password is stored in the data here, but validation reads the view, not this
				// stored copy.
				SCRegisterController.this.onEditPasswordChanged(vh.getItemEditPassword(), s);
			}
		});
	}
	
	private void onBindEditPasswordRetype(final IRegisterViewHolder vh) {
		bindTextWacther(vh.getItemEditPasswordRetype(), new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the retype field revalidates the form, so a mismatch error appears or
				// clears as soon as either password field changes.
				SCRegisterController.this.onEditPasswordRetypeChanged(vh.getItemEditPasswordRetype(), s);
			}
		});
	}
}
