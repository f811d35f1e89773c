/*
 * Binds the save button, then lets the decorator fill the views from the current SCCallForward.
 * The decorator runs again on each setData once a view holder exists. save() reads the number and
 * the switch and calls the service in a SimpleAsyncTask. In onSuccess it stores the new data and
 * fires an SCFinishEvent.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.forward.decorator.IForwardDecorator;
import com.belmevia.sdk.pub.gui.forward.decorator.SCForwardDecorator;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

/**
 * Call forward form: shows the forward number and switch from SCCallForward and saves them
 * through the service (set with a number, unset otherwise).
 */
public class SCForwardController extends SCBaseController<IForwardViewHolder> implements IForwardController {
	private SCCallForward _data;
	private IForwardDecorator _decorator = new SCForwardDecorator();

	public SCForwardController(View view, SCViewDescription vd) {
		super(view, vd);
	}

	@Override
	protected IForwardViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCForwardViewHolder(view, vd);
	}

	@Override
	protected void onBindViewHolder(IForwardViewHolder vh) {
		bindClickListener(vh.getItemButtonSave(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSaveClick(v);
			}
		});
		_decorator.decorate(this);
	}

	@Override
	public SCCallForward getData() {
		return _data;
	}

	@Override
	public void setData(SCCallForward data) {
		_data = data;
		// Without a view holder there are no views to decorate yet; onBindViewHolder runs the
		// decorator once binding happens.
		if(getViewHolder() != null) {
			_decorator.decorate(this);
		}
	}

	@Override
	public void onButtonSaveClick(View v) {
		save();
	}

	@Override
	public void save() {
		final String number = StringExtra2.nullToEmpty(getText(getViewHolder().getItemEditPhoneNumber())).trim();
		// Forwarding is enabled only when the switch is on and the trimmed number is non-empty.
		// For example, switch on with "  " gives number "" and enable false, so the background
		// call deletes the forward instead of saving it.
		final boolean enable = isChecked(getViewHolder().getItemSwtichOnOff()) && number.length() > 0;
		Ln.d("fc_tmp", "SCForwardController.save() - number: %s, enable: %b", number, enable);
		new SimpleAsyncTask<String>(getContext(), 0L) {
			@Override
			protected String doInBackground(Void... params) {
				return enable ? C2CallServiceMediator.getInstance().saveCallForward(number)
						: C2CallServiceMediator.getInstance().deleteCallForward();
			}

			@Override
			protected void onSuccess(String result) {
				// _data is replaced only here, from the values captured when save() ran, not from
				// the service's result string.
				_data = new SCCallForward(enable, number);
				fireEvent(new SCFinishEvent());
			}
		}.execute();
	}
}
