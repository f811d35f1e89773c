/*
 * Controller for location board items that shows a place address in the item's text view. Every
 * setData call runs onQueryGooglePlaces. That method cancels any earlier lookup. Then, if the rich
 * media key is a Location message with no address inside it, it starts a background task that
 * queries Google Places with the key. The result comes back through onSuccess to
 * onGooglePlaceResolved, which writes the address, split into lines, into the view holder.
 * Detaching the view from the window also cancels the pending task.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.places.json.details.GooglePlaceDetailResponse;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

public class SCBoardListItemLocationController extends SCBoardListItemRichController {

	// -------------------------------------------------------------------------
	// Members
	// -------------------------------------------------------------------------
	private SimpleAsyncTask<GooglePlaceDetailResponse> _fetchGooglePlaceTask;

	// -------------------------------------------------------------------------
	// Ctor
	// -------------------------------------------------------------------------
	public SCBoardListItemLocationController(View view, SCViewDescription vd,
			SCBoardEventData data) {
		super(SCBoardListItemType.Location, view, vd, data);
	}

	/**
	 * Cancels the last started lookup, interrupting it if it is running. The field keeps its
	 * reference afterwards and is replaced only when a new lookup starts.
	 */
	private void cancelFetchGooglePlaceTask() {
		if(_fetchGooglePlaceTask != null) {
			_fetchGooglePlaceTask.cancel(true);
		}
	}	
	
	// -------------------------------------------------------------------------
	// Override
	// -------------------------------------------------------------------------
	@Override
	public void setData(SCBoardEventData data, boolean force) {
		// The lookup reads getData(), so it runs after the base class has handled the new data.
		super.setData(data, force);
		onQueryGooglePlaces();
	}

	@Override
	public void onViewDetachedFromWindow(View view) {
		// The lookup is cancelled before the base class handles the detach.
		cancelFetchGooglePlaceTask();
		super.onViewDetachedFromWindow(view);
	}
	
	protected void onQueryGooglePlaces() {
		// An earlier lookup is cancelled even when this call ends up starting no new one, for
		// example when the new key is not a Location message.
		cancelFetchGooglePlaceTask();
		final String mediaUrl = getData().getManager().getRichMediaKey();
		Ln.d("fc_tmp","SCBoardListItemLocationController.onQueryGooglePlaces() - mediaUrl: %s", mediaUrl);
		
		SCRichMessageType messageType = SCRichMessageType.create(mediaUrl);
		// Only keys that SCRichMessageType.create classifies as Location go further. A key that is
		// some other type, or that yields null, starts nothing.
		if(messageType != null && messageType == SCRichMessageType.Location) {
			
			final String address = SCRichMessagingManager.extractAddress(mediaUrl);
			// If the address can be taken straight from the key, no request is made and this
			// method writes nothing to the text view.
			if(!StringExtra2.isEmpty(address)) {
				Ln.d("fc_tmp","SCBoardListItemLocationController.onQueryGooglePlaces() - address is already part of the url -> no need to fetch from GooglePlaces");
			}
			else {
				_fetchGooglePlaceTask = new SimpleAsyncTask<GooglePlaceDetailResponse>(getContext(), -1,  null, null) {
					
					@Override
					protected GooglePlaceDetailResponse doInBackground(Void... params) {
						GooglePlaceDetailResponse result = null;
						try {
							Ln.d("fc_tmp","SCBoardListItemLocationController.onQueryGooglePlaces() - query places...");
							// Any exception from the query is printed and swallowed, so the task
							// returns null in that case.
							result =  SCRichMessagingManager.queryGooglePlace(mediaUrl);
							Ln.d("fc_tmp","SCBoardListItemLocationController.onQueryGooglePlaces() - result: %s", result);
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						return result;
					}
					@Override
					protected void onSuccess(GooglePlaceDetailResponse result) {
						// Hands the result to onGooglePlaceResolved, which a subclass can override
						// to display it differently.
						onGooglePlaceResolved(result);
					}
				};
				
				_fetchGooglePlaceTask.execute();
			}
		}
	}
	
	// -------------------------------------------------------------------------
	// Protected
	// -------------------------------------------------------------------------
	protected void onGooglePlaceResolved(GooglePlaceDetailResponse response) {
		Ln.d("fc_tmp","SCBoardListItemLocationController.onGooglePlaceResolved() - place: %s", response);
		
		// If the result arrives when there is no view holder, it is only logged and dropped.
		if(getViewHolder()==null) {
			Ln.w("fc_tmp","* * * Warning: SCBoardListItemLocationController.onGooglePlaceResolved() - viewHolder is null!");
		}
		else {
			String address = SCRichMessagingManager.toAddressString(response);

			if(!StringExtra2.isEmpty(address)) {
				// Each comma-plus-space becomes a line break, so "A, B, C" is shown on three
				// lines. An empty or null address is left as it is.
				address = address.replace(", ", "\n");
			}
			
			// The text view is set and made visible even when the address is empty or null.
			setText(getViewHolder().getTextView(), address);
			setVisibility(getViewHolder().getTextView(), true);
		}
	}	
	
	
}
