/*
 * Lets the user pick or enter a custom status, with an optional list of predefined status strings
 * passed to the controller through the fragment arguments. create(int, List) copies that list into
 * a String array under a fixed key. create(Bundle) takes a ready-made bundle as it is.
 * onCreateController reads the array back, and both a null list and a bundle without the key give
 * the controller an empty list.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.customstatus.controller.ICustomStatusController;
import com.belmevia.sdk.pub.gui.customstatus.controller.SCCustomStatusController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SCCustomStatusFragment extends SCBaseFragment<ICustomStatusController, SCCustomStatusFragment.Callbacks> {
	
	public static interface Callbacks extends IFragmentCallbacks {
		
	}
	
	public static SCCustomStatusFragment create(int layout, List<String> predefined){
		Bundle data = new Bundle();
		// The layout id is stored unconditionally, including 0.
		data.putInt("com.belmevia.sdk.layout", layout);
		if(predefined != null){
			// toArray fills an array of the right size and returns it, giving the String[] that
			// putStringArray needs.
			String[] arr = new String[predefined.size()];
			data.putStringArray("com.belmevia.sdk.custom_status_predefined", predefined.toArray(arr));
		}
		
		SCCustomStatusFragment result = new SCCustomStatusFragment();
		result.setArguments(data);	
		return result;
	}
	
	/**
	 * The caller's bundle must use the same keys as the other factory; nothing is checked or added
	 * here.
	 */
	public static SCCustomStatusFragment create(Bundle data){
		SCCustomStatusFragment result = new SCCustomStatusFragment();
		result.setArguments(data);
		return result;
	}

	
	public SCCustomStatusFragment() {
		super(Callbacks.class);
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_custom_status;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().customStatus();
	}

	@Override
	protected ICustomStatusController onCreateController(View root, SCViewDescription vd) {
		// Relies on arguments having been set by one of the factories, since getArguments is
		// dereferenced directly.
		String[] arr = getArguments().getStringArray("com.belmevia.sdk.custom_status_predefined");
		// Arrays.asList gives a fixed-size list backed by the array, and an empty ArrayList stands
		// in when no predefined statuses were given.
		List<String> predefined = arr != null ? Arrays.asList(arr) : new ArrayList<String>();
		return new SCCustomStatusController(root, vd, predefined);
	}
}
