package com.belmevia.sdk.pub.activities.resulthandlers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * Static helpers that let result handlers work with either a fragment or an activity, with the
 * fragment taking precedence whenever it is non-null.
 */
public class SCBaseResultHandler {

	protected static void startActivityForResult(Activity activity, Fragment fragment, Intent intent, int request) {
		if(fragment != null){
			fragment.startActivityForResult(intent, request);
		}
		else if(activity != null){
			activity.startActivityForResult(intent, request);
		}
	}

	protected static Activity getContext(Activity activity, Fragment fragment) {
		// When a fragment is given, its host activity is returned, which is null if the fragment
		// is not attached. With both arguments null, the result is null.
		return fragment != null ? fragment.getActivity() : (activity != null ? activity : null);
	}
	
	
}
