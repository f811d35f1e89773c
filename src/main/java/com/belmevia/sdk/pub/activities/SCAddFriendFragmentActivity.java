package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCAddFriendFragment;
import com.belmevia.sdk.pub.gui.addfriend.controller.IAddFriendController;

/**
 * This activity is used to show a SCAddFriendFragment.
 * The operation is started by passing the resource id
 * of the desired GUI to use via the intent extra
 * "com.belmevia.sdk.layout".
 *
 */
public class SCAddFriendFragmentActivity extends SCControlledFragmentActivity<IAddFriendController> implements SCAddFriendFragment.Callbacks{

    @Override
    protected Fragment onCreateFragment() {
        // Fails with NullPointerException if the intent has no extras; a missing layout extra
        // reads as 0.
        return SCAddFriendFragment.create(getIntent().getExtras().getInt("com.belmevia.sdk.layout"));
    }
}
