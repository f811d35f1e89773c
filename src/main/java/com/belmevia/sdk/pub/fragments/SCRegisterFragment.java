/*
 * Builds the registration screen's fragment. create stores the registration data and a layout id
 * in the argument bundle. onCreateController later reads that data back and builds the
 * SCRegisterController, which drives the view. The view description comes from the register entry
 * of the SDK singleton's view descriptions, and the base class's generic parameters fix the
 * controller and callbacks types.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.register.controller.IRegisterController;
import com.belmevia.sdk.pub.gui.register.controller.SCRegisterController;

/**
 * SCRegisterFragment is used to display SC's default user interface for registering into the service.
 * It requires to pass an instance of {@link com.belmevia.sdk.pub.common.SCRegistrationData} as a parameter to the factory method.
 */

public class SCRegisterFragment extends SCBaseFragment<IRegisterController, SCRegisterFragment.Callbacks> {
    /**
     * Adds no methods; it gives the base class a distinct callbacks type, which the constructor
     * passes in as a class object.
     */
    public static interface Callbacks extends IFragmentCallbacks{
    }

    /**
     * The parcelable key here must match the one read in onCreateController, since getParcelable
     * returns null for a key it does not find. The layout id is stored even when it is 0.
     */
    public static SCRegisterFragment create(SCRegistrationData data, int layout) {
        Bundle args = new Bundle();
        args.putParcelable("com.belmevia.sdk.data_registration", data);
        args.putInt("com.belmevia.sdk.layout", layout);
        SCRegisterFragment f = new SCRegisterFragment();
        f.setArguments(args);
        return f;
    }

    public SCRegisterFragment() {
        // The base class receives the callbacks interface as a Class object, so each screen can be
        // told apart by its own Callbacks type.
        super(Callbacks.class);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_register;
    }

    @Override
    protected IRegisterController onCreateController(View v, SCViewDescription viewDesc) {
        // Needs the arguments set by create. A fragment built with only the no-argument
        // constructor has no bundle, so getArguments() returns null and this call throws.
        SCRegistrationData data = getArguments().getParcelable("com.belmevia.sdk.data_registration");
        return new SCRegisterController(v, viewDesc, data);
    }


    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().register();
    }
}
