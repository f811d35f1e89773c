/*
 * Concrete number picker view holder that adds nothing of its own; all lookups happen in
 * SCBasePickNumberViewHolder.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.picknumber.controller.core.SCBasePickNumberViewHolder;

public class SCPickNumberViewHolder extends SCBasePickNumberViewHolder {

	public SCPickNumberViewHolder(View root, SCViewDescription vd) {
		super(root, vd);
	}
}
