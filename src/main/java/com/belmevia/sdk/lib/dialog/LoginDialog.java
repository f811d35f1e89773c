/*
 * Shows a login dialog with email, password and a remember checkbox that the back key cannot
 * close. Its submit button is enabled only while both fields pass their validators: an email
 * check, and a minimum length of 6 for the password. Views, validators and listeners are created
 * in onCreate, so the field getters and saveCredentials need the dialog to have been created
 * first. Each text change re-validates its field, combines the result with the other field's
 * stored state and updates the icons. Submit and cancel notify every weakly held DialogListener
 * that is still live, then dismiss; saveCredentials writes or clears the stored login in
 * GlobalPrefs.
 */
package com.belmevia.sdk.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.validation.EmailValidator;
import com.belmevia.sdk.lib.validation.MinLengthValidator;
import com.belmevia.sdk.lib.validation.ValidationResult;
import com.belmevia.sdk.lib.validation.Validator;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class LoginDialog extends Dialog {

	protected static final int acceptIconId = R.drawable.ic_sc_navigation_accept_green; 
	protected static final int invalidIconId = R.drawable.sc_std_validation_icon_invalid; 
	
	private EditText emailField;
	private EditText passwordField;
	private CheckBox rememberCheckBox;
	private Button submitButton;
	private Button cancelButton;

	private Validator emailValidator;
	private Validator passwordValidator;

	/**
	 * validateEmail and validatePassword replace both states at the end of onCreate. Each
	 * validation reads the other field's stored state to decide the submit button.
	 */
	private ValidationResult emailState = new ValidationResult(false); 
	private ValidationResult passwordState = new ValidationResult(false); 

	private Drawable acceptDrawable;
	private Drawable invalidDrawable;

	/**
	 * Listeners are held only through WeakReferences, so a caller must keep its own strong
	 * reference or its listener may be cleared and skipped.
	 */
	private final Set<WeakReference<DialogListener>> listeners = new HashSet<WeakReference<DialogListener>>();

	private final int mode;
	
	public LoginDialog(Context context) {
		this(context, 1);
	}
	
	public LoginDialog(Context context, int inputType){
		super(context);
		this.mode = inputType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getDialogTitle());
		setContentView(R.layout.sc_std_login_dialog);
		// With cancel disabled the back key does not close the dialog; only the two buttons, which
		// notify listeners first, do.
		setCancelable(false);
		this.setTitle(R.string.sc_app_name);
		bindViews();
		// Both validations run once so the submit button and icons match the initial text.
		validateEmail();
		validatePassword();
	}

	protected String getDialogTitle(){
		return getContext().getString(R.string.sc_login_title);
	}
	
	private void bindViews() {
		this.emailField = (EditText)findViewById(R.id.sc_login_edit_email);
		this.passwordField = (EditText)findViewById(R.id.sc_login_edit_password);
		this.rememberCheckBox = (CheckBox)findViewById(R.id.sc_login_switch_remember_pass);
		this.submitButton = (Button)findViewById(R.id.sc_login_btn_submit);
		this.cancelButton = (Button)findViewById(R.id.sc_login_btn_cancel);
		this.emailValidator = new EmailValidator(getContext().getResources().getString(R.string.sc_hint_enter_email));
		// 6 is the minimum length handed to MinLengthValidator.
		this.passwordValidator = new MinLengthValidator(getContext().getResources().getString(R.string.sc_hint_password_mismatch), 6);
		loadIcons();
		bindListeners();
	}

	private void bindListeners() {
		submitButton.setOnClickListener(new PositiveListener());
		cancelButton.setOnClickListener(new CloseListener());
		emailField.addTextChangedListener(new EmailWatcher());
		passwordField.addTextChangedListener(new PasswordWatcher());
	}

	private void loadIcons(){
		acceptDrawable = 	getContext().getResources().getDrawable(acceptIconId);
		invalidDrawable = 	getContext().getResources().getDrawable(invalidIconId);
		sizeIcon(acceptDrawable);
		sizeIcon(invalidDrawable);
	}
	
	private void sizeIcon(Drawable icon){
		// Icons are sized once to the email field's line height, and the same Drawable instances
		// are reused on the password field.
		float scale = (float)emailField.getLineHeight() / icon.getIntrinsicHeight();
		int iw = Math.round(icon.getIntrinsicWidth() * scale);
		int ih = emailField.getLineHeight();
		icon.setBounds(0, 0, iw, ih);
		
	}
	
	public String getEmail(){
		return emailField.getText().toString();
	}

	public String getPassword(){
		return passwordField.getText().toString();
	}
	
	public boolean addListener(DialogListener listener){
		
		// Compares referents by identity, so the same object is never added twice and a repeat
		// call returns false.
		WeakReference<DialogListener> found = findListener(listener);		
		if(found != null)
			return false;
		
		listeners.add(new WeakReference<DialogListener>(listener));
		return true;
	}
	
	public WeakReference<DialogListener>removeListener(DialogListener listener){
		WeakReference<DialogListener> found = findListener(listener);
		if(found != null)
			listeners.remove(found);
		
		// Returns the removed reference, or null if the listener was not registered.
		return found;
	}
	
	private WeakReference<DialogListener> findListener(DialogListener listener){
		for(WeakReference<DialogListener> l : listeners){
			if(l.get() == listener){
				return l;
			}
		}
		
		return null;
	}
	
	private void notifyListeners(DialogAction action){
		for(WeakReference<DialogListener> l : listeners){
			// Cleared references are skipped but stay in the set.
			if(l.get() != null)
				l.get().onDismiss(action, emailField.getText().toString(), passwordField.getText().toString(), rememberCheckBox.isChecked());
		}
	}
	
	private void validateEmail(){
		emailState = emailValidator.validate(emailField.getText().toString());
		// Submit needs both fields valid; a valid email with a 5-character password leaves it
		// disabled.
		submitButton.setEnabled(emailState.isValid() && passwordState.isValid());
		updateEmailIcon();
	}

	private void validatePassword(){
		passwordState = passwordValidator.validate(passwordField.getText().toString());
		submitButton.setEnabled(emailState.isValid() && passwordState.isValid());
		updateEmailIcon();
		updatePasswordIcon();
	}

	
	private void updateEmailIcon(){
		if(emailValidator != null){
			if(emailState.isValid()){
				emailField.setCompoundDrawables(null, null, acceptDrawable, null);
			}
			else if(emailState.isInvalid()){
				emailField.setCompoundDrawables(null, null, invalidDrawable, null);				
			}
		}
	}

	private void updatePasswordIcon(){
		if(passwordValidator != null){
			if(passwordState.isValid()){
				passwordField.setCompoundDrawables(null, null, acceptDrawable, null);
			}
			else if(passwordState.isInvalid()){
				passwordField.setCompoundDrawables(null, null, invalidDrawable, null);				
			}
		}
	}

	private class PositiveListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			notifyListeners(DialogAction.Positive);
			dismiss();
		}
		
	}
	
	private class CloseListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			notifyListeners(DialogAction.Close);
			dismiss();
		}
		
	}

	private class EmailWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validateEmail();
		}
		
	}
	
	private class PasswordWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validatePassword();
		}
		
	}

	public void saveCredentials(){

		try{
			GlobalPrefs.getInstance().putString("sc_login_email", getEmail());
			
			// The email is always stored. The password, the remember flag and the login-on-start
			// flag are stored only when the box is checked.
			if(rememberCheckBox.isChecked()){
				GlobalPrefs.getInstance().putString("sc_login_password", getPassword());
				GlobalPrefs.getInstance().putBoolean("sc_login_remember", true);
				GlobalPrefs.getInstance().putBoolean(getContext().getResources().getString(R.string.PrefLoginOnStartp), true);
			}
			else{
				// An unchecked box removes a previously remembered password and both flags, while
				// the email written above stays.
				clearCredentials();				
			}
		}
		catch(Exception ex){
			// On any failure the stored password and flags are removed as well.
			clearCredentials();
			ex.printStackTrace();
		}
	}
		
	private void clearCredentials(){
		GlobalPrefs.getInstance().remove("sc_login_password");
		GlobalPrefs.getInstance().remove("sc_login_remember");
		GlobalPrefs.getInstance().remove(getContext().getResources().getString(R.string.PrefLoginOnStartp));
	}
		
	@Override
	public void dismiss(){
		super.dismiss();
	}

}
