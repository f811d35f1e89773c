/*
 * Shows the message board for one user id: on create and on every new intent it reads the id,
 * titles the screen with the resolved display name, inflates the layout and replaces the list and
 * input containers with freshly built fragments. Subclasses change the part layouts or fragment
 * factories through the protected hooks; a factory returning null leaves its container untouched.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.activities.core.SCBaseFragmentActivity;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.fragments.SCBoardFragment;
import com.belmevia.sdk.pub.fragments.SCNewMessageFragment;
import com.belmevia.sdk.pub.fragments.communication.IBoardFragmentCommunictation;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;

public class SCBoardFragmentActivity extends SCBaseFragmentActivity implements
    SCBoardFragment.Callbacks,
    SCNewMessageFragment.Callbacks,
    IControllerRequestListener,
    ILoaderHandlerContext {
    private View _view;
    private String _userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onInitWithIntent(getIntent(), savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent rebuilds the whole view and both fragments with no saved state, so the
        // previous board is replaced.
        onInitWithIntent(intent, null);
    }

    protected void onInitWithIntent(Intent intent, Bundle savedInstanceState) {
        _userid = intent.getStringExtra("com.belmevia.sdk.userid");
        String displayName = C2CallSdk.contactResolver().getDisplayNameByUserid(_userid, true);
        setTitle(displayName);

        int layoutResId = intent.getIntExtra("com.belmevia.sdk.layout", 0);
        // 0 is getIntExtra's default, meaning no layout extra, and selects sc_board.
        layoutResId = layoutResId == 0
            ? R.layout.sc_board
            : layoutResId;
        _view = LayoutInflater.from(this).inflate(layoutResId, null);

        setContentView(_view);

        // The bundle is not used; fragments are always created anew.
        restoreFragment(savedInstanceState);
    }

    public void restoreFragment(Bundle savedInstanceState) {
        onInitFragments();
    }

    private void onInitFragments() {
        Fragment boardFragment = onCreateBoardFragment(_userid);
        Fragment chatInputFragment = onCreateMessageInputFragment(_userid);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The inflated layout must contain both container ids, or the transaction fails when it
        // runs.
        if (boardFragment != null) {
            ft.replace(R.id.view_board_list_container, boardFragment);
        }
        if (chatInputFragment != null) {
            ft.replace(R.id.view_board_input_container, chatInputFragment);
        }

        // commit only schedules the transaction; the fragments attach later on the main thread.
        ft.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (_view != null) {
            _view.forceLayout();
        }
    }

    public String getUserid() {
        return _userid;
    }

    protected int getBoardPartListLayout() {
        return R.layout.sc_board_part_list;
    }

    protected int getBoardPartInputLayout() {
        return R.layout.sc_board_part_chatinput;
    }

    protected int getFilterMask() {
        return getIntent().getIntExtra("com.belmevia.sdk.filtermask", 0);
    }

    protected Fragment onCreateBoardFragment(String userid) {
        int layoutId = getBoardPartListLayout();

        // With the extra missing this falls back to -1, whereas getFilterMask returns 0.
        int filter = getIntent().getIntExtra(
            "com.belmevia.sdk.filtermask",
            -1);
        // Uses the field _userid; onInitFragments passes that same value as the parameter.
        return SCBoardFragment.create(_userid, filter, layoutId);
    }

    protected Fragment onCreateMessageInputFragment(String userid) {
        Ln.d("fc_tmp", "SCBoardFragmentActivity.onCreateMessageInputFragment() - userid: %s", userid);
        SCFriendData friend = null;
        try {
            // A null userid is replaced by the test call's id; friend stays null, so an ad-hoc
            // friend is built below.
            if (userid == null) {
                userid = SCFriendManager.ID_TEST_CALL;
            }

            else if (StringExtra2.isPhoneNumber(userid)) {
                // Phone numbers get friend data built from the number instead of a database
                // lookup.
                friend = ContactExtra.newFriendData(userid);
            }
            else {
                // Other ids are looked up in the friend table by id; a miss yields null and falls
                // through to the ad-hoc friend.
                friend = SCFriendData.dao().queryForId(userid);
            }
            // Example: id abc not in the table becomes a friend abc named after the username
            // extra, or the unknown label if that extra is empty.
            if (friend == null) {
                friend = new SCFriendData(userid);
                String name = getIntent().getStringExtra("com.belmevia.sdk.username");
                if (StringExtra2.isEmpty(name)) {
                    name = getString(R.string.sc_std_label_unknown);
                }
                friend.setFirstname(name);
                Ln.d("c2app", "SCBoardFragmentActivity.onCreateMessageInputFragment() - friend not found -> create adhoc friend with userid: %s, name: %s", userid, name);
            }
            return SCNewMessageFragment.create(friend, getBoardPartInputLayout(), false);
        }
        catch (Exception e) {
            // Any failure while resolving or creating the fragment is printed and rethrown as
            // IllegalStateException carrying the userid.
            e.printStackTrace();
            throw new IllegalStateException("No friend found for userid: " + userid);
        }

    }

    @Override
    public void onRegisterBoardCommunictation(IBoardFragmentCommunictation communictation) {

    }

    /**
     * Controller events are ignored by this activity.
     */
    @Override
    public void onControllerEvent(SCBaseControllerEvent event) {

    }
}
