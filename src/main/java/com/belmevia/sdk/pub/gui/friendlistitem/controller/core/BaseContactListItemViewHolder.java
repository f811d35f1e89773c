/*
 * Holds a contact row's main view, online-status text and user-name text. It looks them up once
 * through an SCViewDescription by the slot indices declared here and hands them out through
 * IFriendListItemViewHolder.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller.core;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;

/**
 * Stores references to the subordinated views and the main view <br/>
 * Implements the {@link IFriendListItemViewHolder} 
 */
public abstract class BaseContactListItemViewHolder extends SCBasePictureViewHolder implements
        IFriendListItemViewHolder {


    /**
     * Each slot takes the next index from nextVdIndex when the class initialises, in this
     * declaration order.
     */
    public static final int VD_MAIN            = nextVdIndex();
    public static final int VD_ONLINE_STATUS   = nextVdIndex();
    public static final int VD_NAME            = nextVdIndex();
    
    
    private final View _mainView;
    
    
    private final TextView _textOnlineStatus;
    private final TextView _textUserName;
    
    
    
    public BaseContactListItemViewHolder(View view, int[]... resIndices){
        this(view, new SCViewDescription(resIndices));
    }
    
    public BaseContactListItemViewHolder(View view, SCViewDescription vd){
        super(view, vd);
        _mainView = vd.getView(view, VD_MAIN);
        // The views found in the online-status and name slots must be TextViews, or these casts
        // throw ClassCastException.
        _textOnlineStatus = (TextView) vd.getView(view, VD_ONLINE_STATUS);
        _textUserName = (TextView) vd.getView(view, VD_NAME);
        
    }

    @Override
    public View getMainView() {
        return _mainView;
    }

    
    @Override
    public TextView getItemOnlineStatus() {
        return _textOnlineStatus;
    }

    
    /**
     * This holder keeps no secure icon, so callers get null here and must handle it.
     */
    @Override
    public View getItemSecureIcon() {
        return null;
    }
    
    @Override
    public TextView getItemUserNameView() {
        return _textUserName;
    }

}
