package com.mobile.android.sdnd.common.ui.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.SCProfileFragmentActivity;
import com.mobile.android.sdnd.common.ui.fragments.ProfileFragment;

public class ProfileActivity extends SCProfileFragmentActivity {



    @Override
    protected Fragment onCreateFragment() {
        final int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
        return ProfileFragment.create(layout);
    }

}
