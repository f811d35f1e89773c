/*
 * Edits the user's profile through a profile controller. The options menu provides Save, which
 * calls save(true) on the controller. The arguments carry only the layout.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileController;

public class SCProfileFragment extends SCBaseFragment<IProfileController, SCProfileFragment.Callbacks> {
    public interface Callbacks extends IFragmentCallbacks{

    }
	public static final String 	EXTRA_DATA_PROFILE 		= "fc_extra_data_profile";

	public static SCProfileFragment create(int layout) {
        Bundle args = new Bundle();
        args.putInt("com.belmevia.sdk.layout", layout);
        SCProfileFragment f = new SCProfileFragment();
        f.setArguments(args);
        return f;
	}

    public SCProfileFragment() {
        super(Callbacks.class);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_edit_profile;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected IProfileController onCreateController(View root, SCViewDescription vd) {
		 return new SCProfileController(root, vd);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().profile();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The base menu is not called, so only the items from the profile menu resource appear.
		inflater.inflate(R.menu.sc_menu_profile, menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Save is handled here; every other item goes to the base class, and its result is
		// returned.
		if (item.getItemId() == R.id.menu_save) {
			onMenuSaveClicked();
		} else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	/**
	 * Does nothing until the controller exists.
	 */
	protected void onMenuSaveClicked() {
		if(getController() != null) {
			getController().save(true);
		}

	}

}
