/*
 * Lets a signed-in user add friends to the SDK account, either one typed email address or every
 * phone number and email address read from the device contacts. Each button starts a
 * SimpleAsyncTask so the SCCoreFacade call runs off the main thread, with the success and failure
 * strings handed to the task. The fragment keeps the email field so the single-add task can clear
 * it afterwards. Being offline when the activity is created only posts an error; the buttons stay
 * usable.
 */
package com.mobile.android.sdnd.samplelowlevel;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.util.ContactsUtil;
import com.mobile.android.sdnd.util.LogUtil;
import com.mobile.android.sdnd.util.Str;

import java.util.ArrayList;
import java.util.List;

public class LowLevelAddFriendFragment extends Fragment {

    public static LowLevelAddFriendFragment create(){
        return new LowLevelAddFriendFragment();
    }

    private EditText _editEmail;
    private View _btnSubmitSingle;
    private View _btnSubmitAddressbook;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_lowlevel_addfriend, container, false);
        onInitChildren(v);
        return v;
    }

    private void onInitChildren(View v){
        _editEmail               = (EditText)v.findViewById(R.id.app_lowlevel_addfriend_email);
        _btnSubmitSingle         = v.findViewById(R.id.app_lowlevel_addfriend_btn_submit_single);
        _btnSubmitAddressbook    = v.findViewById(R.id.app_lowlevel_addfriend_btn_submit_addressbook);

        _btnSubmitSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitSingleClicked(view);
            }
        });

        _btnSubmitAddressbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitAddressbookClicked(view);
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a warning is logged here; both buttons are still wired and can be pressed while
        // offline.
        if(!SCCoreFacade.isOnline()){
            LogUtil.postError("You should login first!");
        }
    }

    private void onSubmitSingleClicked(View view) {
        final String email = _editEmail.getText().toString();
        // An empty field starts no task and shows nothing to the user.
        if (!Str.isEmpty(email)){
            // The 0 is the progress dialog delay in milliseconds, matching the parameter order of
            // UploadAddressbookTask's constructor, and the two strings go in as the success and
            // failure messages.
            new SimpleAsyncTask<Boolean>(getActivity(), 0, getString(R.string.sc_msg_success), getString(R.string.sc_msg_login_failed)){
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return SCCoreFacade.instance().addFriend(email);
                }

                @Override
                protected void onSuccess(Boolean result) {
                    // Clearing the field on success leaves it ready for the next address.
                    _editEmail.setText("");
                }
            }.execute();
        }

    }

    private void onSubmitAddressbookClicked(View view) {
        UploadAddressbookTask task = new UploadAddressbookTask(getActivity(),
                0,
                getString(R.string.sc_msg_success),
                getString(R.string.sc_msg_login_failed));
        task.execute();

    }

    /**
     * Gathers all phone numbers and email addresses from the contacts and sends them in a single
     * addFriends call; the contact queries run inside doInBackground too, so they stay off the
     * main thread.
     */
    private class UploadAddressbookTask extends SimpleAsyncTask<Boolean> {
        public UploadAddressbookTask(Activity context, long progressDialogDelayInMillis, String successMessage, String failedeMessage) {
            super(context, progressDialogDelayInMillis, successMessage, failedeMessage);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            LogUtil.postLog("UploadAddressbookTask()...");
            List<String> data = new ArrayList<String>();
            List<String> emailAddresses = ContactsUtil.getAllEmailAddresses();
            List<String> numbers = ContactsUtil.getAllPhoneNumbers();

            // Numbers go first, then emails, in one list: for 3 numbers and 2 emails addFriends
            // receives 5 entries, numbers at indexes 0 to 2. Duplicates are not removed here.
            data.addAll(numbers);
            data.addAll(emailAddresses);

            // The first %d is the email count and the second the phone count, following the
            // argument order.
            LogUtil.postLog("UploadAddressbookTask() - Adding %d email address, %d, phone numbers", emailAddresses.size(), numbers.size());
            boolean success = SCCoreFacade.instance().addFriends(data);
            LogUtil.postLog("UploadAddressbookTask() - done. success: %b", success);
            return success;
        }
    }

}
