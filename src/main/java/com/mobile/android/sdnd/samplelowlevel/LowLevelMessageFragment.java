/*
 * Sends chat messages from a sample screen, either plain or encrypted with the recipient's public
 * key. The recipient is typed in, or chosen in SCPickNumberActivity, whose choice arrives later as
 * an SCPickNumberEvent. _userid keeps the picked number while the text field shows the name, and
 * getUserId prefers _userid over the field text. The encryption checkbox will not stay checked
 * unless the recipient has a public key. sendMessage encrypts only when both the box and a key are
 * present. Other buttons generate this user's keypair and refresh the friend list.
 */
package com.mobile.android.sdnd.samplelowlevel;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCPickNumberActivity;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.util.LogUtil;
import com.mobile.android.sdnd.util.Str;

import java.security.KeyPair;

public class LowLevelMessageFragment extends Fragment {
	private final static String PICK_NUMBER_TAG = "com.mobile.android.sdnd.LOWLEVEL_MSG_PICK_NUMBER";
	public static LowLevelMessageFragment create(){
		return new LowLevelMessageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.app_lowlevel_message, container, false);
		onInitChildren(v);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Subscribed here and unsubscribed in onDestroy, so pick events reach this fragment while
		// it exists. Being offline is only logged, not blocked.
		SCCoreFacade.instance().subscribe(this);
		if(!SCCoreFacade.isOnline()){
			LogUtil.postError("You should login first!");
		}
	}
	@Override
	public void onDestroy(){
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}
	
	private EditText _editInterlocutor;
	private EditText _editText;
	private View _btnChoose;
	private View _btnSubmit;
	private View _btnGenKey;
	private View _btnRefreshFriends;
	private CheckBox _cbEncryption;

	private void onInitChildren(View v){
		_editInterlocutor = (EditText) v.findViewById(R.id.app_lowlevel_message_edit_interlocutor);
		_editText = (EditText) v.findViewById(R.id.app_lowlevel_message_edit_text);
		_btnChoose = v.findViewById(R.id.app_lowlevel_message_btn_choose);
		_btnSubmit = v.findViewById(R.id.app_lowlevel_message_btn_submit);
		_btnGenKey = v.findViewById(R.id.app_lowlevel_message_btn_genkey);
		_btnRefreshFriends = v.findViewById(R.id.app_lowlevel_message_btn_refresh_friends);
		_cbEncryption = (CheckBox) v.findViewById(R.id.app_lowlevel_message_cb_encryption);
		_btnChoose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectFriend();
			}});
		_btnSubmit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sendMessage();
			}});
		_btnGenKey.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				generateKey();
			}
		});
		_btnRefreshFriends.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SCCoreFacade.instance().updateFriendList();
			}
		});
		_editInterlocutor.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text changed by the user replaces _userid. When the flag is set, one code-driven
				// change is skipped and the flag is cleared.
				Ln.d("c2app", "LowLevelCallFragment.afterTextChanged() - changed by code: %b", _userChangedByCode);
				if(_userChangedByCode){
					_userChangedByCode = false;
				}else{
					_userid = s.toString();
				}
			}});
		_cbEncryption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only checking is validated. Reverting with setChecked(false) re-enters this
				// listener with isChecked false, so the revert does not loop.
				if(isChecked){
					String userid = getUserId();
					if(Str.isEmpty(userid)){
						LogUtil.postError("No user selected");
						Toast.makeText(getActivity(), R.string.app_lowlevel_message_select_user, Toast.LENGTH_SHORT).show();
						_cbEncryption.setChecked(false);
				
					}else if(Str.isEmpty(SCFriendManager.getPublicKey(userid))){
						LogUtil.postError("The other user has no secure messaging enabled\n ---> He must generate a security keypair first.");
						Toast.makeText(getActivity(), R.string.app_lowlevel_message_no_pubkey, Toast.LENGTH_SHORT).show();
						_cbEncryption.setChecked(false);
					}
					
					
				}
			}

		});
	}
	private String _userid;
	private boolean _userChangedByCode = false;
	private String getUserId(){
		// Uses _userid when it is non-empty, otherwise the field's current text.
		return !Str.isEmpty(_userid) ? _userid : _editInterlocutor.getText().toString();
	}
	private void selectFriend() {
		Intent intent = new Intent(getActivity(), SCPickNumberActivity.class);
		// The layout and tag travel as extras. The activity is started without a result request;
		// the pick comes back as an SCPickNumberEvent handled below.
		intent.putExtra("com.belmevia.sdk.layout", R.layout.sc_picknumber);
		intent.putExtra("com.belmevia.sdk.tag", PICK_NUMBER_TAG);
		startActivity(intent);
	}

	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	private void onEvent(SCPickNumberEvent evt){
		LogUtil.postLog("Picked friend: %s", evt.getNumber());
		// setText runs the TextWatcher synchronously, which stores the display name in _userid.
		// Assigning the number afterwards is what leaves _userid holding the number.
		_editInterlocutor.setText(evt.getName());
		_userid = evt.getNumber();
	}
	private void generateKey() {
		new SimpleAsyncTask<KeyPair>(getActivity(), 0L) {

			@Override
			protected KeyPair doInBackground(Void... arg0) {
				LogUtil.postLog("Generating new keypair for this user....");
				// Key generation runs off the main thread, and both success and failure are only
				// logged.
				return SCSecurityFacade.instance().generateKeypair(getActivity(), true);
			}
			
			protected void onSuccess(KeyPair result) {
				LogUtil.postLog("New keypair: %s", SCSecurityFacade.instance().getFingerprint(-1));
			};
			
			protected void onFailure() {
				LogUtil.postError("Generating keypair failed");
			};
		}.execute();
	}
	private void sendMessage() {
		final String userid = getUserId();
		final String text = _editText.getText().toString();
		// The recipient is checked before the text, so when both are empty only the userid error
		// is logged.
		if(Str.isEmpty(userid)){
			LogUtil.postError("Unable to send message - userid is empty");
		}else if(Str.isEmpty(text)){
			LogUtil.postError("Unable to send message - message is empty");
		}else{
			// Checkbox state and public key are read on the main thread before the task starts,
			// and captured as finals.
			final boolean isEncryptionEnabled = _cbEncryption.isChecked();
			final String publicKey = SCFriendManager.getPublicKey(userid);
			Ln.d("c2app", "LowLevelMessageFragment.sendMessage() - public key: %s", publicKey);
			new SimpleAsyncTask<Boolean>(getActivity(), 0L){

				@Override
				protected Boolean doInBackground(Void... params) {
					// A checked box with an empty key falls back to a plain message instead of
					// failing.
					if(isEncryptionEnabled && !Str.isEmpty(publicKey)){
						LogUtil.postLog("Sending secure message to userid: %s", userid);
						return SCCoreFacade.instance().sendEncrpytedMessage(getActivity(), userid, null, text, publicKey);
					}else{
						LogUtil.postLog("Sending plain message to userid: %s", userid);
						return SCCoreFacade.instance().sendMessage(userid, text);
					}
				}
				protected void onSuccess(Boolean result) {
					// The text is cleared only from onSuccess; the recipient stays filled in for
					// the next message.
					_editText.setText("");
				};
			}.execute();

		}
	}

}
