/*
 * Call-me-link screen contract: it holds the link data and receives share-button clicks and
 * activation-switch changes from its view holder's views.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface ICallMeLinkController extends IController<ICallMeLinkViewHolder> {
	SCCallMeLink getData();
	void setData(SCCallMeLink link);
	void onButtonShareClicked(View v);
	void onSwitchActivateChanged(CompoundButton buttonView, boolean isChecked);
}
