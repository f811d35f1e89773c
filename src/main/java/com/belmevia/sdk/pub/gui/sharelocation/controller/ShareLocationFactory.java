/*
 * Supplies share-location controllers by wrapping a controller factory in SCBaseFactory. It adds
 * no setup of its own: it does nothing after creating a controller and has no view description.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class ShareLocationFactory extends SCBaseFactory<IShareLocationController> {
    /**
     * This convenience constructor builds the factory as an SCShareLocationControllerFactory,
     * using the given result dispatcher and listener.
     */
    public ShareLocationFactory(SCActivityResultDispatcher resultDispatcher,
                                IControllerRequestListener listener) {
        this(new SCShareLocationControllerFactory(resultDispatcher, listener));
    }


    public ShareLocationFactory(IControllerFactory<IShareLocationController> factory) {
        super(factory);
    }

    @Override
    protected void onInitController(IShareLocationController controller) {

    }

    /**
     * Returns null, so this factory provides no view description of its own.
     */
    @Override
    protected SCViewDescription onCreateViewDescription() {
        return null;
    }

}
