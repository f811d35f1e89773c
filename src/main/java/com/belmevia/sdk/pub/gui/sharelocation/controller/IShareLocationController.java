/*
 * Contract for the share-location screen: it holds LocationAndPlaces data and reacts to location
 * updates, to picking a place from the list, and to the send button.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.richmessage.places.LocationAndPlaces;

public interface IShareLocationController extends IController<IShareLocationViewHolder> {
	LocationAndPlaces getData();
	void setData(LocationAndPlaces data);
	void onLocationChanged(Location location);
	void onButtonSendClick(View view);
	void onListPlacesItemClick(AdapterView<?> parent, View view, int index, long id);
}
