/*
 * Controls one row of a contact-selection list, keyed by e-mail address. A click on the row or a
 * change of its checkbox toggles the address in the shared SCSelectionManager under the first part
 * of the selection key, then resets and redecorates the row so the checkbox and background show
 * the new state. isSelected reads the same manager, so selection is held outside the row and
 * follows the address when a view is reused.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemController;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectContactItemController 
	extends BaseContactListItemController<ISelectContactItemViewHolder> 
	implements ISelectContactItemController {
	
	/**
	 * Only the first part is used, as the name of the selection set; isSelected passes it even
	 * when it is null.
	 */
	private final StringPair _selectionManagerKey;
	

	
	public SCSelectContactItemController(View convertView,
			SCViewDescription viewDescription, SCFriendData data, StringPair selectionManagerKey) {
		super(convertView, viewDescription, data);
		_selectionManagerKey = selectionManagerKey;
	}
	
	

	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
		super.onCreate(activity, dispatcher);
		// Decorating right after creation makes a new row show its stored selection at once.
		this.onDecorate();
	}

	@Override
	public void onMainViewClick(View v) {
		Ln.d("fc_tmp", "SCSelectContactItemController.onMainViewClick()");
		toggleSelection();
	}
	

	/**
	 * Toggling is skipped when the first key part is null, but the row is still reset and redrawn.
	 */
	private void toggleSelection() {

		if(_selectionManagerKey.first != null) {
			SCSelectionManager.instance().toogleSelection(_selectionManagerKey.first, getData().getEmail());
		}
		if(_selectionManagerKey.second != null) {
		}

		// The base class reset runs before onDecorate, which reads the already toggled state back
		// from the manager.
		reset();
		onDecorate();
	}
	
	@Override
	public boolean isSelected() {
		// The address, not the contact id, is the selection key, so two contacts sharing an
		// address share one selection state.
		boolean result = SCSelectionManager.instance().isSelected(_selectionManagerKey.first, getData().getEmail());
		Ln.d("fc_tmp", "SCSelectContactItemController.isSelected() - %s / %b", getData().getId(), result);
		return result;
	}

	@Override
	public SCListModus getModus() {
		return null;
	}

	@Override
	public void setModus(SCListModus modus) {
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		toggleSelection();
	}



	@Override
	protected ISelectContactItemViewHolder onCreateViewHolder(View convertView,
			SCViewDescription viewDescription) {
		return new SCSelectContactItemViewHolder(convertView, viewDescription);
	}

	@Override
	protected void onBindViewHolder(ISelectContactItemViewHolder viewHolder) {
		super.onBindViewHolder(viewHolder);
		onBindCheckbox(viewHolder);
		
	}


	private void onBindCheckbox(ISelectContactItemViewHolder viewHolder) {
		bindCheckChangedListener(viewHolder.getItemCheckBox(), 
				new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				// Toggles only when the box disagrees with the manager, so a checkbox change made
				// by decoration itself, which sets the stored state, does not toggle again and
				// undo the click.
				if(isChecked != SCSelectContactItemController.this.isSelected()) {
					SCSelectContactItemController.this.onCheckedChanged(view, isChecked);
				}
			}
		});		
	}

}
