/*
 * Controller tied to one user, whose id getUserid returns.
 */
package com.belmevia.sdk.pub.gui.core.controller;

public interface IUserController<V extends IViewHolder> extends IController<V> {
	String getUserid();
}
