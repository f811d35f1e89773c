/*
 * Keeps a phone number text field, an info label, an optional flag image and an optional
 * browse-areas view in step as the user types or picks a country or area. Each text change is
 * converted to an E.164 number; if it differs from the cached one, PhoneNumberLocator resolves a
 * location, which then updates the label, reformats the field and refreshes the flag icon and
 * browse-button state. Area resolution can also finish later through a callback, which rechecks
 * the current text under the same mutex before applying it. Picks from the country and area
 * dialogs are written back into the field, which starts the whole lookup again. Most UI updates
 * are posted to the supplied Handler, so that Handler must not be null.
 */
package com.belmevia.sdk.pub.gui.core.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.FlagDrawables;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.EventListener;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberLocator;
import com.belmevia.sdk.lib.ui.SetVisibilityRunnable;
import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.dialog.SCDialogAreaSelection;
import com.belmevia.sdk.pub.gui.dialog.SCDialogCountrySelection;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

/**
 * The class encapsulates the logic of an editable phone number input controls, where it resolves and displays the location information and 
 * allows selection of the area if applicable.
 * <p/>
 * Use this class to implement phone number editors with auto format, location and auto area selection functionality.<br>
 * This class requires 2 essential input controls:
 * <ul>
 * <li><b>EditText</b> for typing phone number
 * <li><b>TextView</b> for displaying the location and state information specially: if location resolved or not, and the possible prefixes
 * </ul>
 * <p>
 * Additionally it can display auto area selection control, which allows user to browse the areas in a country if required.
 * <br>
 * <p>
 * Technically the class simply encapsulates the required action listeners and behavior when phone number gets modified. <br>
 * The class also provides some overridable methods for the location text and the country icon.
 */

public class SCPhoneNumberInputHandler {
	private final EditText _editNumber;
	private final TextView _labelNumberInfo;
	private final View _buttonBrowseAreas;
	final private PhoneNumberConverter _numberConverter = PhoneNumberConverter.getDefaultInstance();
	/**
	 * Guards reads and writes of _e164Number between the text-change path and the area-extraction
	 * callback.
	 */
	final private Object _updateNumberInfoMutex = new Object();
	
	private boolean _isRemoteControlled = false;
	private String _e164Number;
	private SCPhoneNumberLocation _currentLocation;
	private SCDialogAreaSelection _dialogAreaSelection;
	private SCDialogCountrySelection _dialogCountrySelection;
	private final ImageView _imageFlag;
	private final Handler _handler;
	private final IController<?> _controller;
	
	//***** Public ****************************************
	
	public SCPhoneNumberInputHandler(final IController<?> controller, final EditText editNumber, final TextView labelNumberInfo, final ImageView imageFlag, final View buttonBrowseAreas, Handler handler, boolean isRemote) {
		Ln.d("fc_tmp", "PhoneNumberInputHandler.<init> -  editNumber: %s", editNumber);
		_controller = controller;
		_isRemoteControlled = isRemote;
		_editNumber = editNumber;
		_labelNumberInfo = labelNumberInfo;
		_buttonBrowseAreas = buttonBrowseAreas; 
		_imageFlag = imageFlag;
		_handler = handler;
		// Listener fields declared further down are set by their initializers before this body
		// runs, so they are already non-null when registered here.
		initActionListeners();
		// The constructor sets the default country's flag right away, without posting. Because
		// getContext() comes from the edit field, this step needs a non-null editNumber.
		SCCountry defCountry = SCCoreFacade.instance().getDefaultCountry(C2CallSdk.context());
		Ln.d("fc_tmp", "PhoneNumberInputHandler - defCountry: %s", defCountry);
		if(defCountry != null){
			updateCountryIcon(defCountry);
		}
	}

	public SCPhoneNumberInputHandler(final IController<?> controller, final EditText editNumber, final TextView labelNumberInfo, final View buttonBrowseAreas, Handler handler, boolean isRemote) {
		this(controller, editNumber, labelNumberInfo, null, buttonBrowseAreas, handler, isRemote);
	}

