package com.belmevia.sdk.pub.activities.core;

import android.app.Fragment;
import android.os.Bundle;

import com.belmevia.sdk.R;

/**
 * Activity that hosts exactly one fragment. onCreate sets the container layout and then adds the
 * fragment from onCreateFragment under TAG_FRAGMENT. If a saved state exists and the manager
 * already holds that fragment, no new one is added.
 */
public abstract class SCSingleFragmentActivity extends SCBaseFragmentActivity {

	/**
	 * This tag is the key for both the add in restoreFragment and the lookup in getFragment, so
	 * both must see the same value.
	 */
	public static String TAG_FRAGMENT = "sc_single_fragment";
	
	protected abstract Fragment onCreateFragment();
	
	protected int getFragmentLayout(){
		return R.layout.sc_std_fragment_container;
	}
	
	public int getFragmentContainer(){
		return R.id.fragment_container;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the fragment is added, because the transaction targets the
		// container view inside it.
		setContentView(getFragmentLayout());
		onAddFragment(savedInstanceState);
	}

	protected void onAddFragment(Bundle savedInstanceState){
		restoreFragment(savedInstanceState);
	}

	protected void restoreFragment(Bundle savedInstanceState) {

		// On recreation the FragmentManager brings back the earlier fragment itself, and adding a
		// new one would stack a duplicate in the container.
		if(savedInstanceState != null && getFragment() != null){
			return;
		}
		Fragment fragment = onCreateFragment();
		// A null from onCreateFragment leaves the container empty without error.
		if(fragment != null){
			getFragmentManager().beginTransaction().add(getFragmentContainer(), fragment, TAG_FRAGMENT).commit();
		}
	}	

	public Fragment getFragment(){
		return getFragmentManager().findFragmentByTag(TAG_FRAGMENT);
	}
	
}
