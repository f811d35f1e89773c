/*
 * Runs the login screen. It wires the view holder's username, password, login and forgot-password
 * views to listeners, fills in remembered credentials, and runs at most one asynchronous login at
 * a time. The login button stays disabled until both text fields hold non-empty text, which the
 * text watchers track in two shared flags. A click invalidates the session, checks for a network,
 * then starts a task that calls loginWithCredentials in the background. A response of 0 saves the
 * login preferences, opens the main screen and fires a finish event; any other response shows a
 * toast, and onFinished clears the task field so another attempt can start.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.net.LoginManager;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.NetworkUtils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

public class SCLoginController extends SCBaseController<ILoginViewHolder> implements
		ILoginController {
	
	// PRIVATE -----------------------------------------------------------------
	
	private SimpleAsyncTask<Boolean>		_loginTask;
	
	/**
	 * Written by the text watchers from the current field contents; the login button is enabled
	 * only when this and _passwordHasValue are both true. Both start false, matching the button
	 * being disabled in onBindItemLoginButton.
	 */
	private boolean							_nameHasValue;
	private boolean							_passwordHasValue;
	
	// PUBLIC ------------------------------------------------------------------
	
	public SCLoginController( 
			View root
			, SCViewDescription vd){
		super(root, vd);
	}
	
	// PUBLIC OVERRIDES --------------------------------------------------------
	
	@Override
	public synchronized void onDestroy() {
		// Stops any pending login before the base class tears the controller down.
		cancelLoginTask();
		super.onDestroy();
	}

	@Override
	public void onButtonLoginClick(View view) {
		// Non-null means a login is in flight; the field is cleared only in onLoginFinished or
		// cancelLoginTask, so repeated taps are ignored until then.
		if(_loginTask != null){
			Ln.w("fc_tmp", "* * * Warning: SCLoginController.onButtonLoginClick() - loginTask already running");
			return ;
		}
		
		// The session is invalidated before the network check, so a tap with no network still
		// drops the current session.
		C2CallSessionHandler.instance().invalidateSession();
		if(NetworkUtils.getActiveNetworkInfo(getContext()) == null) {
			ToastExtra.showToast(getContext(), R.string.sc_msg_network_unavailable
					, Toast.LENGTH_LONG, Gravity.CENTER);
			return;
		}
		DeviceInfo.toggleKeyboard(getContext());
		// The task reads username, password and the remember flag now, on the UI thread, so later
		// edits to the fields do not affect this attempt.
		_loginTask = onCreateLoginTask();
		_loginTask.execute(new Void[0]);
	}

	@Override
	public boolean onPasswordEditAction(TextView view, int actionId,
			KeyEvent event) {
		// Returning false leaves the editor action unconsumed, so the field's default keyboard
		// handling still runs; the same holds for the username hook below.
		return false;
	}

	@Override
	public boolean onUsernameEditAction(TextView view, int actionId,
			KeyEvent event) {
		return false;
	}

	@Override
	public void onButtonForgotPasswordClick(View view){
		C2CallSdk.startControl().openForgotPassword(getContext(),view, R.layout.sc_forgot_password, StartType.Auto);
	}
	
	// CONTROLLER OVERRIDES ----------------------------------------------------
	
	@Override
	protected ILoginViewHolder onCreateViewHolder(View root,
			SCViewDescription vd) {
		return new SCLoginViewHolder(root, vd);
	}
	
	@Override
	protected void onBindViewHolder(ILoginViewHolder viewHolder) {
		// The login button is bound and disabled before the text watchers are attached, and
		// remembered data is loaded last, so the setText calls there fire the watchers; with both
		// a saved name and password present, the button ends up enabled.
		onBindItemForgotPassword(viewHolder);
		onBindItemLoginButton(viewHolder);
		onBindItemUsername(viewHolder);
		onBindItemPassword(viewHolder);
		loadRemberedData(viewHolder);
	}
	
	// PRIVATE METHODS ---------------------------------------------------------
	
	private boolean loadRemberedData(ILoginViewHolder viewHolder) {
		try {
			String userName = GlobalPrefs.getInstance().getString("sc_login_email", null);
			String password = GlobalPrefs.getInstance().getString("sc_login_password", null);
			boolean remember = GlobalPrefs.getInstance().getBoolean("sc_login_remember", false);
			
			// The password is logged only as a mask.
			Ln.d("fc_tmp", "DefaultLoginMediator.loadRememberedData() - %s / %s / %b", userName, "***", remember);
			// Nothing is prefilled unless sc_login_remember is true, even if a name or password is
			// stored.
			if(!remember) {
				return false;
			}
			if(viewHolder.getItemEditUsername() != null)
				((EditText)viewHolder.getItemEditUsername()).setText(userName);
			if(viewHolder.getItemEditPassword() != null)
				((EditText)viewHolder.getItemEditPassword()).setText(password);
			viewHolder.setRememberPassword(remember);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void cancelLoginTask() {
		if(_loginTask != null && !_loginTask.isCancelled()) {
			// cancel(false) does not interrupt a doInBackground that is already running; only this
			// controller's reference to the task is dropped.
			_loginTask.cancel(false);
			_loginTask = null;
		}
	}
	
	// PROTECTED METHODS -------------------------------------------------------
	
	protected void onBindItemPassword(final ILoginViewHolder viewHolder){
		EditText editPassword = (EditText)viewHolder.getItemEditPassword();
		if(editPassword != null){
			editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId,
						KeyEvent event) {
					return onPasswordEditAction(view, actionId, event);
				}
			});
			editPassword.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Both watchers recompute the button state from the two shared flags, so the
					// order of editing does not matter: name "a" with an empty password leaves the
					// button disabled, and typing one password character then enables it.
					_passwordHasValue = !StringExtra2.isEmpty(s.toString());
					View btnLogin = viewHolder.getItemButtonLogin();
					if(btnLogin != null){
						if(_nameHasValue && _passwordHasValue){
							btnLogin.setEnabled(true);
						}else{
							btnLogin.setEnabled(false);
						}
					}
				}
			});
		
		}
	}
	
	protected void onBindItemUsername(final ILoginViewHolder viewHolder){
		EditText editName = (EditText)viewHolder.getItemEditUsername();
		if(editName != null){
			if(editName != null){
				editName.setSelectAllOnFocus(true);
				// Text class with the email-address variation, so the keyboard offers an email
				// layout.
				editName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
				editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						return onUsernameEditAction(view, actionId, event);
					}
				});
				editName.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						_nameHasValue = !StringExtra2.isEmpty(s.toString());
						View btnLogin = viewHolder.getItemButtonLogin();
						if(btnLogin != null){
							if(_nameHasValue && _passwordHasValue){
								btnLogin.setEnabled(true);
							}else{
								btnLogin.setEnabled(false);
							}
						}
					}
				});
			
			}
		}
	}
	
	protected void onBindItemLoginButton(final ILoginViewHolder viewHolder){
		View itemLoginButton = viewHolder.getItemButtonLogin();
		if(itemLoginButton != null){
			// Starts disabled; only the text watchers enable it.
			itemLoginButton.setEnabled(false);
			itemLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onButtonLoginClick(view);
				}
			});
		}
	}
	
	protected void onBindItemForgotPassword(final ILoginViewHolder viewHolder){
		View itemFgotPassword = viewHolder.getItemButtonForgotPassword();
		if(itemFgotPassword != null){
			itemFgotPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onButtonForgotPasswordClick(view);
				}
			});
		}
	}
	
	protected SimpleAsyncTask<Boolean> onCreateLoginTask(){
		final String username = getUsernameForLogin(); 
		final String password = getPasswordForLogin();
		final boolean rememberPassword = getViewHolder().isRememberPasswordEnabled();
		return new SimpleAsyncTask<Boolean>( getContext()) {
			// Carries the response code from doInBackground to onShowFailure, which passes it to
			// onLoginFailed.
			private int _response;
			
			@Override
			protected Boolean doInBackground(Void... params) {
				Ln.d("fc_tmp", "LoginMangaer.loginAsyncTask() - user: %s, pass: %s", username, "***");
				_response = C2CallServiceManager.getInstance().loginWithCredentials(SCLoginController.this.getContext(), username, password);
				Ln.d("fc_tmp", "LoginMangaer.loginAsyncTask() - response: %d", _response);
				// Only response code 0 counts as success; any other code yields false.
				return (_response == 0);
			}
			
			@Override
			protected void onSuccess(Boolean result) {
				// Credentials and the remember flag are saved before the main screen is opened.
				LoginManager.getInstance().saveLoginPreferences(SCLoginController.this.getContext(), username, password, rememberPassword);
				onLoginSuccess();
			}
			
			@Override
			protected void onShowFailure() {
				onLoginFailed(_response);
			}
			
			@Override
			protected void onFinished() {
				onLoginFinished();
			}
		};
	}

	protected void onLoginSuccess() {
		onStartMainActivity();
		fireEvent(new SCFinishEvent());
	}

	protected void onLoginFailed(int response) {
		int resId = R.string.sc_msg_login_failed;
		// Response 2 selects the invalid-data message; every other code, for example 1, falls back
		// to the generic login-failed text.
		switch(response){
		case 2:
				resId = R.string.sc_msg_login_invalid_data;
			break;
		default:
			break;
		}
		String message = getContext().getString(resId);
		ToastExtra.showToastMessage(getContext(), message, Toast.LENGTH_LONG, Gravity.CENTER);
	}
	
	protected void onLoginFinished(){
		// Clearing the field lets onButtonLoginClick start another attempt.
		_loginTask = null;
	}

	public String getUsernameForLogin(){
		return getViewHolder().getUsername();
	}
	
	public String getPasswordForLogin(){
		return getViewHolder().getPassword();
	}
	
	@Override
	public void onStartMainActivity(){
		C2CallSdk.instance().getStartControl()
			.openMain(getContext());
	}
	
}
