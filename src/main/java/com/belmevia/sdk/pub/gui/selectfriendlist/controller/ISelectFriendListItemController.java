package com.belmevia.sdk.pub.gui.selectfriendlist.controller;

import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemController;

/**
 * Selectable friend row; selected by friend id rather than by e-mail address.
 */
public interface ISelectFriendListItemController extends ISelectContactItemController {
}
