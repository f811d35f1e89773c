package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AppUse;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.fragments.SCCallmeLinkFragment;
import com.belmevia.sdk.pub.gui.callmelink.controller.ICallMeLinkController;

/**
 * This activity is used to show a SCCallmeLinkFragment.
 * The operation is started by passing the resource id
 * of the desired GUI to use via the intent extra
 * "com.belmevia.sdk.layout".
 *
 */
public class SCCallmeLinkFragmentActivity extends SCControlledFragmentActivity<ICallMeLinkController>{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the call-me-link feature the activity finishes at once and shows nothing.
        if (!AffiliateManager.instance().ensureFeature(AppUse.USE_CALLMELINK)) {
            finish();
            return;
        }
    }

    @Override
    protected Fragment onCreateFragment() {
        // Fails with NullPointerException without extras; the link extra may be null and is passed
        // on as is.
        return SCCallmeLinkFragment.create(getIntent().getExtras().getInt("com.belmevia.sdk.layout"),
                (SCCallMeLink) getIntent().getParcelableExtra("com.belmevia.sdk.callme_link"));
    }
}
