/*
 * Collects email, name and password into SCRegistrationData and registers a new user in the
 * background when submit is tapped. The numeric result code is logged and mapped to success or
 * failure.
 */
package com.mobile.android.sdnd.samplelowlevel;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.util.LogUtil;

public class LowLevelRegisterFragment extends Fragment {
	public static LowLevelRegisterFragment create(){
		return new LowLevelRegisterFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.app_lowlevel_register, container, false);
		onInitChildren(v);
		return v;
	}

	private EditText _editEmail;
	private EditText _editName;
	private EditText _editPassword;
	private View _btnSubmit;
	
	private void onInitChildren(View v){
		_editEmail = (EditText) v.findViewById(R.id.app_lowlevel_register_email);
		_editName = (EditText) v.findViewById(R.id.app_lowlevel_register_name);
		_editPassword = (EditText) v.findViewById(R.id.app_lowlevel_register_password);
		_btnSubmit = v.findViewById(R.id.app_lowlevel_register_btn_submit);
		_btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmitClicked(v);
			}
		});
	}

	private void onSubmitClicked(View view) {
		// Fields are read on the main thread, and the data object is final so the background task
		// can capture it.
		final SCRegistrationData data = new SCRegistrationData();
		data.setEmail(_editEmail.getText().toString());
		data.setFirstName(_editName.getText().toString());
		data.setPassword(_editPassword.getText().toString());

		// The two extra strings are the success and failure messages handed to SimpleAsyncTask.
		new SimpleAsyncTask<Boolean>(getActivity(), 0L, getString(R.string.sc_msg_register_success), getString(R.string.sc_msg_register_fail)){

			@Override
			protected Boolean doInBackground(Void... arg0) {
				int result = SCCoreFacade.instance().registerNewUser(data);
				String msg = getString(R.string.app_lowlevel_register_result, result);
				LogUtil.postLog(msg);
				// Only a result code of 0 counts as success. Any other code, already logged
				// through app_lowlevel_register_result, makes the task return false.
				return result == 0;
			}
		}.execute();
	}


	
}
