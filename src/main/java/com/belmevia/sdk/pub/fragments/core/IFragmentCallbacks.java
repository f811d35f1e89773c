package com.belmevia.sdk.pub.fragments.core;

import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;

/**
 * Base of every fragment's Callbacks interface, implemented by the host activity. The host also
 * receives the controller events the fragment does not handle itself.
 */
public interface IFragmentCallbacks extends IControllerRequestListener {
}
