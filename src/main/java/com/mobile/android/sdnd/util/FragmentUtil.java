/*
 * One helper that replaces a container's fragment in a single transaction, optionally adding it to
 * the back stack.
 */
package com.mobile.android.sdnd.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FragmentUtil {
	/**
	 * Replaces the fragment shown in the container.
	 */
	public static void switchFragment(FragmentManager fm, Fragment fragment, int containerId, String tag, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerId, fragment, tag);
		// The tag also names the back stack entry.
		if (addToBackStack)
			ft.addToBackStack(tag);
		ft.commit();
	}
}
