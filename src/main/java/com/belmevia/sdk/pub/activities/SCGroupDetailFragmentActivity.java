/*
 * Hosts the group-detail fragment and acts as the loader context. It reads the layout id and a
 * parcelled friend group from the intent, and logs the group's XML before creating the fragment.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.fragments.SCGroupDetailFragment;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController;

/**
 * 
 * Activity class wrapping  {@link SCGroupDetailFragment}
 *
 */
public class SCGroupDetailFragmentActivity extends SCControlledFragmentActivity<IGroupDetailController> implements ILoaderHandlerContext {
	
    @Override
    public Context getLoaderContext() {
        return this;
    }

    @Override
	protected Fragment onCreateFragment() {
		final int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		final SCFriendGroup group = getIntent().getParcelableExtra("com.belmevia.sdk.data_group");
		// The group extra is required, because a missing group makes toXml throw before any
		// fragment exists.
		Ln.d("fc_tmp","SCGroupDetailFragmentActivity.onCreateFragment() - group: %s", group.toXml());
		return SCGroupDetailFragment.create(group, layout);
	}
	
}
