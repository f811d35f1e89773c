/*
 * Handles taps on a contact list row built from SCFriendData. The main view and the picture each
 * open SCContactDetailFragmentActivity for the row's entry, and the details button opens a group
 * or contact detail screen. onBindViewHolder runs the base binding and then wires the details
 * button to onButtonDetailsClick. When the row's view is detached from its window, the controller
 * stops listening to it and runs onDestroy.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.pub.activities.SCContactDetailFragmentActivity;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;

/**
 * Base controller for displaying contacts list item
 *
 * @param <V>   Type of the view holder of the list item
 */
public abstract class BaseContactListItemController<V extends IFriendListItemViewHolder> 
    extends SCBasePictureListItemController<SCFriendData, V>
    implements IBaseContactListItemController<V>
{

    private SCListModus	_modus;
    
    
    public BaseContactListItemController(View root, SCViewDescription vd, SCFriendData data){
        super(root, vd, data);
        
    }
    
    
    @Override
    public void onCreate(Activity context, SCActivityResultDispatcher resultDispatcher) {
        super.onCreate(context, resultDispatcher);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onViewAttachedToWindow(View view) {

    }
    
    @Override
    public void onViewDetachedFromWindow(View view) {
        // The controller is unregistered before teardown, so no further attach or detach callbacks
        // from this view reach it after onDestroy.
        view.removeOnAttachStateChangeListener(this);
        onDestroy();
    }
    
    /**
     * Clicking on the main view
     */
    @Override
    public void onMainViewClick(View view) {
        Ln.d("fc_tmp","DefaultContactListItemMediator.onMainViewClick()");
        showBoard(getData().getId());
    }
    
    
    /**
     * Builds an explicit intent to the detail activity that carries the current entry's id and
     * user type, then starts it from the controller's context.
     */
    public void showBoard(String userId) {
        Intent intent = new Intent(getContext(), SCContactDetailFragmentActivity.class);
        intent.putExtra("com.belmevia.sdk.userids", getData().getId());
        intent.putExtra("com.belmevia.sdk.user_type", getData().getUserType());
        getContext().startActivity(intent);
    }
    /**
     * Clicking on picture view
     */
    @Override
    public void onPictureViewClick(View view) {
        Ln.d("fc_tmp","DefaultContactListItemMediator.onPictureviewClick()");
        // Both click paths pass the entry id under "com.belmevia.sdk.userids" and its user type
        // under "com.belmevia.sdk.user_type". A receiver reading one key must find the same keys on
        // either path.
        Intent intent = new Intent(getContext(), SCContactDetailFragmentActivity.class);
        intent.putExtra("com.belmevia.sdk.userids", getData().getId());
        intent.putExtra("com.belmevia.sdk.user_type", getData().getUserType());
        getContext().startActivity(intent);
    }
    
    /**
     * Clicked on 'details' I icon
     */
    @Override
    public void onButtonDetailsClick(View view){
        // An entry whose manager reports a group opens the group detail layout through the SDK
        // start control with StartType.Auto. Every other entry opens the contact detail layout and
        // gets the full SCFriendData.
        if(getData().getManager().isGroup())
            onShowGroupDetailDetail(view);
        else 
            onShowContactDetail(view);
    }

    private void onShowGroupDetailDetail(View view){
        C2CallSdk.startControl()
            .openGroupDetail(getContext(), getView(), R.layout.sc_group_detail, getData().getId(), StartType.Auto);
 }
    
    private void onShowContactDetail(View view){
        ContactExtra.openContactDetail(getContext(), R.layout.sc_contact_detail, getData(), getView());

    }

    /**
     * Callback when current object is bound to a view holder
     */
    @Override
    protected void onBindViewHolder(V viewHolder) {
        Ln.d("fc_tmp","DefaultContactListItemMediator.onBindViewHolder()");
        super.onBindViewHolder(viewHolder);
        // The details button is wired on each bind, after the base binding. Its clicks go through
        // onButtonDetailsClick, so a subclass override of that method also applies to the button.
        onBindButtonDetails(viewHolder);
    }

    private void onBindButtonDetails(IFriendListItemViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonDetails(), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onButtonDetailsClick(v);
            }
        });
    }


    
}
