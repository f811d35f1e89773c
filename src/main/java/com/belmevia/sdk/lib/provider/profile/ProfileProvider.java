/*
 * Data provider that holds an SCProfile. The untyped getData and setData go through synchronized
 * typed accessors, and each set is logged before it is stored.
 */
package com.belmevia.sdk.lib.provider.profile;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.data.AbstractDataProvider;
import com.belmevia.sdk.pub.common.SCProfile;

public class ProfileProvider extends AbstractDataProvider {


    @Override
    public Object getData() {
        return getProfile();
    }

    /**
     * The cast means a value that is not a profile throws before anything is stored.
     */
    @Override
    public void setData(Object data) {
        setProfile((SCProfile)data);
    }

	public synchronized SCProfile getProfile() {
		return (SCProfile)super.getData();
	}

	public synchronized void setProfile(final SCProfile profile) {
		Ln.d("fc_tmp", "ProfileProvider.setData() - profile: %s", profile);
		super.setData(profile);
	}

}
