/*
 * Lets the user type a phone number and returns it on the EventBus instead of through a callback.
 * The tag given to create identifies the request. It is set on the controller and sent with the
 * event, so a receiver can match the answer to its request. Pressing OK reads the search field,
 * converts the text to E.164 using the default country code, and posts an SCPickNumberEvent.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.picknumber.controller.IPickNumberController;
import com.belmevia.sdk.pub.gui.picknumber.controller.SCPickNumberController;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class SCPickNumberFragment extends SCBaseFragment<IPickNumberController, SCPickNumberFragment.Callbacks> {
    public interface Callbacks extends IFragmentCallbacks{

    }
    public static SCPickNumberFragment create(int layout, String tag) {
        Bundle args = new Bundle();
        args.putInt("com.belmevia.sdk.layout", layout);
        args.putString("com.belmevia.sdk.tag", tag);
        return create(args);
    }

    /**
     * Accepts a prepared bundle; callers should supply the same layout and tag keys that the other
     * overload writes.
     */
    public static SCPickNumberFragment create(Bundle args) {
        SCPickNumberFragment f = new SCPickNumberFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected IPickNumberController onCreateController(View root, SCViewDescription vd) {
        IPickNumberController controller = new SCPickNumberController(root, vd, this);
        // The controller gets the same tag that the OK handler later posts with.
        controller.setTag(getExtraTag());
        return controller;
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.vd().pickNumber();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_picknumber;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base menu is not called, so only the items from the OK menu resource appear.
        inflater.inflate(R.menu.sc_menu_ok, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The menu item is looked up by name. The raw search text is converted to E.164 with the
        // default country code and posted on the EventBus under the caller's argument tag.
        if(item.getItemId() == getId("menu_ok")){
            // Reads straight from the controller's view holder, so a controller must exist when OK
            // is pressed.
            String num = getController().getViewHolder().getItemEditSearch().getText().toString();
            final String e164Number = SCCoreFacade.instance().convertToE164(num, SCCoreFacade.instance().getDefaultCountryCode());
            EventBus.getDefault().post(new SCPickNumberEvent(getExtraTag(), e164Number, null));
        }
        else
           result = super.onOptionsItemSelected(item);
        return  result;
    }

}
