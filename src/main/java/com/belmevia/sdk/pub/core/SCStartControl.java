/*
 * Routes requests to show SDK screens: each method resolves a requested StartType, then either
 * builds a factory and shows its view in a popup anchored to a view, or packs its inputs into
 * Intent extras and starts a matching Activity. The shared path is resolveStartType followed by
 * open or openPopup; methods that carry extra payloads or need a result repeat that switch
 * themselves. Selection and audio screens start for result through the static
 * startActivityForResult helper with request codes 3 and 8, and location sharing starts for result
 * directly with code 9. The class holds no fields, so its methods need no set order of calls.
 */
package com.belmevia.sdk.pub.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.pub.activities.SCAddFriendFragmentActivity;
import com.belmevia.sdk.pub.activities.SCAddGroupFragmentActivity;
import com.belmevia.sdk.pub.activities.SCAudioRecordFragmentActivity;
import com.belmevia.sdk.pub.activities.SCBoardFragmentActivity;
import com.belmevia.sdk.pub.activities.SCCallbarFragmentActivity;
import com.belmevia.sdk.pub.activities.SCCallmeLinkFragmentActivity;
import com.belmevia.sdk.pub.activities.SCChangePassFragmentActivity;
import com.belmevia.sdk.pub.activities.SCContactDetailFragmentActivity;
import com.belmevia.sdk.pub.activities.SCContactInviteFragmentActivity;
import com.belmevia.sdk.pub.activities.SCContactsFragmentActivity;
import com.belmevia.sdk.pub.activities.SCCustomStatusFragmentActivity;
import com.belmevia.sdk.pub.activities.SCDialpadFragmentActivity;
import com.belmevia.sdk.pub.activities.SCForgotPassFragmentActivity;
import com.belmevia.sdk.pub.activities.SCForwardFragmentActivity;
import com.belmevia.sdk.pub.activities.SCFriendsFragmentActivity;
import com.belmevia.sdk.pub.activities.SCGroupDetailFragmentActivity;
import com.belmevia.sdk.pub.activities.SCIncomingCallFragmentActivity;
import com.belmevia.sdk.pub.activities.SCInviteFragmentActivity;
import com.belmevia.sdk.pub.activities.SCNewMessageActivity;
import com.belmevia.sdk.pub.activities.SCOfferwallFragmentActivity;
import com.belmevia.sdk.pub.activities.SCProfileFragmentActivity;
import com.belmevia.sdk.pub.activities.SCRegisterFragmentActivity;
import com.belmevia.sdk.pub.activities.SCSelectContactsFragmentActivity;
import com.belmevia.sdk.pub.activities.SCSelectFriendsFragmentActivity;
import com.belmevia.sdk.pub.activities.SCShareLocationActivity;
import com.belmevia.sdk.pub.activities.SCVerifyNumberFragmentActivity;
import com.belmevia.sdk.pub.activities.SCVideoCallActivity;
import com.belmevia.sdk.pub.activities.SCVideoChatActivity;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.addfriend.controller.SCAddFriendFactory;
import com.belmevia.sdk.pub.gui.addgroup.controller.SCAddGroupFactory;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardFactory;
import com.belmevia.sdk.pub.gui.callbar.controller.SCCallbarFactory;
import com.belmevia.sdk.pub.gui.callmelink.controller.SCCallMeLinkFactory;
import com.belmevia.sdk.pub.gui.changepassword.controller.SCChangePassFactory;
import com.belmevia.sdk.pub.gui.contactinvite.controller.SCContactInviteFactory;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.dialpad.controller.DialpadFactory;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.SCForgotPassFactory;
import com.belmevia.sdk.pub.gui.forward.controller.SCForwardFactory;
import com.belmevia.sdk.pub.gui.friends.controller.SCFriendsFactory;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IncomingCallFactory;
import com.belmevia.sdk.pub.gui.invite.controller.SCInviteFactory;
import com.belmevia.sdk.pub.gui.offerwall.controller.SCOfferwallFactory;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileFactory;
import com.belmevia.sdk.pub.gui.register.controller.RegisterFactory;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsFactory;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsFactory;
import com.belmevia.sdk.pub.gui.verifynumber.controller.VerifyNumberFactory;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFactory;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFloatWindowFactory;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.pub.video.IVideoSlave;

