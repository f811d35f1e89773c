/*
 * Profile controller that adds a country field. It binds its own ProfileViewHolder and makes a
 * touch on the country field open a country selection dialog. When the dialog is dismissed, the
 * choice is kept in _country and the country name is written into the field and the profile data.
 * save pushes the chosen country's code as the default country code before the base save runs.
 */
package com.mobile.android.sdnd.common.ui.data.profile;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialog.SCDialogCountrySelection;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileViewHolder;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileController;
import com.belmevia.sdk.pub.util.SCCountry;

public class ProfileController extends SCProfileController {

	public ProfileController(View root, SCViewDescription vd) {
		super(root, vd);
	}

	@Override
	protected IProfileViewHolder onCreateViewHolder(View root, SCViewDescription vd) {
		return new ProfileViewHolder(root, vd);
	}
	
	@Override
	protected void onBindViewHolder(IProfileViewHolder vh) {
		super.onBindViewHolder(vh);
		// Runs after the base binding, so the country touch listener is added on top of the
		// standard bindings.
		onBindEditCountry(vh);
	}
	
	/**
	 * Last dialog selection; null until a dialog is dismissed, and reset to null when one is
	 * dismissed without a choice.
	 */
	private SCCountry _country;
	private void onBindEditCountry(final IProfileViewHolder vh){
		bindTouchListener(((ProfileViewHolder)vh).getItemEditCountry(),
	    		new View.OnTouchListener() {
	        
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN opens the dialog, so one press opens one dialog; returning
					// true reports every touch on the field as handled.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// disable keyboard.
						((ProfileViewHolder)vh).getItemEditCountry().setInputType(InputType.TYPE_NULL);
						ProfileController.this.openDialog(((ProfileViewHolder)vh).getItemEditCountry());
					}
					return true;
				}
	        }
	    );
	}
	
	public boolean  openDialog(final EditText editCountry)
	{
	    final SCDialogCountrySelection dlg = new SCDialogCountrySelection(getContext());
	    if(dlg != null)
	    {
	        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Assigned even when the selection is null, which clears an earlier choice so
					// save will not push its code.
					ProfileController.this._country = dlg.getSelection();
					if(dlg.getSelection() != null){
						editCountry.setText(dlg.getSelection().getName());
						getData().setCountry(dlg.getSelection().getName());
					}
				}
	        });
	        dlg.show();
	    }
	    return true;
	}
	
	@Override
	public void save(boolean finishOnSuccess) {
		if(_country != null) {
			// The country code is turned into a string by concatenation before it is stored as the
			// default.
			SCCoreFacade.instance().setDefaultCountryCode("" + _country.getCode());
		}		
		// The default code is set before the base save, so it is in place whether or not the save
		// succeeds.
		super.save(finishOnSuccess);
	}
	
}
