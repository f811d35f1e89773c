/*
 * Controller contract for the profile screen. It exposes an SCProfile, listens for changes to it
 * as an IDataChangedListener, and has one handler per button. save takes whether to finish after
 * success, and onSaveSuccessful is the success hook.
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.gui.core.controller.IPictureController;

public interface IProfileController extends IPictureController<IProfileViewHolder>, IDataChangedListener<SCProfile> {
	SCProfile getData();
	void onButtonSaveClick(View view);
	void save(boolean finishOnSuccess);
	void onSaveSuccessful();
	void onButtonCallForwardClick(View view);
	void onButtonCallMeLinkClick(View view);
	void onButtonChangePasswordClick(View view);
	void onButtonManageDIDClick(View view);
	void onButtonOwnNumberClick(View view);
	void onButtonCreditClick(View view);
	void onButtonConfirmEmailClick(View view);
}