import java.util.UUID;

/**
 * Opens each SDK screen either as a popup anchored to a view or as its own Activity, depending on
 * the resolved StartType. Every Activity receives the layout id under "com.belmevia.sdk.layout",
 * except the share-location screen.
 */
public class SCStartControl implements IStartControl {
	//============================================================
	// Methods
	//============================================================
	
	protected StartType resolveStartType(Context context, StartType type) {
		// Auto picks by screen size: a large screen gives Popup, any other gives Activity.
		// Activity and FragmentActivity both collapse to Activity, and Popup or any other value
		// passes through unchanged. Example: Auto on a phone-sized screen resolves to Activity,
		// and FragmentActivity on a large screen still resolves to Activity, so the callers'
		// FragmentActivity labels share the Activity branch.
		if(type == StartType.Auto) {
			return (DeviceInfo.isLargeScreen(context) == true) ? StartType.Popup : StartType.Activity;
		}
		if(type == StartType.Activity || type == StartType.FragmentActivity) {
			return StartType.Activity;
		}
		return type;
	}
	
	/**
	 * Generic launcher for screens that need only a layout and a factory built by the caller. The
	 * Popup path requires an Activity context, while the Activity path accepts any Context.
	 * Returns true once a popup or Activity has been started, and false for a resolved type that
	 * matches neither case.
	 */
	public boolean open(Context context
			, View anchor
			, int layout
			, SCBaseFactory factory
			, Class<? extends Activity> activityClass
			, StartType startType) {
		boolean result = false;
		
		StartType type = resolveStartType(context, startType);
		
		switch(type) {
		case Popup:
			// Checked here so a non-Activity context fails with IllegalStateException before
			// openPopup's own IllegalArgumentException check is reached.
			if(context instanceof Activity == false) {
				throw new IllegalStateException("Cannot open popup on non-Activity context: " + context);
			}
			result = openPopup(context, anchor, layout, factory);
			break;
		case Activity: 
			Intent in = new Intent(context, activityClass);
			in.putExtra("com.belmevia.sdk.layout", layout);
			// A non-Activity context needs a new task to start an Activity
			if(!(context instanceof Activity)) {
				in.setAction(Intent.ACTION_VIEW);
				in.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			context.startActivity(in);				
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Shows the factory's view as a popup anchored to the given view, with width 400 and height
	 * WRAP_CONTENT for every screen opened this way. The cast to Activity is why a non-Activity
	 * context is rejected first. Returns true once createPopup returns; an exception thrown inside
	 * createPopup propagates instead of producing a false result.
	 */
	public boolean openPopup(Context context
			, View anchor
			, int layout
			, SCBaseFactory factory) {
		if(context instanceof Activity == false) {
			throw new IllegalArgumentException("context must be of type Activity to open the View as a Popup. context: " + context);
		}
		
		factory.createPopup((Activity)context, layout, anchor, 400, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		return true;
	}

	/**
	 * Creates the floating video call window on the given Activity. This method and the two below
	 * reach the float window only through SCVideoCallFloatWindowFactory.instance(), holding no
	 * window state in this class.
	 */
	@Override
	public boolean openVideoCallFloatWindow(Context context) {
		if (context instanceof Activity == false) {
			throw new IllegalArgumentException(
					"context must be of type Activity to create the float window. context: "
							+ context);
		}
		
		SCVideoCallFloatWindowFactory.instance().createFloatWindow((Activity)context);
		return true;
	}

	@Override
	public void toggleVideoCallFloatViewVisibility() {
		SCVideoCallFloatWindowFactory.instance().toggleVideoCallFloatViewVisibility();
	}

	@Override
	public void closeVideoCallFloatView() {
		SCVideoCallFloatWindowFactory.instance().removeVideoCallFloatView();		
	}
	
	/**
	 * Only the Activity path forwards userId, under the "userid" key; in the Popup path the board
	 * factory is built with null and userId is not passed. No context check is needed beyond
	 * openPopup's, since the parameter is already an Activity.
	 */
	@Override
	public boolean openBoard(Activity activity, View anchor, int layout, String userId, StartType startType) {
		boolean result = false;
		
		StartType type = resolveStartType(activity, startType);
		
		switch(type) {
		case Popup: {
			result = openPopup(activity, anchor, layout, new SCBoardFactory(null));
			break;
		}
		case Activity: {
			Intent in = new Intent(activity, SCBoardFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.layout", layout);
			in.putExtra("com.belmevia.sdk.userid", userId);
			activity.startActivity(in);
			result = true;
		}
		}
		
		return result;	
	}


	/**
	 * Opens the friends list as an Activity with the built-in sc_friends layout, with no StartType
	 * or caller layout involved; compare openFriends, which lets the caller choose both.
	 */
	@Override
	public boolean openMain(Activity activity) {
		Intent in = new Intent(activity, SCFriendsFragmentActivity.class);
		in.putExtra("com.belmevia.sdk.layout", R.layout.sc_friends);
		activity.startActivity(in);
		return true;
	}

	/**
	 * Delegates to open with a freshly built factory and the matching FragmentActivity class;
	 * profile, number verification, change password, forgot password, dialpad, add friend and
	 * offerwall follow the same pattern.
	 */
	@Override
	public boolean openFriends(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout
				, new SCFriendsFactory(null, null)
				, SCFriendsFragmentActivity.class
				, startType);	
	}

	@Override
	public boolean openProfile(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout
				, new SCProfileFactory()
				, SCProfileFragmentActivity.class
				, startType);
	}

	@Override
	public boolean openVerifyNumber(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout
				, new VerifyNumberFactory()
				, SCVerifyNumberFragmentActivity.class
				, startType);
	}

	@Override
	public boolean openChangePassword(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout
				, new SCChangePassFactory()
				, SCChangePassFragmentActivity.class
				, startType);

	}

	@Override
	public boolean openForgotPassword(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout
				, new SCForgotPassFactory(null)
				, SCForgotPassFragmentActivity.class
				, startType);

	}

