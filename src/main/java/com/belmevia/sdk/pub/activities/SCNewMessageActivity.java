/*
 * Hosts the new-message fragment. It passes the fragment the layout id, an optional serialized
 * friend record and a show-idle flag, all taken from the launching intent.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.SCNewMessageFragment;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;

/**
 * <p/>
 * Activity-Implementation wrapping the {@link SCNewMessageFragment} 
 */
public class SCNewMessageActivity extends SCControlledFragmentActivity<INewMessageController> implements SCNewMessageFragment.Callbacks {
	
	@Override
    protected Fragment onCreateFragment() {
		final int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
        final SCFriendData friend_data = (SCFriendData)getIntent().getSerializableExtra("com.belmevia.sdk.contact");
        // The show-idle flag defaults to true when absent. The friend is null when no contact
        // extra was sent, and the cast fails if an object of another type was sent.
        final boolean show_idle = getIntent().getBooleanExtra("com.belmevia.sdk.show_idle", true);
        return SCNewMessageFragment.create(friend_data, layout, show_idle);
    }
}
