/*
 * Full-screen call bar for one user id, taken from the data_id extra, with the fragment built from
 * that id and a layout extra defaulting to sc_callbar. Window setup runs before super.onCreate,
 * and a back press is offered first to the fragment that registered its communication object.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCCallbarFragment;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;

public class SCCallbarFragmentActivity extends SCControlledFragmentActivity<ICallbarController>
    implements SCCallbarFragment.Callbacks {

    private String _userid;
    private IFragmentCommunication _fragmentCommunication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Small screens are locked to portrait with the plain platform theme; large screens let
        // the system choose the orientation and keep the declared theme.
        if (!DeviceInfo.isLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setTheme(android.R.style.Theme);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow()
            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before any content is set, which is why this block
        // precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        _userid = intent.getStringExtra("com.belmevia.sdk.data_id");
    }

    @Override
    protected Fragment onCreateFragment() {
        int layout = getIntent().getIntExtra("com.belmevia.sdk.layout", R.layout.sc_callbar);
        return SCCallbarFragment.create(getIntent().getStringExtra(
            "com.belmevia.sdk.data_id"), layout);
    }

    /**
     * Chooses the incoming video or audio layout from the flag.
     */
    protected int getLayout(boolean bVideo) {
        return bVideo
            ? R.layout.sc_call_in_video
            : R.layout.sc_call_in_audio;
    }

    @Override
    public void onRegisterCallbarCommunictation(IFragmentCommunication communication) {
        // Kept so onBackPressed can ask the fragment first.
        _fragmentCommunication = communication;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when no fragment registered or it returns false for
        // not consuming the press.
        if (_fragmentCommunication == null || !_fragmentCommunication.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public String getUserid() {
        return _userid;
    }

}
