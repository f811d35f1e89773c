/*
 * Drives a call-me link screen. It holds the current SCCallMeLink, redraws through the decorator
 * whenever setData is called, and shares the link text. It switches the link on or off on the
 * service. onCreate builds the screen only when the affiliate manager grants the call-me-link
 * feature; otherwise it fires a finish event. A switch change runs the service call in an
 * AsyncTask. On failure it shows an error toast and flips the switch back, and _ignoreSwitchChange
 * keeps that flip from sending a second request. On success it saves the link in the profile,
 * signals the change and redisplays.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AppUse;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.ShareExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.gui.callmelink.decorator.ICallMeLinkDecorator;
import com.belmevia.sdk.pub.gui.callmelink.decorator.SCCallMeLinkDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;

public class SCCallMeLinkController extends SCBaseController<ICallMeLinkViewHolder>
								    implements ICallMeLinkController {

	private SCCallMeLink _data;
	/**
	 * Replaceable through setDecorator; if it is set to null, setData still stores the link but
	 * draws nothing.
	 */
	private ICallMeLinkDecorator _decorator = new SCCallMeLinkDecorator();
	/**
	 * This is true only for the short span in onPostExecute where the switch is put back after a
	 * failed request.
	 */
	private boolean _ignoreSwitchChange = false;
	
	public SCCallMeLinkController(View container, SCViewDescription desc) {
		super(container, desc);
	}
	
	public void setDecorator(ICallMeLinkDecorator decorator) {
		_decorator = decorator;
	}
	
	@Override
	public void onCreate(Activity activity,
			SCActivityResultDispatcher activityResultDispatcher) {
		// When the feature is not granted, super.onCreate is skipped entirely and only the finish
		// event is fired.
		if (AffiliateManager.instance().ensureFeature(AppUse.USE_CALLMELINK))
			super.onCreate(activity, activityResultDispatcher);
		else 
			fireEvent(new SCFinishEvent());
	}

	@Override
	public SCCallMeLink getData() {
		return _data;
	}

	@Override
	public void setData(SCCallMeLink link) {
		this._data = link;
		if (_decorator != null)
			_decorator.decorate(this);
	}

	@Override
	public void onButtonShareClicked(View v) {
		// Sharing does nothing when there is no data or the link string is empty.
		if (_data != null && !StringExtra2.isEmpty(_data.getLink()))
			ShareExtra.shareText(getContext(), _data.getLink());
	}

	@Override
	public void onSwitchActivateChanged(CompoundButton buttonView,
			boolean isChecked) {
		// CompoundButton.setChecked calls this listener, so without this return the revert in
		// onPostExecute would start another service request.
		if (_ignoreSwitchChange)
			return;
		new AsyncTask<Void, Void, SCCallMeLink>() {

			@Override
			protected SCCallMeLink doInBackground(Void... params) {
				SCCallMeLink result = null;
				try {
					// The link is fetched only after the service reports that activation
					// succeeded. A false result and a thrown exception both yield null, which
					// takes the failure path in onPostExecute.
					boolean success = C2CallServiceMediator.getInstance().setCallmeLinkActive(isChecked);
					if (success) { 
						result = (SCCallMeLink) C2CallServiceMediator.getInstance().getCallmeLink();
					}
					return result;
					
				} catch (Exception ex) {
					ex.printStackTrace();
					result = null;
					return result;
				}
				
			}

			@Override
			protected void onPostExecute(SCCallMeLink result) {
				if (result == null) {
					Ln.e("fc_error", "* * * Error: CallmeLink: link is null!");
					ToastExtra.showToastMessage(getContext(), getContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_SHORT, Gravity.CENTER);
					// Example: the user turns the switch on and the service fails, so
					// setChecked(false) runs with the flag set, the listener returns at once, and
					// the flag is cleared again.
					_ignoreSwitchChange = true;
					buttonView.setChecked(!isChecked);
					_ignoreSwitchChange = false;
				} else {
					Ln.d("fc_tmp", "DefaultCallMeLinkMediator.onSwitchActivateChanged() - CallmeLink: %s - %b", result.getLink(), result.isActive());
					
					// Store the current CallMeLink settings in the profile
					SCProfile myProfile = ServiceAccessors.getUserProfileData().getProfile();
					// With no profile, only the final setData(result) runs and nothing is stored
					// or signalled.
					if (myProfile != null) {
						myProfile.setCallMeLink(result);
						// When a profile exists, setData runs twice, so the decorator draws twice;
						// the second call leaves result as _data.
						setData(myProfile.getCallMeLink());
						// This tells the event handler's user profile data that the profile was
						// changed from outside.
						C2CallServiceMediator.getInstance().getEventHandler().getUserProfileData().notifyExternalChange();
					}
					setData(result);
				}				
			}

		}.execute();
	}

	@Override
	protected ICallMeLinkViewHolder onCreateViewHolder(View container, SCViewDescription description) {
		return new SCCallMeLinkViewHolder(container, description);
	}

	@Override
	protected void onBindViewHolder(ICallMeLinkViewHolder vh) {
		// The base controller binds listeners here, so a missing view holder fails fast instead of
		// leaving the screen without its switch and share handlers.
		if (vh == null)
			throw new IllegalStateException("ViewHolder must not be unll!");
		onBindSwitchActivate(vh);
		onBindButtonShare(vh);
	}

	private void onBindSwitchActivate(ICallMeLinkViewHolder vh) {
		bindCheckChangedListener(vh.getItemSwitchActivate(), new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				onSwitchActivateChanged(buttonView, isChecked);				
			}
		});
	}

	private void onBindButtonShare(ICallMeLinkViewHolder vh) {
		bindClickListener(vh.getItemButtonShare(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonShareClicked(v);				
			}
		});

	}

}
