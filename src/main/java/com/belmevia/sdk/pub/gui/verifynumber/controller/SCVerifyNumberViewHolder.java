/*
 * Resolves every view of the number-verification screen once, at construction, and exposes them to
 * the controller through IVerifyNumberViewHolder getters. Each VD_ constant is an index taken from
 * nextVdIndex, and SCViewDescription.getView maps an index to a view under rootView. All fields
 * are final, so the views stay fixed for the holder's lifetime. The controller null-checks several
 * of these getters before use.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCVerifyNumberViewHolder extends SCBaseViewHolder
        implements IVerifyNumberViewHolder
{
	//-------------------------------------------------------------------------
    // region View Descriptions & VD Index
	//-------------------------------------------------------------------------
    public static final int VD_EDIT_NUMBER = nextVdIndex();
    public static final int VD_TEXT_NUMBER_INFO = nextVdIndex();
    public static final int VD_BUTTON_BROWSE_AREAS = nextVdIndex();
    public static final int VD_VIEW_PIN_CODE_INFO = nextVdIndex();
    public static final int VD_EDIT_PIN_CODE = nextVdIndex();
    public static final int VD_CONTAINER_PIN_CODE = nextVdIndex();
    public static final int VD_TEXT_ENTER_PIN_CODE = nextVdIndex();
    public static final int VD_BUTTON_SUBMIT = nextVdIndex();
    public static final int VD_BUTTON_PINCALL = nextVdIndex();
    public static final int VD_BUTTON_CANCEL = nextVdIndex();

	//-------------------------------------------------------------------------
    // endregion


    // region Members
	//-------------------------------------------------------------------------
    private final EditText _editNumber;
    private final TextView _textNumberInfo;
    private final View _buttonBrowseAreas;
    private final View _viewPinCodeInfo;
    private final EditText _editPinCode;
    private final TextView _textEnterPinCode;
    private final View _buttonSubmit;
    private final View _buttonPinCall;
    private final View _buttonCancel;
    private final View _containerPinCode;

	//-------------------------------------------------------------------------
    // endregion


    // region Constructors
	//-------------------------------------------------------------------------
    public SCVerifyNumberViewHolder(View rootView, int[]... declarations) {
        // Wraps the raw declarations in an SCViewDescription and delegates to the main
        // constructor.
        this(rootView, new SCViewDescription(declarations));
    }

    public SCVerifyNumberViewHolder(View rootView, SCViewDescription desc) {
        // The description is handed to the base class before the lookups that use it.
        super(desc);
        // A described view of the wrong type throws ClassCastException here; a null result casts
        // without error.
        _editNumber = (EditText) desc.getView(rootView, VD_EDIT_NUMBER);
        _textNumberInfo = (TextView) desc.getView(rootView, VD_TEXT_NUMBER_INFO);
        _buttonBrowseAreas = desc.getView(rootView, VD_BUTTON_BROWSE_AREAS);
        _viewPinCodeInfo = desc.getView(rootView, VD_VIEW_PIN_CODE_INFO);
        _editPinCode = (EditText) desc.getView(rootView, VD_EDIT_PIN_CODE);
        _textEnterPinCode = (TextView) desc.getView(rootView, VD_TEXT_ENTER_PIN_CODE);
        _buttonSubmit   = desc.getView(rootView, VD_BUTTON_SUBMIT);
        _buttonPinCall  = desc.getView(rootView, VD_BUTTON_PINCALL);
        _buttonCancel   = desc.getView(rootView, VD_BUTTON_CANCEL);
        _containerPinCode = desc.getView(rootView, VD_CONTAINER_PIN_CODE);
    }

	//-------------------------------------------------------------------------
    // endregion


    // region Interface Implementation
	//-------------------------------------------------------------------------

    //-- getItemButtonCancel
    //-------------------------------------------------------------------------
    @Override
    public View getItemButtonCancel() {
        // Like all getters below, returns the view found at construction, unchanged, with no
        // lookup on each call.
        return _buttonCancel;
    }

    //-- getItemButtonPinCall
    //-------------------------------------------------------------------------
    @Override
    public View getItemButtonPinCall() {
        return _buttonPinCall;
    }

    //-- getItemEditNumber
    //-------------------------------------------------------------------------
    @Override
    public EditText getItemEditNumber() {
        return _editNumber;
    }

    //-- getItemTextNumberInfo
    //-------------------------------------------------------------------------
    @Override
    public TextView getItemTextNumberInfo() {
        return _textNumberInfo;
    }

    //-- getItemButtonBrowseAreas
    //-------------------------------------------------------------------------
    @Override
    public View getItemButtonBrowseAreas() {
        return _buttonBrowseAreas;
    }

    //-- getItemViewPinCodeInfo
    //-------------------------------------------------------------------------
    @Override
    public View getItemViewPinCodeInfo() {
        return _viewPinCodeInfo;
    }

    //-- getItemEditPinCode
    //-------------------------------------------------------------------------
    @Override
    public EditText getItemEditPinCode() {
        return _editPinCode;
    }

    //-- getItemTextEnterPinCode
    //-------------------------------------------------------------------------
    @Override
    public TextView getItemTextEnterPinCode() {
        return _textEnterPinCode;
    }

    //-- getItemButtonSubmit
    //-------------------------------------------------------------------------
    @Override
    public View getItemButtonSubmit() {
        return _buttonSubmit;
    }

    //-- getItemContainerPinCode
    //-------------------------------------------------------------------------
    @Override
    public View getItemContainerPinCode() {
        return _containerPinCode;
    }

	//-------------------------------------------------------------------------
    // endregion


}
