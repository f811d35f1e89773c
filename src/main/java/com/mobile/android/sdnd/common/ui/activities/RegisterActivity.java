/*
 * Supplies the registration screen's fragment by passing the launching intent's extras bundle,
 * null if it has none, to RegisterFragment.create.
 */
package com.mobile.android.sdnd.common.ui.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.SCRegisterFragmentActivity;
import com.mobile.android.sdnd.common.ui.fragments.RegisterFragment;

public class RegisterActivity extends SCRegisterFragmentActivity {

    @Override
    protected Fragment onCreateFragment() {
        return RegisterFragment.create(getIntent().getExtras());
    }
}
