/*
 * Hands out the ILoaderHandlerContext that supplies a loader manager and context.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

public interface ILoaderHandlerContextProvider {
	ILoaderHandlerContext getLoaderActivity();
}
