/*
 * Drives the dialpad screen: it wires each view in the view holder to a handler, follows edits to
 * the number field, and starts calls, messages, contact picks and the dial assist dialog.
 * onBindViewHolder creates the phone number input handler, and most actions read the E.164 number
 * from it. A credits listener registered in onCreate and removed in onDestroy keeps the credit
 * label current. Each edit of the number starts a background price lookup and cancels the previous
 * one. Picking a number from contacts goes out through startActivityForResult and comes back to
 * onActivityResult under PICK_NUMBER.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.IntentUtils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.lib.ringback.CallManager;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCPhoneNumberInputHandler;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialog.SCDialogDialAssist;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class SCDialpadController extends SCBaseController<IDialpadViewHolder> implements IDialpadController {
	/**
	 * Created in onBindViewHolder. onSmsClick, onDeleteLongClick, onCallClick, onCall and
	 * getE164Number use it without a null check, so the view holder must be bound before they run.
	 */
	private SCPhoneNumberInputHandler _phoneNumberInputHandler;
	/**
	 * Kept so the dismiss listener can read the dialog's return type and number in
	 * onAssistDismiss; replaced on each assist click.
	 */
	private SCDialogDialAssist _dialogDialAssist;
	/**
	 * The latest price lookup. It is cancelled on the next edit, and AsyncTask does not call
	 * onPostExecute for a cancelled task, so an older price cannot overwrite a newer one.
	 */
	private GetPriceInfoThread _priceInfoThread;
	/**
	 * Location passed to the formatter when the number is reformatted after a delete.
	 */
	private SCPhoneNumberLocation _currentLocation;

	
	/**
	 * Credit changes may arrive on any thread, so the update is posted to the controller's
	 * handler. The view holder is read again inside run because it may be gone by then, and null
	 * values or a missing handler are dropped.
	 */
	private final IDataChangedListener<SCCredit> _creditChangeListener = new IDataChangedListener<SCCredit>() {
		@Override
		public void onDataChanged(final SCCredit value) {
			Handler handler = getHandler();
			if(handler != null && value != null) {
				handler.post(new Runnable() {					
					@Override
					public void run() {
						IDialpadViewHolder vh = SCDialpadController.this.getViewHolder();
						if(vh != null) {
							setText(vh.getItemTextCredits(), value.toString());
						}
					}
				});
			}
		}
	};
	
	
	public SCDialpadController(View view, SCViewDescription description) {
		super(view, description);
	}

	public SCPhoneNumberInputHandler getPhoneNumberInputHandler() {
		return _phoneNumberInputHandler;
	}
	
	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
		super.onCreate(activity, dispatcher);		
		// The listener is registered before the refresh is requested, so the refreshed credit can
		// reach the label.
		ServiceAccessors.getCreditsData().addDataChangedListener(_creditChangeListener);
		C2CallServiceMediator.getInstance().refreshUserCredit();
	}

	@Override
	public synchronized void onDestroy() {
		// Mirrors onCreate so the credits data stops calling into this controller once it is
		// destroyed.
		ServiceAccessors.getCreditsData().removeDataChangedListener(_creditChangeListener);
		super.onDestroy();
	}
	
	@Override
	public void setNumber(String number) {
		// The number is formatted before display, and the text watcher then sends the change
		// through onNumberChanged.
		number = PhoneNumberConverter.getDefaultInstance().formatNumber(number);
		setText(getViewHolder().getItemEditNumber(), number);
	}
	
	@Override
	public void onSmsClick(View v) {
		try {
			// The message goes to a new friend record built from the current E.164 number; any
			// failure is only printed and no message screen opens.
			SCFriendData friendData = ContactExtra.newFriendData(_phoneNumberInputHandler.getE164Number());										
			C2CallSdk.startControl().openNewMessage(getContext(), null, R.layout.sc_new_message, friendData, StartType.Activity);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onAddSignClick(View v) {
		// The plus sign is accepted only into an empty field, as isAddSignValid checks.
		if(this.isAddSignValid()) {
			if(getViewHolder().getItemEditNumber() != null) {
				getViewHolder().getItemEditNumber().append("+");
			}			
		}		
	}
		
	@Override
	public void onDeleteClick(View v) {
		if(getViewHolder().getItemEditNumber() != null) {
			String number = getRawNumber();
			if(number.length() != 0) {						
				// The last digit is removed from the digit-only form, not from the displayed text,
				// and the rest is reformatted; for example, digits "4930" become "493" before
				// formatting.
				number = PhoneNumberConverter.stripNonDigits(number);
				String strip = number.length() > 0 ? number.substring(0, number.length() - 1) : "";
				strip = C2CallSdk.phoneNumberFormatter().format(strip, _currentLocation);
				getViewHolder().getItemEditNumber().setText(strip);
			}
		}		
	}
	
	@Override
	public void onDeleteLongClick(View v) {
		if(getViewHolder().getItemEditNumber() != null) {
			getViewHolder().getItemEditNumber().setText("");
			// After clearing, the input handler is told to update with true.
			_phoneNumberInputHandler.update(true);			
		}		
	}
	
	@Override
	public void onCallClick(View v) {
		Ln.d("fc_tmp", "DefaultDialpadMediator.onCallClick() - %s", 
				_phoneNumberInputHandler.getE164Number());
		// A call starts only when handleMustBeOnline returns false and there is a non-empty E.164
		// number.
		if(!this.handleMustBeOnline() 
				&& !StringExtra2.isEmpty(_phoneNumberInputHandler.getE164Number())) {
			Flurry.onEvent(FlurryEventType.CallByDialpad);
			onCall(_phoneNumberInputHandler.getE164Number());

		}
	}
	
	protected void onCall(String number) {
		Ln.d("fc_tmp", "SCDialpadController.onCall() - number: %s", number);
		// The number dialled is read again from the input handler.
		CallManager.getInstance().startCall(this, _phoneNumberInputHandler.getE164Number(), true, false, false);
	}

	
	@Override
	public void onExtraButton2Click(View v) {
		// The assist dialog starts with the raw field text; onAssistDismiss copies its number back
		// only on a positive close.
		_dialogDialAssist = new SCDialogDialAssist(getContext(), getRawNumber());
		_dialogDialAssist.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onAssistDismiss();
			}
		});
		_dialogDialAssist.show();
	}
	
	@Override
	public void onExtraButton1Click(View v) {
		pickNumber();
	}
	
	/**
	 * The request code PICK_NUMBER must match the case in onActivityResult. Returns false, without starting
	 * anything, when no app can handle the phone-number pick.
	 */
	@Override
	public boolean pickNumber() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(Phone.CONTENT_TYPE);
		boolean ok = IntentUtils.canResolveIntent(getContext(), intent);
		if(ok) {
			startActivityForResult(intent, SCActivityRequestCodes.PICK_NUMBER);
		}
		
		return ok;
	}

	@Override
	public void onBrowseAreas(View v) {
		Ln.d("fc_tmp", "DefaultDialpadMediator.onBrowseAreas()");
		// Null before onBindViewHolder has created the input handler.
		if(_phoneNumberInputHandler != null) {
			_phoneNumberInputHandler.onNumberInfoClicked();
		}
	}
	
	@Override
	public void onNumberInfoClick(View v) {
		onBrowseAreas(v);
	}
	
	@Override
	public void onNumberChanged(Editable s) {
		if(_phoneNumberInputHandler != null) {
			// The handler is told first, so that getE164Number below reflects the new text.
			_phoneNumberInputHandler.onEditNumberTextChanged(false, null);
			
			if(_priceInfoThread != null) {
				_priceInfoThread.cancel(true);
			}
			
			// Under two characters the SMS button and price label are hidden and no lookup runs.
			// Otherwise a lookup starts, the price label shows, and SMS shows only above ten
			// characters: an E.164 number of 11 characters shows it, one of 10 does not.
			int len = _phoneNumberInputHandler.getE164Number().length();
			if(len < 2) {
				setVisibility(getViewHolder().getItemButtonSMS(), View.INVISIBLE);
				setVisibility(getViewHolder().getItemTextPriceInfo(), View.INVISIBLE);
			}
			else {
				_priceInfoThread = new GetPriceInfoThread();
				_priceInfoThread.execute();
				
				setVisibility(getViewHolder().getItemTextPriceInfo(), View.VISIBLE);				
				setVisibility(getViewHolder().getItemButtonSMS(), len > 10);
			}			
		}		
	}

	@Override
	public void onNumberClick(View v, int number) {
		if(_phoneNumberInputHandler != null) {
			// Only 0 to 9 map to digit keys; anything else gives None, which isNumber rejects, so
			// the click is ignored.
			DialButtonType type = DialButtonType.createNumber(number);
			if(type != null && type.isNumber()) {
				if(getViewHolder().getItemEditNumber() != null) {
					String rawNumber = getRawNumber();
					// For a digit key, toString gives the digit to append.
					getViewHolder().getItemEditNumber().append(type.toString());
					getViewHolder().getItemEditNumber().setSelection(rawNumber.length());
				}
			}
		}
	}
	

	@Override
	protected IDialpadViewHolder onCreateViewHolder(View view, SCViewDescription description) {
		return new SCDialpadViewHolder(view, description);
 	}
	
	/**
	 * Click listeners are bound before the input handler exists. The text watcher's
	 * onNumberChanged checks for a null handler, so edits made before this point are ignored.
	 */
	@Override
	protected void onBindViewHolder(IDialpadViewHolder viewHolder) {
		onBindItemTextCredits(viewHolder);
		onBindItemEditNumber(viewHolder);
		onBindItemButtonSMS(viewHolder);
		onBindItemTextPriceInfo(viewHolder);
		onBindItemTextNumberInfo(viewHolder);
		onBindItemButtonBrowseAreas(viewHolder);
		onBindItemButtonNumbers(viewHolder);
		onBindItemButtonAddSign(viewHolder);
		onBindItemButtonDelete(viewHolder);
		onBindItemButtonContacts(viewHolder);
		onBindItemButtonAssist(viewHolder);
		onBindItemButtonCall(viewHolder);		
		
		// Subclasses can supply their own input handler through onCreatePhoneNumberInputHandler.
		_phoneNumberInputHandler = onCreatePhoneNumberInputHandler(viewHolder);
				
		_phoneNumberInputHandler.setShowBrowseButton(false);
		
		Ln.d("fc_tmp", "DefaultDialpadMediator.onBindViewHolder() - browseAreas: %s", viewHolder.getItemButtonBrowseAreas());
	}
	
	protected SCPhoneNumberInputHandler onCreatePhoneNumberInputHandler(IDialpadViewHolder viewHolder) {
		// The handler gets the number field, number info text, flag image and browse button, plus
		// this controller's Handler.
		return new SCPhoneNumberInputHandler(this, 
				viewHolder.getItemEditNumber(), 
				viewHolder.getItemTextNumberInfo(), 
				viewHolder.getItemImageFlag(),
				viewHolder.getItemButtonBrowseAreas(),
				getHandler(), true);

		
	}
	private void onBindItemButtonCall(IDialpadViewHolder viewHolder) {
		View view = viewHolder.getItemButtonCall();
		if(view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCallClick(v);					
				}
			});
		}
	}
	
	@Override
	public String getRawNumber() {
		// Falls back to an empty string when the base getText gives null, so callers can call
		// length() without a null check.
		return getText(this.getViewHolder().getItemEditNumber()) != null ?
				getViewHolder().getItemEditNumber().getText().toString() :
				"";		
	}
	
	@Override
	public String getE164Number() {
		return _phoneNumberInputHandler.getE164Number();
	}
	
	protected void onBindItemTextCredits(IDialpadViewHolder viewHolder) {
		if(viewHolder.getItemTextCredits() != null) {
		}
	}
	
	protected void onBindItemEditNumber(IDialpadViewHolder viewHolder) {
		EditText num = viewHolder.getItemEditNumber();
		if(num != null) {
			num.addTextChangedListener(new TextWatcher() {				
				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count) {}		
							
				@Override
				public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					onNumberChanged(s);				
				}
			});
		}
	}
 
	protected void onBindItemButtonSMS(IDialpadViewHolder viewHolder) {
		View button = viewHolder.getItemButtonSMS();
		Ln.d("fc_tmp", "DefaultDialpadMediator.onBindItemButtonSMS() - %s", button);
		if(button != null) {
			button.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					onSmsClick(v);
				}
			});
		}
	}
	
	protected void onBindItemTextPriceInfo(IDialpadViewHolder viewHolder) {
		if(viewHolder.getItemTextPriceInfo() != null) {
		}
	}
	
	protected void onBindItemTextNumberInfo(IDialpadViewHolder viewHolder) {
		TextView view = viewHolder.getItemTextNumberInfo();
		if(view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onNumberInfoClick(v);		
				}
			});
		}
	}
	
	protected void onBindItemButtonBrowseAreas(IDialpadViewHolder viewHolder) {
		View button = viewHolder.getItemButtonBrowseAreas();
		if(button != null) {
			Ln.d("fc_tmp", "DefaultDialpadMediator.onBindItemButtonBrowseAreas() - %s", viewHolder.getItemButtonBrowseAreas());
			button.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					onBrowseAreas(v);
				}
			});
		}
	}
	
	/**
	 * Each digit 0 to 9 is copied into a final local so that its listener reports its own digit.
	 */
	protected void onBindItemButtonNumbers(IDialpadViewHolder viewHolder) {
		for(int i = 0; i < 10; ++i) {
			final int number = i;
			final View button = viewHolder.getItemButtonNumber(number);
			if(button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onNumberClick(v, number);
					}
				});				
			}
		}
	}
	
	protected void onBindItemButtonAddSign(IDialpadViewHolder viewHolder) {
		View button = viewHolder.getItemButtonAddSign();
		if(button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onAddSignClick(v);					
				}
			});
		}
	}
	
	protected void onBindItemButtonDelete(IDialpadViewHolder viewHolder) {
		View button = viewHolder.getItemButtonDelete();
		if(button != null) {
			button.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					onDeleteClick(v);
				}
			});
			
			button.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					onDeleteLongClick(v);
					// Returning true consumes the long press, so the single delete click does not
					// also run after the field is cleared.
					return true;
				}
			});
		}
	}
	
	protected void onBindItemButtonContacts(IDialpadViewHolder viewHolder) {
		final View button = viewHolder.getItemButtonContacts();
		if(button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onExtraButton1Click(v);
				}
			});				
		}
	}
	
	protected void onBindItemButtonAssist(IDialpadViewHolder viewHolder) {
		View button = viewHolder.getItemButtonAssist();
		if(button != null) {
			button.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					onExtraButton2Click(v);
				}
			});
		}
	}
	
	protected boolean isAddSignValid() {
		String number = getRawNumber();
		// True only for an empty field, so a plus sign can only be the first character.
		return number != null && number.length() == 0;
	}
	
	protected void onAssistDismiss() {
		// Cancelled or other closes leave the field unchanged, as does a positive close with a
		// null number.
		if(_dialogDialAssist != null && _dialogDialAssist.getReturnType() == SCDialogDialAssist.ReturnType.Positive) {
			String number = _dialogDialAssist.getNumber();
			if(number != null && getViewHolder().getItemEditNumber() != null) {
				getViewHolder().getItemEditNumber().setText(number);
			}
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ln.d("fc_tmp", "DefaultDialpadMediator.onActivityResult() - resultCode: %d, requestCode: %d", resultCode, requestCode);
		
		// Results other than RESULT_OK are ignored for every request code, and the base class is
		// not called for them.
		if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
	            case SCActivityRequestCodes.PICK_NUMBER:
	                Uri result = data.getData();
	                // The picked contact URI is queried and the phone number is read from the
	                // first row. The number is formatted here and again in setNumber, and any
	                // error while reading shows a short error toast.
	                Cursor c = this.getContext().managedQuery(result, null, null, null,
	                        null);
	                c.moveToNext();
	                try {
	                    String number = c.getString(c.getColumnIndexOrThrow(Phone.NUMBER));
	                    number = PhoneNumberConverter.getDefaultInstance().formatNumber(number);
	                    Ln.d("fc_tmp", "DefaultDialpadMediator.onActivityResult() - number: %s", number);
	                    setNumber(number);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    Toast.makeText(this.getContext(),
	                            	getContext().getString(R.string.sc_msg_unknown_error),
	                            	Toast.LENGTH_SHORT).show();
	                }
	                break;
	                
	            default:
	                // Request codes this controller did not start go to the base class.
	                super.onActivityResult(requestCode, resultCode, data);
	                break;
	        }
	    }					
	}
	
	protected void onPriceInfoChanged(String msg) {
		// The view holder may be gone when a lookup finishes; a null message shows as an empty
		// label.
		if(this.getViewHolder() != null) {
			setText(getViewHolder().getItemTextPriceInfo(), StringExtra2.nullToEmpty(msg));
		}
	}
	
	/**
	 * Fetches the per-minute price for the current E.164 number in the background, using the
	 * user's currency and VAT setting. Any failure returns null and clears the price label.
	 */
	private class GetPriceInfoThread extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				boolean vat = C2CallServiceMediator.getInstance().getEventHandler().getCreditsData().getCredit().isVat();
				SCCurrency currency = C2CallServiceMediator.getInstance().getEventHandler().getCreditsData().getData().getCurrency();
				String e164Number = _phoneNumberInputHandler.getE164Number();
				String result = 
						C2CallServiceMediator.getInstance().getPriceOfNumber(e164Number, currency, vat, SCDialpadController.this.getContext().getString(R.string.sc_priceinfo_unit_minute));
				// A result that arrives after cancel is dropped, and null is returned in its
				// place.
				if(!this.isCancelled()) {
					return result;
				}
				
			}
			catch(Exception ex) {				
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result != null) {
				onPriceInfoChanged(result);
			}
			else {
				onPriceInfoChanged(null);
			}
		}
		
		
		
	}
}
