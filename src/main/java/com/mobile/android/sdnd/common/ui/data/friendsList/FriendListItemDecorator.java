package com.mobile.android.sdnd.common.ui.data.friendsList;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.decorator.SCFriendListItemDecorator;

/**
 * Decorates the rows of FriendsAdapter the SDK's way.
 */
public class FriendListItemDecorator extends SCFriendListItemDecorator<IFriendListItemController> {
}
