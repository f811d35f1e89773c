/*
 * Hosts a sample console where a spinner picks an SDK action and shows the matching fragment in
 * R.id.app_lowlevel_fragment_container. Offline, the spinner offers only Register, Login and the
 * hint; online, it offers every Action. The list is built once in onCreate from
 * SCCoreFacade.isOnline(). It is rebuilt from event-bus callbacks for status changes and finished
 * initialization. The options menu offers logout, which runs in the background and then closes the
 * activity.
 */
package com.mobile.android.sdnd.samplelowlevel;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCBaseActivity;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCFinishedInitializationEvent;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.common.ui.custom.SpinnerHintAdapter;
import com.mobile.android.sdnd.util.FragmentUtil;
import com.mobile.android.sdnd.util.LogUtil;

public class LowLevelMainActivity extends SCBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initChildren, because findViewById reads views from it.
		// Subscribing comes last so event callbacks find the spinner already assigned.
		this.setContentView(R.layout.app_lowlevel);
		initChildren();
		SCCoreFacade.instance().subscribe(this);
	}
	@Override
	protected void onDestroy(){
		// Pairs with the subscribe in onCreate, removing this activity from the event bus when it
		// is destroyed.
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.app_menu_logout, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_logout:
			logout();
			return true;
		default:
			// Returning false leaves other menu items to the default handling.
			return false;
		}
	}

	private void logout() {
		// Logout runs off the main thread through SimpleAsyncTask, and the activity is finished
		// from onSuccess.
		new SimpleAsyncTask<Boolean>(this, 0L) {
			@Override
			protected Boolean doInBackground(Void... arg0) {
				return SCCoreFacade.instance().logout();
			}
			protected void onSuccess(Boolean result) {
				finish();
			}
		}.execute();

	}
	private static String TAG_ACTION_FRAGMENT = "com.mobile.android.sdnd.TAG_ACTION";
	/**
	 * Spinner entries. Each label is read from string resources through C2CallSdk.context() when
	 * the enum is first used, so that context must be available by then. Hint is last in both the
	 * full list and the offline list.
	 */
	private enum Action {
		Register(C2CallSdk.context().getString(R.string.app_lowlevel_spn_register)),
		Login(C2CallSdk.context().getString(R.string.app_lowlevel_spn_login)), 
		GenerateKey(C2CallSdk.context().getString(R.string.app_lowlevel_spn_genkey)),
		SendMessage(C2CallSdk.context().getString(R.string.app_lowlevel_spn_send_message)),
		Call(C2CallSdk.context().getString(R.string.app_lowlevel_spn_call)),
		AddFriend(C2CallSdk.context().getString(R.string.app_lowlevel_spn_add_friend)), 
		UploadAddressbook(C2CallSdk.context().getString(R.string.app_lowlevel_spn_upload_addressbook)),
		Hint(C2CallSdk.context().getString(R.string.app_lowlevel_spn_please_choose));
		/**
		 * Subset shown while offline. getOfflineActions returns this shared array itself.
		 */
		private static Action[] __offlineActions = new Action[] {Register, Login, Hint};
		private String _toString;
		private static Action[] getOfflineActions(){
			return __offlineActions;
		}
		Action(String toString){
			_toString = toString;
		}

		@Override
		public String toString(){
			return _toString;
		}
	}

	/**
	 * True until the first updateActions call, which skips the blink animation so only later
	 * rebuilds flash the spinner.
	 */
	private boolean _isFirstUpdate = true;
	private TextView _txtHintLogin;
	private Spinner _spnAction;
	private void initChildren() {
		_spnAction = (Spinner) findViewById(R.id.app_lowlevel_spn_action);
		_txtHintLogin = (TextView) findViewById(R.id.app_lowlevel_hint_login);
		initSpinner();
	}


	private void initSpinner() {
		updateActions(SCCoreFacade.isOnline());
		_spnAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Ln.d("c2app", "LowLevelMainActivity.onItemSelected() - position: %d / %d", position, parent.getCount());
				// A position equal to the adapter count is skipped. That is the position
				// updateActions selects after each rebuild, so resetting the list is not treated
				// as a choice.
				if(position != parent.getCount() ){
					Action action = (Action) parent.getItemAtPosition(position);
					Ln.d("c2app", "LowLevelMainActivity.onItemSelected() - selected action: %s", action);
					onActionChanged(action);

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}
	private void onActionChanged(Action action) {
		Ln.d("c2app", "LowLevelMainActivitCy.onActionChanged() - action: %s", action);
		LogUtil.postLog(action.toString());
		Fragment fragment = null;
		// Hint and UploadAddressbook have no case here, so fragment stays null and no switch
		// happens.
		switch(action){
		case Register: fragment = LowLevelRegisterFragment.create(); break;
		case Login: fragment = LowLevelLoginFragment.create(); break;

		case Call: fragment = LowLevelCallFragment.create(); break;
 		case AddFriend: fragment = LowLevelAddFriendFragment.create(); break;
		case SendMessage: fragment = LowLevelMessageFragment.create(); break;
		case GenerateKey: fragment = LowLevelGenKeyFragment.create(); break;
		}

		if(fragment != null){
			FragmentUtil.switchFragment(this.getFragmentManager(), fragment, 
					R.id.app_lowlevel_fragment_container, TAG_ACTION_FRAGMENT, false);
		}
	}

	@SCEventCallback(isSticky=true, threadMode = SCThreadMode.MainThread)
	private void onEvent(SCStatusChangeEvent evt){
		// Rebuilds only when the status differs from the last one seen, which starts as Offline.
		// For example, Offline then Online rebuilds with all eight actions, while a repeated
		// Online does nothing.
		if(evt.getValue() != _lastOnlineStatus){
			updateActions(evt.getValue().isOnline());
		}
		_lastOnlineStatus = evt.getValue();
	}
	
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	private void onEvent(SCFinishedInitializationEvent evt){
		// Finished initialization is treated as online, so the full list is shown whatever the
		// last status event was.
		updateActions(true);
	}


	private void updateActions(boolean isOnline) {
		Action[] actions = isOnline ? Action.values() : Action.getOfflineActions();
		SpinnerHintAdapter<Action> adapter = new SpinnerHintAdapter<Action>(this, R.layout.app_spinner_item, actions);
		_spnAction.setAdapter(adapter);
		_spnAction.setSelection(adapter.getCount());
		if(!_isFirstUpdate){
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(150);
			animation.setInterpolator(new LinearInterpolator());
			// Fades from 0 to 1 over 150 ms, then reverses. Ten repeats give eleven runs, about
			// 1650 ms of blinking.
			animation.setRepeatCount(10);
			animation.setRepeatMode(Animation.REVERSE);
			_spnAction.startAnimation(animation);
		}else{
			_isFirstUpdate = false;
		}
		// The login hint is visible only while offline.
		SCBaseController.setVisibility(_txtHintLogin, !isOnline);
	}
	private SCOnlineStatus _lastOnlineStatus = SCOnlineStatus.Offline;
}
