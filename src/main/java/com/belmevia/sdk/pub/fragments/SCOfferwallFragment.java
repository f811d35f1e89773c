/*
 * Hosts an offerwall list. In the pre-create hook the controller's item setup is wired: the list
 * item layout, the item view description and the item controller factory. These three item hooks
 * are protected, so a subclass can change how list rows are built without replacing the
 * controller.
 */
package com.belmevia.sdk.pub.fragments;

import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwall.controller.IOfferwallController;
import com.belmevia.sdk.pub.gui.offerwall.controller.SCOfferwallController;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.SCOfferwallItemControllerFactory;

public class SCOfferwallFragment extends SCBaseFragment<IOfferwallController, SCOfferwallFragment.Callbacks> {
    public interface Callbacks extends IFragmentCallbacks{

    }
	/**
	 * No argument bundle is set here; the host activity sets its intent extras, with the layout, as
	 * arguments.
	 */
	public static SCOfferwallFragment create() {
		return new SCOfferwallFragment();
	}

    public SCOfferwallFragment() {
        super(Callbacks.class);
    }

    protected int getItemLayout() {
		return R.layout.sc_offerwall_listitem;
	}
	
	protected SCViewDescription onCreateItemViewDescription() {
	    return C2CallSdk.instance().getVD().offerwallListItem();
	}

	/**
	 * The factory receives this fragment as its second argument.
	 */
	protected IOfferwallItemControllerFactory onCreateItemControllerFactory() {
		return new SCOfferwallItemControllerFactory(null, this);
	}

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_offerwall;
    }

    @Override
	protected IOfferwallController onCreateController(View root,
			SCViewDescription vd) {
		return new SCOfferwallController(root, vd);
	}
	
	@Override
	protected void onControllerPreCreate(IOfferwallController controller) {
		// Item setup happens in the pre-create hook, so the controller has its item layout, view
		// description and factory before the post-create steps run.
		controller.initItemController(getItemLayout(), onCreateItemViewDescription(), onCreateItemControllerFactory());
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().offerwall();	
	}
	
}