	private void initActionListeners() {
		// The default-country listener is registered even in remote mode. Only the user-input
		// listeners below depend on _isRemoteControlled.
		PhoneNumberConverter.getDefaultCountryCodeHolder().addListener(_onDefaultCountryCodeChangedListner);
		Ln.d("fc_tmp", "PhoneNumberInputHandler.initActionListeners() - isRemoteControlled: %b", _isRemoteControlled);
		if (!_isRemoteControlled) {
			if (_labelNumberInfo != null) {
				_labelNumberInfo.setClickable(true);
				_labelNumberInfo.setOnClickListener(new OnNumberInfoClicked());
			}

			if (_editNumber != null) {
				_editNumber.addTextChangedListener(new OnEditNumberTextChanged());
			}

			if (_buttonBrowseAreas != null) {
				_buttonBrowseAreas.setOnClickListener(new OnSearchClicked());
			}
			
			if(_imageFlag != null){
				// The flag image shares the browse button's action and opens the area dialog.
				_imageFlag.setOnClickListener(new OnSearchClicked());
			}
		}
	}
	
	private boolean _showBrowseButton = true;
	
	public void setShowBrowseButton(boolean show){
		_showBrowseButton = show;
	}

	//************************ Phone number change management ***************************************************
	
	public String getE164Number(){
		return _e164Number;
	}
	/**
	 * Returns early without a new lookup when not forced and the newly converted E.164 number
	 * equals the cached one; then it only refreshes the button and icon. A null handler applies
	 * the location on the calling thread, as the TextWatcher does. Calling onLocationUpdated sets
	 * the field's text and fires the watcher again. If the reformatted text converts to the same
	 * E.164 number, that nested pass takes the unchanged branch, and the reentrant monitor lets
	 * the same thread re-enter.
	 */
	public void onEditNumberTextChanged(boolean forceRenewArea, Handler handler) {
		Ln.d("fc_tmp", "PhoneNumberInputHandler.onEditNumberTextChanged() - view: %s", _editNumber);
		if(_editNumber != null){
			synchronized (_updateNumberInfoMutex) {
				String newE164Number = _numberConverter.formatNumber(_editNumber.getText().toString());
				if (!forceRenewArea && _e164Number != null && StringExtra2.nullToEmpty(newE164Number).equals(StringExtra2.nullToEmpty(_e164Number))) {
					onBrowseAreasButtonState(_currentLocation);
				} else {
					_e164Number = newE164Number;
					if (_buttonBrowseAreas != null) {
					}
	
					// update label info
					SCPhoneNumberLocation location = PhoneNumberLocator.getInstance().locate(getContext(), _e164Number, _extratAareaListener);
					if(handler != null){
						handler.post(new UpdateNumberInfoRunnable(location));
					}
					else{
						onLocationUpdated(location);
					}
				}
			}
		}
	}

	/**
	 * Visibility depends only on _showBrowseButton; the location is used only for the icon. Both
	 * updates are posted to _handler.
	 */
	private void onBrowseAreasButtonState(SCPhoneNumberLocation location) {
		Ln.d("fc_tmp", "PhoneNumberInputHandler.onBrowseAreasButtonState() - location: %s", location);
		int state = !_showBrowseButton ? View.GONE : View.VISIBLE;
		_handler.post(new SetVisibilityRunnable(_buttonBrowseAreas, state));
		handleCountryIcon(location);
	}

	/**
	 * Subclasses can override this to change the label text; the default delegates to
	 * StringExtra2.toStringOrEmpty.
	 */
	protected String getLocationString(SCPhoneNumberLocation location) {

		return StringExtra2.toStringOrEmpty(location);
	}
	
