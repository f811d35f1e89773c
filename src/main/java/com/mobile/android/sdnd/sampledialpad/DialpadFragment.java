/*
 * Dialpad screen fragment that plugs in DialpadController, turns on the number input's browse
 * button and logs credit update events. It subscribes to the core event bus in onCreate and
 * unsubscribes in onDestroy, so its event callback is registered only between those two calls. The
 * action bar title is set to the contacts title at creation and replaced by the dialpad title on
 * each resume.
 */
package com.mobile.android.sdnd.sampledialpad;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.SCDialpadFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialpad.controller.IDialpadController;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadController;
import com.mobile.android.sdnd.R;

public class DialpadFragment extends SCDialpadFragment {

    public static DialpadFragment create(int layout)
    {
        Bundle args = new Bundle();
        args.putInt("com.belmevia.sdk.layout", layout);
        DialpadFragment f = new DialpadFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        initActionBar();
        setHasOptionsMenu(true);
        SCCoreFacade.instance().subscribe(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Skips the title when the activity has no action bar.
        if(getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle(R.string.app_title_dialpad);
    }

    @Override
    public void onDestroy()
    {
        Ln.d("c2app", "DialpadFragment.onDestroy()");
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    private void initActionBar()
    {
        if(getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle(R.string.app_title_contacts);
    }

    /**
     * Marked sticky and delivered on the main thread; the event is only logged.
     */
    @SCEventCallback(isSticky=true, threadMode = SCThreadMode.MainThread)
    private void onEvent(SCCreditUpdateEvent evt)
    {
        Ln.d("c2app", "DialpadFragment.onEvent() - evt: %s", evt);
    }
    @Override
    protected IDialpadController onCreateController(View v, SCViewDescription vd)
    {    		
        return new  DialpadController(v, vd);
    }

    /**
     * The cast holds because onCreateController always returns a DialpadController, which extends
     * SCDialpadController.
     */
    @Override
    protected void onControllerPostCreate(IDialpadController controller)
    {
        // Show the browse button of the number input
        ((SCDialpadController)controller).getPhoneNumberInputHandler().setShowBrowseButton(true);
    }	  
	
}
