package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.fragments.SCAddGroupFragment;

/**
 * This activity is used to show a SCAddGroupFragment.
 * The operation is started by passing a selection key and the
 * resource id of the desired GUI to use. The selection key is
 * passed via the extra "com.belmevia.sdk.sel_key_friends".
 *
 */
public class SCAddGroupFragmentActivity extends SCSelectFriendsFragmentActivity {

    @Override
    protected Fragment onCreateFragment() {

        // Fails with NullPointerException if the intent has no extras at all.
        String selectionKey = getIntent().getExtras().getString("com.belmevia.sdk.sel_key_friends");
        // The selection key is mandatory; without it the fragment cannot be built, so start fails
        // here.
        if (selectionKey == null) {
            throw new IllegalArgumentException("you have to pass a \'selection key\' to this " +
                    "fragment. Bundle key is: ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
        }

        // A missing layout extra reads as 0.
        return SCAddGroupFragment.create(selectionKey,
                getIntent().getExtras().getInt("com.belmevia.sdk.layout"));
    }
}