	/**
	 * The call-me link data travels differently per path: the popup factory receives the object
	 * itself, while the Activity gets it as an extra under "callme_link". The cast selects the
	 * Parcelable overload of putExtra, and an object that is not Parcelable throws
	 * ClassCastException here.
	 */
	@Override
	public boolean openCallMeLink(Activity activity, View anchor,
			int layout, SCCallMeLink data, StartType startType) {
		boolean result = false;
		
		StartType type = resolveStartType(activity, startType);
		
		switch(type) {
		case Popup: {
			SCBaseFactory factory = new SCCallMeLinkFactory(data); 
			result = openPopup(activity, anchor, layout, factory);

			break;
		}
		case Activity:
		case FragmentActivity:
			Intent in = new Intent(activity, SCCallmeLinkFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.layout", layout);
			in.putExtra("com.belmevia.sdk.callme_link", (Parcelable) data);
			activity.startActivity(in);
			result = true;
		}
		
		return result;

	}

	@Override
	public boolean openDialpad(Activity activity, View anchor, int layout,
			StartType startType) {
		return open(activity, anchor, layout
				, new DialpadFactory()
				, SCDialpadFragmentActivity.class
				, startType);
	}

	@Override
	public boolean openAddFriend(Activity activity, View anchor, int layout,
			StartType startType) {
		return open(activity, anchor, layout
				, new SCAddFriendFactory()
				, SCAddFriendFragmentActivity.class
				, startType);
	}

	/**
	 * Popup display is delegated to ContactExtra instead of a factory, and reports true. The
	 * Activity path dereferences data, so data must not be null there. Example: a contact whose
	 * user type is 6 gets its whole SCFriendData object attached under "contact" in addition to
	 * its id and type; any other type sends only the id and the type.
	 */
	@Override
	public boolean openContactDetail(Activity activity, View anchor, int layout,
			SCFriendData data, StartType startType) {
		boolean result = false;
		StartType type = resolveStartType(activity, startType);
		
		switch(type) {
		case Popup: {
			ContactExtra.openContactDetail(activity, layout, data, anchor);
			result = true;
			break;
		}
		case Activity: 
		case FragmentActivity: {
			Intent in = new Intent(activity, SCContactDetailFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.userids", data.getId());
			in.putExtra("com.belmevia.sdk.user_type", data.getUserType());
			if(data.getUserType() == 6) {
				in.putExtra("com.belmevia.sdk.contact", data);
			}
			in.putExtra("com.belmevia.sdk.layout", layout);
			activity.startActivity(in);
			result = true;			
		}
		}
		
		
		return result;
	}

	/**
	 * Same shape as openCallMeLink: the popup factory holds the registration data directly and the
	 * Activity receives it as a Parcelable extra under "data_registration".
	 */
	@Override
	public boolean openRegister(Activity activity, View anchor, int layout,
			SCRegistrationData data, StartType startType) {
		boolean result = false;
		StartType type = resolveStartType(activity, startType);
		
		switch(type) {
		case Popup: {
			SCBaseFactory factory = new RegisterFactory(data); 
			result = openPopup(activity, anchor, layout, factory);

			break;
		}
		case Activity:
		case FragmentActivity:
			Intent in = new Intent(activity, SCRegisterFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.layout", layout);
			in.putExtra("com.belmevia.sdk.data_registration", (Parcelable) data);
			activity.startActivity(in);
			result = true;
		}
		
		return result;
	}

	/**
	 * Shows an already loaded group: the popup goes through ContactExtra, and the Activity gets
	 * the group object under "data_group".
	 */
	@Override
	public boolean openGroupDetail(Activity activity, View anchor, int layout,
			SCFriendGroup data, StartType startType) {
		boolean result = false;
		StartType type = resolveStartType(activity, startType);
		
		switch(type) {		
		case Popup:
			ContactExtra.openGroupDetail(activity, layout, data, anchor);
			result = true;
			break;
		case Activity: 
		case FragmentActivity: {		
			Intent in = new Intent(activity, SCGroupDetailFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.data_group", data);
			in.putExtra("com.belmevia.sdk.layout", layout);
			activity.startActivity(in);

			result = true;
		}
		}
		
		return result;
	}

	/**
	 * Loads the group for userid in doInBackground, then on success re-enters the SCFriendGroup
	 * overload above with the loaded group and the original start type, so the display rules live
	 * in one place. Returns true as soon as the task is started, before the group exists; a failed
	 * load only shows a toast and is not reflected in the return value.
	 */
	@Override
	public boolean openGroupDetail(final Activity activity, final View anchor, final int layout,
			final String userid, final StartType startType) {
		SimpleAsyncTask<SCFriendGroup> task = new SimpleAsyncTask<SCFriendGroup>(activity) {


			@Override
			protected SCFriendGroup doInBackground(Void... params) {
				return ContactExtra.createFriendGroup(userid);
			}
			
			@Override
			protected void onSuccess(SCFriendGroup result) {
				SCStartControl.this.openGroupDetail(activity, anchor, layout, result, startType);
			}	
	
			
			@Override
			protected void onShowFailure() {
				ToastExtra.showToastMessage(activity, activity.getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG, Gravity.CENTER);
			};
			
		};
		
		task.setCancelable(true);		
		task.execute();

		return true;
	}

	/**
	 * The startType argument is not consulted: type is fixed to Activity, so the selection screen
	 * opens for result with request code 3, through the fragment when one is given. selKey is sent
	 * under "sel_key_friends", and filter is only handed to the popup factory.
	 */
	@Override
	public boolean openSelectFriends(Activity activity, Fragment fragment, View anchor, int layout,
			IFilterProvider<SCFriendData, String> filter, String selKey, StartType startType) {
		boolean result = false;
		StartType type = StartType.Activity;
		
		switch(type) {
		case Popup: {
			StringPair sel = new StringPair(selKey, null);
			result = openPopup(activity, anchor, layout, new SCSelectFriendsFactory(null, filter, sel));
			break;
		}
		case Activity: 
		case FragmentActivity: {
			Intent in = new Intent(activity, SCSelectFriendsFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.sel_key_friends", selKey);
			in.putExtra("com.belmevia.sdk.layout", layout);
			// Routing through the helper lets a hosting Fragment receive the result in its own
			// onActivityResult instead of the Activity.
			startActivityForResult(activity, fragment, in, 3);		

			result = true;
			break;
		}
		default: {
			result = false;
		}
		}

		return result;
	}

	@Override
	public boolean openSelectContacts(Activity activity, Fragment fragment, View anchor, int layout,
			IFilterProvider<SCFriendData, String> filter, String selKey, StartType startType) {
		boolean result = false;
		
		// Resolves the start type normally, unlike openSelectFriends, yet shares request code 3
		// and the "sel_key_friends" extra with it. Returns false for a resolved type other than
		// Activity or Popup.
		StartType type = resolveStartType(activity, startType);
		switch (type) {
		case Activity: {
			Intent in = new Intent(activity, SCSelectContactsFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.sel_key_friends", selKey);
			in.putExtra("com.belmevia.sdk.layout", layout);
			startActivityForResult(activity, fragment, in, 3);		

			result = true;
			break;
		}
		case Popup: {
			StringPair sel = new StringPair(selKey, null);
			result = openPopup(activity, anchor, layout, new SCSelectContactsFactory(filter, sel));
			break;
		}
		default: {
			result = false;
		}
		}
		
		return result;
	}

	/**
	 * Both paths use the fixed selection key "group_members": the Activity receives it as an
	 * extra, and the popup wraps it in a StringPair with a null second value alongside the
	 * add-group factory's default filter. Returns false for a resolved type other than Activity or
	 * Popup.
	 */
	@Override
	public boolean openAddGroup(Activity activity, View anchor, int layout,
			StartType startType) {
		boolean result = false;
			
		StartType type = resolveStartType(activity, startType);
		switch (type) {
		case Activity: {
			Intent in = new Intent(activity, SCAddGroupFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.sel_key_friends", "group_members");
			in.putExtra("com.belmevia.sdk.layout", layout);
			activity.startActivity(in);				
			result = true;
			break;
		}
		case Popup: {
			StringPair sel = new StringPair("group_members", null);
			result = openPopup(activity, anchor, layout, new SCAddGroupFactory(SCAddGroupFactory.DEFAULT_FILTER_PROVIDER, sel));
			break;
		}
		default: {
			result = false;
		}
		}
		
		return result;
	}
	
	/**
	 * Convenience overload that passes a null tag.
	 */
	@Override
	public boolean openCallbar(Context context, View anchor, String id,
			int layout, StartType startType) {
		return openCallbar(context, anchor, id, null, layout, startType);
	}

	/**
	 * Accepts any Context. The Activity path adds ACTION_VIEW and FLAG_ACTIVITY_NEW_TASK in every
	 * case, which lets it start from a non-Activity context; a Popup on such a context fails in
	 * openPopup with IllegalArgumentException, as there is no earlier check here. Only the id
	 * reaches the Activity, under "data_id".
	 */
	@Override
	public boolean openCallbar(Context context, View anchor, String id,
			String tag, int layout, StartType startType) {

		boolean result = false;
		
		StartType type = resolveStartType(context, startType);
		
		switch(type) {
		case Popup:
			result = openPopup(context, anchor, layout, new SCCallbarFactory(id));
			break;
		case Activity:
			Intent in = new Intent(context, SCCallbarFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.data_id", id);
			in.putExtra("com.belmevia.sdk.layout", layout);
			in.setAction(Intent.ACTION_VIEW);
			in.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);	
			result = true;
		}
		
		return result;
	}

	/**
	 * The popup factory is built without data, so only the Activity path carries the incoming call
	 * details, under "incoming_call". The Activity intent sets FLAG_ACTIVITY_NEW_TASK even though
	 * the context is an Activity, so Android places the screen by task affinity instead of simply
	 * on top of the caller's stack.
	 */
	@Override
	public boolean openIncomingCall(Activity activity, View anchor, int layout,
			SCIncomingCallData data, StartType startType) {
		boolean result = false;
		
		StartType type = resolveStartType(activity, startType);
		
		switch(type) {
		case Popup: {
			result = openPopup(activity, anchor, layout, new IncomingCallFactory());
			break;
		}
		case Activity: {
			Intent in = new Intent(activity, SCIncomingCallFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.incoming_call", data);
			in.putExtra("com.belmevia.sdk.layout", layout);
			in.setAction(Intent.ACTION_VIEW);
			in.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
			
			activity.startActivity(in);				
			result = true;		}
		}
		
		
		return result;
	}

	/**
	 * Video call and video chat share SCVideoCallFactory built around the given slave and differ
	 * only in the Activity class started. Both take a plain Context, and open adds NEW_TASK when
	 * it is not an Activity. The slave reaches only the popup factory, not the Activity intent.
	 */
	@Override
	public boolean openVideoCall(Context context, View anchor, int layout,
			IVideoSlave slave, StartType startType) {
		
		return open(context, anchor, layout
				, new SCVideoCallFactory(slave)
				, SCVideoCallActivity.class
				, startType);

	}
	
	@Override
	public boolean openVideoChat(Context context, View anchor, int layout,
			IVideoSlave slave, StartType startType) {
		
		return open(context, anchor, layout
				, new SCVideoCallFactory(slave)
				, SCVideoChatActivity.class
				, startType);

	}
	
	/**
	 * Prefers the fragment so the result is delivered to it, falls back to the activity, and does
	 * nothing when both are null. The request code is what onActivityResult compares to tell which
	 * screen answered.
	 */
	public static void startActivityForResult(Activity activity, Fragment fragment, Intent in, int requestCode) {
		if(fragment != null) {	
			fragment.startActivityForResult(in, requestCode);
		}
		else if(activity != null) {
			activity.startActivityForResult(in, requestCode);
		}


	}

	@Override
	public boolean openOfferwall(Activity activity, View anchor, int layout,
			StartType startType) {
		return open(activity, anchor, layout
				, new SCOfferwallFactory()
				, SCOfferwallFragmentActivity.class
				, startType);

	}
	
	/**
	 * Opens the contact-invite screen with the fixed selection key "contacts"; the popup reuses
	 * the add-group factory's DEFAULT_FILTER_PROVIDER. With no default case, any resolved type
	 * other than Activity or Popup leaves the result false.
	 */
	@Override
	public boolean openContactInvite(Activity activity, View anchor, int layout,
			StartType startType) {

		boolean result = false;
		Ln.d("fc_tmp", "SCStartControl.openContactInivite()");
		StartType type = resolveStartType(activity, startType);

		switch (type) {
		case Activity: {
			Intent in = new Intent(activity, SCContactInviteFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.sel_key_contacts", "contacts");
			in.putExtra("com.belmevia.sdk.layout", layout);
			activity.startActivity(in);				
			result = true;
			break;
		}
		case Popup: {
			StringPair sel = new StringPair("contacts", null);
			result = openPopup(activity, anchor, layout, new SCContactInviteFactory(SCAddGroupFactory.DEFAULT_FILTER_PROVIDER, sel));
			break;
		}
		}
		
		return result;
	}

	/**
	 * The invitation reaches the Activity as a Parcelable extra under "data_invitation" and the
	 * popup factory directly, with null as the factory's first argument.
	 */
	@Override
	public boolean openInvite(Activity activity, View anchor,
			int layout, SCInvitation data, StartType startType) {
		boolean result = false;
		
		Ln.d("fc_tmp", "SCStartControl.openContactInivite()");
		StartType type = resolveStartType(activity, startType);

		switch (type) {
		case Activity: {
			Intent in = new Intent(activity, SCInviteFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.layout", layout);
			in.putExtra("com.belmevia.sdk.data_invitation", (Parcelable) data);
			activity.startActivity(in);				
			result = true;
			break;
		}
		case Popup: {
			result = openPopup(activity, anchor, layout, new SCInviteFactory(null, data));
			break;
		}
		}
		
		return result;
	}
	
	
	/**
	 * The filter only reaches the popup factory; the Activity path sends just the layout.
	 */
	@Override
	public boolean openContacts(Activity activity, View anchor, int layout,
			IFilterProvider<SCFriendData, String> filter, StartType startType) {
		boolean result = false;

		StartType type = resolveStartType(activity, startType);
		switch (type) {
		case Activity: {
			Intent in = new Intent(activity, SCContactsFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.layout", layout);
			activity.startActivity(in);				
			result = true;
			break;
		}
		case Popup: {
			result = openPopup(activity, anchor, layout, new SCContactsFactory(filter));
			break;
		}
		}		
		return result;
	}

	/**
	 * Forwarding data travels as the "data_forward" extra on the Activity path and inside the
	 * factory on the popup path.
	 */
	@Override
	public boolean openForward(Activity activity, View anchor, int layout,
			SCCallForward data, StartType startType) {
		boolean result = false;
				
		StartType type = resolveStartType(activity, startType);
		
		switch(type) {		
		case Popup:
			result = openPopup(activity, anchor, layout, new SCForwardFactory(data));
			break;
		case Activity: {
			Intent in = new Intent(activity, SCForwardFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.layout", layout);
			in.putExtra("com.belmevia.sdk.data_forward", data);
			activity.startActivity(in);				
			result = true;
		}
		}
		
		return result;	
	}

	/**
	 * Like openSelectFriends, the start type is fixed to Activity, so the result stays true and
	 * the recorder opens for result with request code 8. The output file path is chosen here,
	 * before the recorder starts, and passed under "audio_record_output_path".
	 */
	@Override
	public boolean openAudioRecord(Activity activity, Fragment fragment, View anchor, int layout, String id, StartType startType) {
		boolean result = true;
		
		StartType type = StartType.Activity;
		
		switch(type) {		
		case Activity: {
			// A random UUID with its hyphens removed becomes the media key: the 36-character UUID
			// string shrinks to 32 hex characters, which MediaUtil turns into a path.
			String key = UUID.randomUUID().toString().replace("-", "");
			String path = MediaUtil.getMediaPath(SCDownloadType.Image, key, true);
			
			Intent in = new Intent(activity, SCAudioRecordFragmentActivity.class);
			in.putExtra("com.belmevia.sdk.layout", layout);
			in.putExtra("com.belmevia.sdk.audio_record_output_path", path );
			startActivityForResult(activity, fragment, in, 8);			
			break;
		}
		default:
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns true for every start type, including Popup; the caller's predefined statuses are
	 * handed to the Activity as an array extra.
	 */
	@Override
	public boolean openCustomStatus(Activity activity, View anchor, int layout,
			String[] predefined, StartType startType) {
		boolean result = false;

		// The start type is resolved, but this view always opens as an Activity
		resolveStartType(activity, startType);
		
		Intent in = new Intent(activity, SCCustomStatusFragmentActivity.class);
		in.putExtra("com.belmevia.sdk.layout", layout );
		in.putExtra("com.belmevia.sdk.custom_status_predefined", predefined);
		activity.startActivity(in);					
		result = true;	

		return result;
	}

	/**
	 * The contact to message is attached whole under "contact", the same key openContactDetail
	 * uses for type-6 contacts; returns true for every start type.
	 */
	@Override
	public boolean openNewMessage(Activity activity, View anchor, int layout,
			SCFriendData data, StartType startType) {
		boolean result = false;
		
		// The start type is resolved, but this view always opens as an Activity
		resolveStartType(activity, startType);
		
		Intent in = new Intent(activity, SCNewMessageActivity.class);
		in.putExtra("com.belmevia.sdk.contact", data);
		in.putExtra("com.belmevia.sdk.layout", layout );
		activity.startActivity(in);				
		result = true;			
		
		return result;
	}

	/**
	 * Starts for result with request code 9 directly on the activity, so the result goes to that
	 * activity's onActivityResult and not to any Fragment; no StartType is involved.
	 */
	@Override
	public boolean openShareLocation(Activity activity, View anchor, int layout) {
		boolean result = false;
			
		Intent in = new Intent(activity, SCShareLocationActivity.class);
		activity.startActivityForResult(in, 9);

		result = true;		
		return result;
	}
}