	private void onLocationUpdated(SCPhoneNumberLocation loc){
		_currentLocation = loc;

		String infoString = getLocationString(loc);
		SCBaseDecorator.setText(_labelNumberInfo, infoString);
		
		String e164 = _editNumber.getText().toString();
		// Formats the typed text for this location, then moves the cursor to the end so typing can
		// go on after the reformatted text.
		String formated = C2CallSdk.phoneNumberFormatter().format(e164, loc);
		_editNumber.setText(formated);
		_editNumber.setSelection(formated.length(), formated.length());
		handleCountryIcon(loc);
		onBrowseAreasButtonState(loc);
	}

	
	private void handleCountryIcon(final SCPhoneNumberLocation location){
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// A null location gives a null country, so updateCountryIcon falls back to the
				// search icons.
				SCCountry country = location == null ? null : location.country;
				updateCountryIcon(country);				
			}
		});
	}
	/**
	 * The label gets the flag or sc_std_icon_search. The browse view and flag image get the flag
	 * or the grey search icon, set as the image on an ImageView and as the background on any other
	 * view.
	 */
	protected void updateCountryIcon(SCCountry country){
		Ln.d("fc_tmp", "PhoneNumberInputHandler.updateCountryIcon() - country: %s", country);
		FlagDrawables.setFlagOnTextView(getContext(), _labelNumberInfo, country, R.drawable.sc_std_icon_search);
		Drawable drawable = FlagDrawables.getFlagDrawable(getContext(), country, R.drawable.ic_sc_action_search_grey);
		if(_buttonBrowseAreas != null){
			if(_buttonBrowseAreas instanceof ImageView){
				((ImageView)_buttonBrowseAreas).setImageDrawable(drawable);
			}
			else{
				_buttonBrowseAreas.setBackgroundDrawable(drawable);	
			}
		}
		
		if(_imageFlag != null){
			_imageFlag.setImageDrawable(drawable);
		}
	}
	private Context getContext(){
		return _editNumber.getContext();
	}	

	//************************ dialog area selection **********************************************************
	
	public synchronized void onBrowseAreaClick(){
		if(_currentLocation != null && _currentLocation.country != null){
			// The dialog is built for the locator data source's last country, not for
			// _currentLocation.country. The check above only requires that some country was
			// resolved.
			SCCountry country = PhoneNumberLocator.getInstance().getCountryDataSource().getLastCountry();

			if(country != null){
				_dialogAreaSelection = new SCDialogAreaSelection(getContext(), country);
				_dialogAreaSelection.setOnDismissListener(new OnAreaDialogDismissListener());
				_dialogAreaSelection.show();
			}
		}
	}
	
	private synchronized void onAreaDialogDismissed(){
		try {
			if (_dialogAreaSelection != null && _currentLocation != null && _currentLocation.country != null) {
				SCArea area = _dialogAreaSelection.getSelection();
				if (area != null) {
					// For example, a country code "49" and an area code "30" write "+4930", which
					// goes through the text watcher and is located again.
					_editNumber.setText("+" + _currentLocation.country.getCode() + area.getCode());
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Chooses among three dialogs: the controller's number-choice dialog when a country is known
	 * and a controller exists, the area dialog when a country is known but there is no controller,
	 * and the country dialog otherwise. If the factory returns null, nothing is shown.
	 */
	public void onNumberInfoClicked(){
		if(_currentLocation != null && _currentLocation.country != null){
			if(_controller != null){
				SCChoiceDialog dlg = C2CallSdk.dialogFactory().createNumberChoiceDialog(_controller, _currentLocation.country);
				if(dlg != null){
					dlg.show();
				}
			}
			else{
				onBrowseAreaClick();
			}
						
		}else{
			handleBrowseCountry(false);
		}
	}
	
	public void handleBrowseCountry(boolean isWaitingContact){
		// A new dialog is made on each call and preselects the current country, which may be null.
		_dialogCountrySelection = new SCDialogCountrySelection(getContext(), isWaitingContact, true);
		_dialogCountrySelection.setOnDismissListener(new OnCountryDialogDismissListener());
		if(_currentLocation != null){
			_dialogCountrySelection.setSelection(_currentLocation.country);
		}
		_dialogCountrySelection.show();		
	}
	
	private synchronized void onCountryDialogDismissed(){
		if(_dialogCountrySelection != null){
			
			SCCountry country = _dialogCountrySelection.getSelection();
			// Only a selection made by hand rewrites the field, and only with "+" and the country
			// code, which starts a new lookup.
			if(country != null && _dialogCountrySelection.isItemSelectedByHand()){
				_editNumber.setText("+" + country.getCode());				
			}	
		}
	}
	
	
	/**
	 * Forces a fresh lookup even when the E.164 number is unchanged, and posts the result through
	 * _handler.
	 */
	public synchronized void update(boolean forceUpdate){
		onEditNumberTextChanged(forceUpdate, _handler);
	}

	public View getBrowseAreas() {
		return _buttonBrowseAreas;
	}
	
	
	
//************************************************************************

	private class UpdateNumberInfoRunnable implements Runnable{
		private final SCPhoneNumberLocation _location;
		
		public UpdateNumberInfoRunnable(final SCPhoneNumberLocation location){
			_location = location;
		}
		@Override
		public void run() {
			onLocationUpdated(_location);			
		}
		
	}
	/**
	 * Reruns the lookup with forcing enabled, from OnExtractedArea when the text changed while the
	 * area was being resolved.
	 */
	private class HandleEditNumberTextChanged implements Runnable{
		private final boolean _forceRenewArea;
		
		public HandleEditNumberTextChanged(boolean forceRenewArea){
			_forceRenewArea = forceRenewArea;
		}
				
		@Override
		public void run() {
			onEditNumberTextChanged(_forceRenewArea, _handler);			
		}
	}

	public class OnCountryDialogDismissListener implements
			DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Defers the handling until after the dismiss callback, on _handler's thread.
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					onCountryDialogDismissed();
				}
			});
			
		}
	}
	private class OnAreaDialogDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					onAreaDialogDismissed();
				}
			});
		}
	}
	/**
	 * A single instance is reused for every locate call; the e164 passed back tells which request
	 * finished.
	 */
	PhoneNumberLocator.AreaExtractListener _extratAareaListener = new OnExtractedArea();
	
	private class OnExtractedArea implements PhoneNumberLocator.AreaExtractListener {

		@Override
		public void onExtractAreaFinished(final String e164, final SCArea area) {

			// the input may already have switched to another number
			synchronized (_updateNumberInfoMutex) {
				// The current text is converted the same way as in onEditNumberTextChanged, so the
				// two E.164 values can be compared.
				final boolean hasUnhandledTextChanges = !StringExtra2.nullToEmpty(_numberConverter.formatNumber(_editNumber.getText()
						.toString())).equals(StringExtra2.nullToEmpty(e164));

				if (hasUnhandledTextChanges) {
					// A forced rerun is needed because the cache may already hold the new number,
					// which would otherwise take the unchanged branch.
					_handler.post(new HandleEditNumberTextChanged(true));
				} else {
					final SCPhoneNumberLocation location = new SCPhoneNumberLocation();
					// The location is rebuilt from the locator's last country plus the extracted
					// area.
					location.country = PhoneNumberLocator.getInstance().getLastCountry();
					location.area = area;
					// A found area triggers the full label and field update. No area only
					// refreshes the button state and icon.
					if(area != null){
						_handler.post(new UpdateNumberInfoRunnable(location));
					}
					else{
						onBrowseAreasButtonState(location);
					}
				}
			}
		}
	};
	
	private class OnSearchClicked implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			onBrowseAreaClick();
		}
	}
	
	private class OnEditNumberTextChanged implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			// A null handler makes the update run synchronously inside the watcher callback; the
			// other two callbacks do nothing.
			onEditNumberTextChanged(false, null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	private class OnNumberInfoClicked implements View.OnClickListener
	{

		@Override
		public void onClick(View view) {
			onNumberInfoClicked();
		}
		
	}
	private final EventListener<String> _onDefaultCountryCodeChangedListner = new OnDefaultCountryCodeChangedListener();

	private class OnDefaultCountryCodeChangedListener implements EventListener<String>{

		@Override
		public void onEvent(String source) {
			// Empty codes are ignored. Any other code forces a rerun so the cached E.164
			// comparison cannot skip reformatting under the new default country.
			if(!StringExtra2.isEmpty(source)){
				onEditNumberTextChanged(true, _handler);
			}
		}
	
		
	}
}
