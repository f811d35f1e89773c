/*
 * Maps the four views of a pick-number list item (name, number type, number, type icon) to
 * resource ids, registering each under a private key with the base view description and reading it
 * back through typed getters.
 */
package com.belmevia.sdk.pub.gui.picknumberlistitem.controller;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCPickNumberListItemViewDescription extends SCViewDescription {
	
	/**
	 * Private lookup keys; each must stay distinct, because the constructor registers one entry
	 * per key and every getter reads by the same key.
	 */
	private static final int VD_TEXT_NAME = 1001;
	private static final int VD_TEXT_TYPE = 1002;
	private static final int VD_TEXT_NUMBER = 1003;
	private static final int VD_ICON_TYPE = 1004;
	
	public SCPickNumberListItemViewDescription() {
		this(
				R.id.view_picknumber_listitem_name,
				R.id.view_picknumber_listitem_number_type,
				R.id.view_picknumber_listitem_number,
				R.id.view_picknumber_listitem_icon_type);
	}
	
	public SCPickNumberListItemViewDescription(int textNameId, int textTypeId, int textNumberId, int iconTypeId){
		super(
				new int[]{VD_TEXT_NAME, 0, textNameId}
				, new int[]{VD_TEXT_TYPE, 0, textTypeId}
				, new int[]{VD_TEXT_NUMBER, 0, textNumberId}
				, new int[]{VD_ICON_TYPE, 0, iconTypeId}
				);		
	}
	
	public int getResourceTextName(){
		return getResource(VD_TEXT_NAME);
	}
	
	public int getResourceTextType(){
		return getResource(VD_TEXT_TYPE);
	}

	public int getResourceTextNumber(){
		return getResource(VD_TEXT_NUMBER);
	}
	
	public int getResourceIconType(){
		return getResource(VD_ICON_TYPE);
	}
}
