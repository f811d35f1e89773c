/*
 * Supplies the profile screen's fragment, reading an int layout extra (0 when absent) and passing
 * it to ProfileFragment.create.
 */
package com.mobile.android.sdnd.common.ui.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.SCProfileFragmentActivity;
import com.mobile.android.sdnd.common.ui.fragments.ProfileFragment;

public class ProfileActivity extends SCProfileFragmentActivity {



    @Override
    protected Fragment onCreateFragment() {
        final int layout = getIntent().getIntExtra("com.belmevia.sdk.layout", 0);
        return ProfileFragment.create(layout);
    }

}
