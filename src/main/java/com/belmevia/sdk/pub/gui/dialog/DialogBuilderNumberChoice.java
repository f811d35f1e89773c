/*
 * Builds a two-entry dialog for choosing a phone number's country or area, used by the
 * verify-number and dialpad controllers. Both runnables check the controller's concrete type and
 * call the browse action on that controller's phone-number input handler. With any other
 * controller type, picking an entry does nothing.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadController;
import com.belmevia.sdk.pub.gui.verifynumber.controller.SCVerifyNumberController;
import com.belmevia.sdk.pub.util.SCCountry;

public class DialogBuilderNumberChoice {

    public static SCChoiceDialog build(IController<?> controller, SCCountry country )
	{			
		SCChoiceDialog.Builder dlg = new SCChoiceDialog.Builder(controller.getContext());
		dlg

			.addItem(R.string.sc_dlg_numberplan_country_title, R.string.sc_dlg_numberplan_country_summary, 0, new CountryRunnable(controller))
			.addItem(
					controller.getContext().getString(R.string.sc_dlg_numberplan_area_title), 
					controller.getContext().getString(R.string.sc_dlg_numberplan_area_summary).replaceAll("%s", country == null ? "?" : StringExtra2.nullToEmpty(country.getName())), 
					0,
					new AreaRunnable(controller, country));

		
		return dlg.build();
	}
	
	public static class AreaRunnable extends BaseItemRunnable<IController<?>>
	{
		/**
		 * Holds the same controller given to super so run can test its concrete type.
		 */
		private final IController<?> _controller;
		public AreaRunnable(IController<?> controller, SCCountry country)
		{
			super(controller);
			_controller = controller;
		}
		
		public void run()
		{
			// The verify-number check comes first; a controller of neither type falls through
			// silently.
			if(_controller instanceof SCVerifyNumberController)
			{
				((SCVerifyNumberController)_controller).getPhoneNumberInputHandler().onBrowseAreaClick();
			}
			else if(_controller instanceof SCDialpadController)
			{
				((SCDialpadController)_controller).getPhoneNumberInputHandler().onBrowseAreaClick();
			}
		}
	}
	
	public static class CountryRunnable extends BaseItemRunnable<IController<?>>
	{
		private final IController<?> _controller;
		public CountryRunnable(IController<?> controller)
		{
			super(controller);
			_controller = controller;
		}

		public void run()
		{
			// Country browsing uses the same type dispatch as the area entry, passing false to
			// handleBrowseCountry.
			if(_controller instanceof SCVerifyNumberController)
			{
				((SCVerifyNumberController)_controller).getPhoneNumberInputHandler().handleBrowseCountry(false);
			}
			else if(_controller instanceof SCDialpadController)
			{
				((SCDialpadController)_controller).getPhoneNumberInputHandler().handleBrowseCountry(false);
			}
		}
	}
	
}
