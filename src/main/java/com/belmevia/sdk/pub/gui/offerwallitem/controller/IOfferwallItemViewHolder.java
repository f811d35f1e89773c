/*
 * Views of one offer row (name, acronym, description, reward and free texts, and a type image), on
 * top of the picture and list item view holder contracts.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IOfferwallItemViewHolder extends IPictureViewHolder, IListItemViewHolder {
	TextView getItemTextName();
	TextView getItemAcronym();
	TextView getItemTextDescription();
	TextView getItemTextReward();
	TextView getItemTextFree();
	ImageView getItemImageType();
}
