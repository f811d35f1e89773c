/*
 * Holds the views of a compose-message screen. The constructor looks each view up once through the
 * SCViewDescription by its VD_ index and casts it to the type that the matching
 * INewMessageViewHolder getter returns. The getters then hand back those cached references. The
 * VD_ constants are the keys shared between this holder and the SCViewDescription that maps them
 * to views in the layout.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCNewMessageViewHolder extends SCBaseViewHolder implements
		INewMessageViewHolder {

	// PUBLIC ------------------------------------------------------------------
	
	public static final int VD_TEXT_NAME 			= nextVdIndex();
	/**
	 * Static initializers run in declaration order, so each VD_ constant takes its value from
	 * nextVdIndex() in the order listed; inserting or reordering constants changes the values of
	 * those that follow.
	 */
	public static final int VD_TEXT_NUMBER 			= nextVdIndex();
	public static final int VD_TEXT_TO 				= nextVdIndex();
	public static final int VD_CONTAINER_SHARE 		= nextVdIndex();
	public static final int VD_CONTAINER_SMS_HEADER = nextVdIndex();
	public static final int VD_TEXT_PRICE_INFO 		= nextVdIndex();
	public static final int VD_TEXT_CHAR_COUNT 		= nextVdIndex();
	public static final int VD_BUTTON_SHARE_FACEBOOK = nextVdIndex();
	public static final int VD_EDIT_MESSAGE 		= nextVdIndex();
	public static final int VD_BUTTON_SEND 			= nextVdIndex();
	public static final int VD_BUTTON_ATTACH 		= nextVdIndex();
	public static final int VD_IMAGE_PREVIEW		= nextVdIndex(); 
	public static final int VD_CONTAINER_TO			= nextVdIndex();
	public static final int VD_CHECKBOX_SECURE		= nextVdIndex();

	// PRIVATE -----------------------------------------------------------------
	
	private final TextView 						_textName;
	/**
	 * Final and assigned once in the constructor, so the holder always reflects the views found at
	 * construction and never looks them up in root again.
	 */
	private final TextView 						_textNumber;
	private final TextView						_textTo;
	private final View	 						_containerShare;
	private final View							_containerSmsHeader;
	private final TextView 						_textPriceInfo;
	private final TextView 						_textCharCount;
	/**
	 * CompoundButton gives callers checked-state handling; _cbSecure below uses the same type.
	 */
	private final CompoundButton 				_buttonShareFacebook;
	/**
	 * Declared as TextView, so any TextView subclass such as EditText passes the cast.
	 */
	private final TextView 						_editMessage;
	private final View							_buttonSend;
	private final View 							_buttonAttach;
	private final ImageView						_imagePreview;
	private final View							_containerTo;
	private final CompoundButton				_cbSecure;
	
	// PUBLIC ------------------------------------------------------------------

	public SCNewMessageViewHolder(View root, SCViewDescription vd) {
		// The base class receives only the description; root is used just for the lookups below.
		super(vd);
		
		// Each cast throws ClassCastException during construction if the description maps an index
		// to a view of another type, for example VD_TEXT_NAME to a plain View.
		_textName		= (TextView)vd.getView(root, VD_TEXT_NAME);
		_textNumber 	= (TextView)vd.getView(root, VD_TEXT_NUMBER);
		_textTo			= (TextView)vd.getView(root, VD_TEXT_TO);
		// Containers, the send and attach buttons, and the To container stay plain View and need
		// no cast.
		_containerShare = vd.getView(root, VD_CONTAINER_SHARE);
		_containerSmsHeader = vd.getView(root, VD_CONTAINER_SMS_HEADER);
		_textPriceInfo 	= (TextView)vd.getView(root, VD_TEXT_PRICE_INFO);
		_textCharCount	= (TextView)vd.getView(root, VD_TEXT_CHAR_COUNT);
		_buttonShareFacebook 
						= (CompoundButton)vd.getView(root, VD_BUTTON_SHARE_FACEBOOK);
		_editMessage 	= (TextView)vd.getView(root, VD_EDIT_MESSAGE);
		_buttonSend		= vd.getView(root, VD_BUTTON_SEND);
		_buttonAttach	= vd.getView(root, VD_BUTTON_ATTACH);
		_imagePreview 	= (ImageView)vd.getView(root, VD_IMAGE_PREVIEW);
		_containerTo	= vd.getView(root, VD_CONTAINER_TO);
		_cbSecure		= (CompoundButton)vd.getView(root, VD_CHECKBOX_SECURE);
	}

	// OVERRIDES ---------------------------------------------------------------
	

	@Override
	public ImageView getImagePreview() { return _imagePreview;}


	/**
	 * Like every getter here, this returns the cached field without another lookup.
	 */
	@Override
	public TextView getItemTextName() { return _textName;}

	@Override
	public TextView getItemTextNumber() { return _textNumber; }

	@Override
	public TextView getItemTextTo() {return _textTo;}

	@Override
	public View getItemContainerShare() { return _containerShare; }
	
	@Override
	public View getItemContainerSmsHeader() {return _containerSmsHeader;}

	@Override
	public TextView getItemTextPriceInfo() {return _textPriceInfo; }

	@Override
	public TextView getItemTextCharCount() {return _textCharCount; }

	@Override
	public CompoundButton getItemButtonShareFaacebook() {return _buttonShareFacebook; }

	@Override
	public TextView getItemEditMessage() {return _editMessage; }

	@Override
	public View getItemButtonSend() {return _buttonSend; }

	@Override
	public View getItemButtonAttach() {return _buttonAttach; }
	
	@Override
	public View getItemContainerTo() {
		return _containerTo;
	}
	
	@Override
	public CompoundButton getItemCheckboxSecure() {
		return _cbSecure;
	}
}
