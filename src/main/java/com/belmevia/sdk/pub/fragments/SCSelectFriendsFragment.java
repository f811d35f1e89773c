/*
 * Hosts a friend-picking screen that works like the contacts picker but takes more arguments: the
 * selection key, an optional layout, an optional flag that keeps an earlier selection, and an
 * optional tag handed to the controller after it is built. The chosen ids live in
 * SCSelectionManager under the key. Save commits them through the controller, and the resulting
 * FriendSelectionCommit event becomes the activity's OK result with a string-array extra.
 * Subclasses can supply a filter provider, which is null by default, and can read the key through
 * getSelectionKey.
 */
package com.belmevia.sdk.pub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.Str;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.selectfriends.controller.ISelectFriendsController;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsController;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;

import java.util.Set;

public class SCSelectFriendsFragment extends SCBaseFragment<ISelectFriendsController, SCSelectFriendsFragment.Callbacks> {

	/**
	 * Read in onCreate. onCreateController and createFriendSelectionResult both depend on it
	 * having been set there first.
	 */
	private String _selKey;
	
	/**
	 * Fills only the key and the layout. The clear flag and the tag have to be put in a bundle
	 * passed to create(Bundle).
	 */
	public static SCSelectFriendsFragment create(String selKey, int layout) {
		Bundle args = new Bundle();
		args.putString("com.belmevia.sdk.sel_key_friends", selKey);
		if (layout != 0)
			args.putInt("com.belmevia.sdk.layout", layout);

		return create(args);
	}

    /**
     * Takes a bundle built by the caller as it is, so that bundle must still hold a non-empty
     * selection key or onCreate throws.
     */
    public static SCSelectFriendsFragment create(Bundle args) {
        SCSelectFriendsFragment f = new SCSelectFriendsFragment();
        f.setArguments(args);
        return f;
    }

	public static interface Callbacks extends IFragmentCallbacks {
	}

	public SCSelectFriendsFragment() {
		super(Callbacks.class);
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_select_contacts;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_selKey = getArguments().getString("com.belmevia.sdk.sel_key_friends");
		if(StringExtra.isNullOrEmpty(_selKey)){
			throw new IllegalArgumentException("you have to pass a 'selection key' to this fragment. Bundle key is: ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
		}

        // Defaults to true, so the selection is cleared unless the caller sets this flag to false.
        // With false, entries already stored under the same key stay selected.
        boolean clear = getArguments().getBoolean("com.belmevia.sdk.clear_selection", true);
        Ln.d("c2app", "SCSelectFriendsFragment.onCreate() - clear selection: %b", clear);
        if(clear) {
            SCSelectionManager.instance().clear(_selKey);
        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sc_menu_select_contacts, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_save){
			getController().commitSelection();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent e) {
		Ln.d("fc_tmp", "SelectContactsFragment.onMediatorEvent() - %s", e);

		switch (e.getEventType()) {
		// The braces scope the case block, and the break after it keeps the commit case from
		// running the default branch.
		case FriendSelectionCommit: {
			onSelectionCommitted((SCSelectionCommitEvent) e);
		}
		break;
		default:
			super.onControllerEvent(e);
		}
	}

	/**
	 * Lets subclasses reach the key without touching the private field. It returns null until
	 * onCreate has run.
	 */
	protected String getSelectionKey(){
	    return _selKey;
    }

	protected void onSelectionCommitted(SCSelectionCommitEvent e) {
		Intent intent = createFriendSelectionResult();
		getActivity().setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Final, so subclasses change construction only through the three-argument overload, which
	 * receives the stored key.
	 */
	@Override
	final protected ISelectFriendsController onCreateController(View root,
			SCViewDescription viewDesc) {
		return onCreateController(root, viewDesc, _selKey);
	}

	protected ISelectFriendsController onCreateController(View root,
			SCViewDescription viewDesc, String selKey) {
		// The provider may be null, which is what onCreateFilterProvider returns unless a subclass
		// overrides it.
		IFilterProvider<SCFriendData, String> provider = onCreateFilterProvider();
		return new SCSelectFriendsController(root, viewDesc, provider, selKey);
	}

    @Override
    protected void onControllerPostCreate(ISelectFriendsController controller) {
        Bundle args = getArguments();
        if(args != null){
            String tag = args.getString("com.belmevia.sdk.sel_tag");
            if(!Str.isEmpty(tag)){
                controller.setTag(tag);
            }
        }
    }

    /**
     * Override to filter the friend list. Returning null, as here, hands the controller no filter.
     */
    protected IFilterProvider<SCFriendData, String> onCreateFilterProvider() {
		return null;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().selectFriends();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Uses the same result format as the contacts picker: a String array under
	 * "fc_result_selection". When no selection is stored, no extra is added.
	 */
	private Intent createFriendSelectionResult() {
		Intent intent = new Intent();
		Set<String> selection = SCSelectionManager.instance().getSelection(_selKey);
		Ln.d("fc_tmp", "SelectContactsFragment.createResult() - size: %d", selection != null ? selection.size(): 0);
		if(selection != null){
			intent.putExtra("fc_result_selection", selection.toArray(new String[selection.size()]));
		}
		return intent;
	}

}
