/*
 * Lets the user set or clear a custom status text on their profile, and shows the current one.
 * After the base controller binds the view holder, this controller fills a list of predefined
 * statuses, wires the request and clear buttons, and shows the profile's status. Every change,
 * whether a predefined pick, dialog input or clear, funnels through submit, which writes the
 * profile on a background task. The controller subscribes in onCreate and unsubscribes in
 * onDestroy, and in between each profile update event refreshes the status text and the clear
 * button on the main thread.
 */
package com.belmevia.sdk.pub.gui.customstatus.controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.dialog.DialogAction;
import com.belmevia.sdk.lib.dialog.DialogListener;
import com.belmevia.sdk.lib.dialog.InputTextDialog;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.util.List;

/**
 * 
 * Request and display a custom status.
 * 
 */
public class SCCustomStatusController extends SCBaseController<ICustomStatusViewHolder> implements ICustomStatusController {
	/**
	 * Layout and text view id used for each predefined row. Zero in either one keeps the
	 * predefined list empty.
	 */
	private int _predefinedItemLayout;
	private int _predefinedTextId;
	/**
	 * Read only when the predefined adapter is built, so replacing it later does not change an
	 * adapter that already exists.
	 */
	private List<String> _predefinedStatuses;

	public SCCustomStatusController(View root, SCViewDescription vd, List<String> predefinedStatuses) {
		super(root, vd);
		_predefinedStatuses = predefinedStatuses;
		setPredefinedItemLayout(R.layout.sc_custom_status_item, R.id.sc_custom_status_item_text);
	}
	
	public void setPredefinedStatuses(List<String> predefinedStatuses) {
		_predefinedStatuses = predefinedStatuses;
	}
	
	public void setPredefinedItemLayout(int itemLayout, int textId) {
		_predefinedItemLayout = itemLayout;
		_predefinedTextId = textId;
	}

	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher activityResultDispatcher) {
		super.onCreate(activity, activityResultDispatcher);
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	public synchronized void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}

	@Override
	protected ICustomStatusViewHolder onCreateViewHolder(View root, SCViewDescription vd) {
		return new SCCustomStatusViewHolder(root, vd);
	}

	@Override
	protected void onBindViewHolder(ICustomStatusViewHolder holder) {
		if(holder == null) {
			throw new IllegalStateException("ViewHolder must not be null!");
		}

		onBindListPredefined(holder);
		onBindButtonRequestStatus(holder);
		onBindTextStatus(holder);
		onBindButtonClear(holder);
	}

	protected void onBindTextStatus(ICustomStatusViewHolder holder) {
		// Uses the profile currently held by the handler, so the text is filled at bind time even
		// before any update event arrives.
		SCProfile profile = SCProfileHandler.instance().getProfile();
		String text = getCustomStatus(profile);
		setText(holder.getItemTextStatus(), text);
		updateClearButton(profile);
	}

	protected void onBindButtonRequestStatus(ICustomStatusViewHolder holder) {
		bindClickListener(getViewHolder().getItemButtonRequestStatus(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonRequestStatusClicked(v);
			}
		});
	}

	protected void onBindButtonClear(ICustomStatusViewHolder holder) {
		bindClickListener(getViewHolder().getItemButtonClear(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClearClicked(v);
			}
		});
	}

	protected void onBindListPredefined(ICustomStatusViewHolder holder) {
		ListView list = getViewHolder().getItemListPredefined();
		onInitListPredefined(list);
	}

	protected void onInitListPredefined(ListView list) {
		if(list != null) {
			ListAdapter adapter = onCreatePredefinedAdapter();
			if(adapter != null) {
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The adapter holds strings, so the clicked item is the status text itself
						// and is submitted unchanged.
						String text = (String)parent.getItemAtPosition(position);
						onPredefinedSelected(text);
					}
				});
			}
		}
	}

	protected ListAdapter onCreatePredefinedAdapter() {
		ArrayAdapter<String> adapter = null;
		// Returns null when there are no statuses or no row layout. In that case
		// onInitListPredefined leaves the list without an adapter or click listener.
		if(_predefinedStatuses != null && !_predefinedStatuses.isEmpty() 
				&& _predefinedItemLayout != 0 && _predefinedTextId != 0) {
			adapter = new ArrayAdapter<String>(getContext(),
					_predefinedItemLayout, _predefinedTextId, _predefinedStatuses);
		}
		return adapter;
	}

	@Override
	public void onPredefinedSelected(String status) {
		submit(status);
	}

	@Override
	public void onStatusChanged(String status) {
		submit(status);
	}

	@Override
	public boolean onSubmitStatus(String status) {
		// Returns false when there is no profile or when reading or updating it throws; otherwise
		// returns the facade's updateProfile result. The profile object is modified in place
		// before it is sent.
		boolean sucess = false;
		try {
			SCProfile profile = SCProfileHandler.instance().getProfile();
			Ln.d("fc_tmp", "SCCustomSTatusController.onSubmitStatus() - profile: %s, status: %s", profile, status);
			if(profile != null) {
				profile.setCustomSatus(status);
				sucess = SCCoreFacade.instance().updateProfile(profile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sucess;
	}

	@Override
	public void submit(final String status) {
		// Runs onSubmitStatus off the calling thread, so callers return immediately. The visible
		// text changes when a profile update event arrives.
		new SimpleAsyncTask<Boolean>(getContext(), 0L, null) {

			@Override
			protected Boolean doInBackground(Void... params) {
				return onSubmitStatus(status);
			}
		}.execute();
	}

	@Override
	public void onButtonClearClicked(View bt) {
		// Submitting null clears the status. getCustomStatus then shows the unset text, and
		// updateClearButton hides the button.
		submit(null);
	}

	@Override
	public void onButtonRequestStatusClicked(View bt) {
		InputTextDialog dlg = new InputTextDialog(getContext());
		dlg.setTitle(R.string.sc_custom_status_dlg_title);
		dlg.setListener(new DialogListener() {

			@Override
			public void onDismiss(DialogAction action, Object... args) {
				// Only a positive dismiss submits, and the first dialog argument is taken as the
				// entered text.
				if(action == DialogAction.Positive) {
					final String status = (String) args[0];
					submit(status);
				}
			}
		});
		dlg.show();
	}

	/**
	 * Delivered on the main thread and marked sticky. The view holder check skips the update when
	 * no holder is bound.
	 */
	@SCEventCallback(threadMode = SCThreadMode.MainThread, isSticky = true)
	private void onEvent(SCProfileUpdateEvent evt) {
		Ln.d("fc_tmp", "SCCustomSTatusController.onEvent() - evt: %s", evt);

		if(getViewHolder() != null) {

			String text = getCustomStatus(evt.getValue());
			setText(getViewHolder().getItemTextStatus(), text);
			updateClearButton(evt.getValue());
		}
	}

	protected void updateClearButton(SCProfile profile) {
		// For example, a status of "Busy" shows the button, while a null profile or an empty
		// status hides it.
		boolean visible = profile != null && !StringExtra2.isEmpty(profile.getCustomSatus());
		setVisibility(getViewHolder().getItemButtonClear(), visible);
	}

	protected String getCustomStatus(SCProfile profile) {
		String text;
		// Both a missing profile and an empty status fall back to the localized unset string, so
		// an unset status displays that string instead of a blank.
		if(profile == null) {
			text = getContext().getString(R.string.sc_custom_status_unset);
		} else {
			text = profile.getCustomSatus();
			if(StringExtra2.isEmpty(text)) {
				text = getContext().getString(R.string.sc_custom_status_unset);
			}
		}
		return text;
	}
}
