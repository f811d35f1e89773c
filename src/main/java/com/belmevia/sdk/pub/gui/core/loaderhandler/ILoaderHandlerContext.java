package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.app.LoaderManager;
import android.content.Context;

/**
 * Implemented by the host activity of a list screen: gives the loader manager and context.
 */
public interface ILoaderHandlerContext {
	LoaderManager getLoaderManager();
	Context getLoaderContext();
}
