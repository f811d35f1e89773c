/*
 * Logs the user in with an email and password through SCCoreFacade. The credentials are copied
 * from the fields into an SCCredentials on the main thread, then the login runs in a
 * SimpleAsyncTask whose background step logs the returned code and turns it into a Boolean. After
 * success the soft keyboard is toggled.
 */
package com.mobile.android.sdnd.samplelowlevel;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belmevia.sdk.pub.common.SCCredentials;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.util.LogUtil;

public class LowLevelLoginFragment extends Fragment {

    public static LowLevelLoginFragment create(){
        return new LowLevelLoginFragment();
    }

    private EditText _editEmail;
    private EditText _editPassword;
    private View     _btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_lowlevel_login, container, false);
        onInitChildren(v);
        return v;
    }

    private void onInitChildren(View v){
        _editEmail = (EditText)v.findViewById(R.id.app_lowlevel_login_email);
        _editPassword = (EditText)v.findViewById(R.id.app_lowlevel_login_password);
        _btnSubmit = v.findViewById(R.id.app_lowlevel_login_btn_submit);

        _btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onSubmitClicked(view);
            }
        });
    }

    private void onSubmitClicked(View view) {
        // Reading the fields here, before execute, keeps view access on the main thread; the
        // background step only uses the copied strings.
        final SCCredentials cred = new SCCredentials();
        cred.username =_editEmail.getText().toString();
        cred.password = _editPassword.getText().toString();
        new SimpleAsyncTask<Boolean>(getActivity(), 0, getString(R.string.sc_msg_login_success), getString(R.string.sc_msg_login_failed)){
            @Override
            protected Boolean doInBackground(Void... voids) {
                int result = SCCoreFacade.instance().login(cred.username, cred.password);
                // The raw numeric result is logged so a failure code is visible, not just the
                // generic failure message.
                String msg = getString(R.string.app_lowlevel_login_result, result);
                LogUtil.postLog(msg);
                // 0 is the only value treated as success; any other code makes the task return
                // false.
                return result == 0;
            }

            @Override
            protected void onSuccess(Boolean result) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput switches the keyboard's visibility rather than only hiding it,
                // so the outcome depends on whether it was showing.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        0); }
        }.execute();
    }
}
