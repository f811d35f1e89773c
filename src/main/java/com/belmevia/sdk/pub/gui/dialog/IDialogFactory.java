/*
 * Lets callers get choice dialogs without knowing how they are built: each method takes the
 * controller the dialog acts for, plus any extra data that dialog needs, and SCDialogFactory is
 * the default implementation.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;

/**
 * Creates the SDK's choice dialogs. Each method may return null when the dialog can't be built.
 */
public interface IDialogFactory {
	SCChoiceDialog createInviteDialog(IController<?> controller);
	SCChoiceDialog createAddFriendDialog(IController<?> controller);
	SCChoiceDialog createFriendListItemDialog(IFriendListItemController controller);
	SCChoiceDialog createContactListItemDialog(IContactListItemController controller);
	SCChoiceDialog createBoardItemDialog(IBoardListItemBaseController<?> controller);
	/**
	 * The filter dialogs receive the list's controller so that their items can clear its filter or
	 * pass it a filter mask.
	 */
	SCChoiceDialog createFilterFriendsDialog(IFriendsController controller);
	SCChoiceDialog createFilterBoardDialog(IBoardController controller);
	/**
	 * tempFileName is a file name, not a path; the default factory resolves it under the image
	 * media folder before the camera writes to it.
	 */
	SCChoiceDialog createPhotoDialog(IController<?> controller, String tempFileName);
	SCChoiceDialog createRichMessageDialog(INewMessageController controller, boolean showShare);
	SCChoiceDialog createOfflineComunicationDialog(IUserController<?> controller);
	SCChoiceDialog createNumberChoiceDialog(IController<?> controller, SCCountry country);
}
