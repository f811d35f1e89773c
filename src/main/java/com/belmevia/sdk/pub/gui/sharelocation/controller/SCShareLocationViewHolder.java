/*
 * Looks up the address text, the places list and the send button from a view description. It
 * exposes them to the share-location controller through IShareLocationViewHolder.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCShareLocationViewHolder extends SCBaseViewHolder implements IShareLocationViewHolder {

    /**
     * The indices are handed out in declaration order through nextVdIndex. VD_MAP gets an index
     * too, but no view field is looked up for it here.
     */
    public static final int VD_TEXT_ADDRESS = nextVdIndex();
    public static final int VD_LIST_PLACES = nextVdIndex();
    public static final int VD_BUTTON_SEND = nextVdIndex();
    public static final int VD_MAP = nextVdIndex();

    private final TextView _textAddress;
    private final ListView _listPlaces;
    private final Button _buttonSend;


    /**
     * Each view is found through the view description at its VD index and cast to the type that
     * the getters return.
     */
    public SCShareLocationViewHolder(View view, SCViewDescription viewDesc) {
        super(viewDesc);

        _textAddress = (TextView) viewDesc.getView(view, VD_TEXT_ADDRESS);
        _listPlaces = (ListView) viewDesc.getView(view, VD_LIST_PLACES);
        _buttonSend = (Button) viewDesc.getView(view, VD_BUTTON_SEND);

    }

    @Override
    public TextView getItemTextAddress() {

        return _textAddress;
    }

    @Override
    public ListView getItemListPlaces() {
        return _listPlaces;
    }

    @Override
    public View getItemButtonSend() {
        return _buttonSend;
    }


}
