/*
 * Friend list fragment that, when a friend is tapped, clears that friend's unread messages, asks
 * the chat history to refresh and opens the chat board for that friend. Instances are built
 * through create, which stores the layout resource in the fragment arguments.
 */
package com.mobile.android.sdnd.samplechat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.pub.core.SCNewMessageCache;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.common.ui.fragments.FriendsFragment;
import com.mobile.android.sdnd.events.RequestChatHistoryUpdateEvent;
import com.mobile.android.sdnd.samplechat.board.BoardActivity;

public class SimpleChatFriendsFragment extends FriendsFragment {

	public static SimpleChatFriendsFragment create(int layout)
	{
		Bundle args = new Bundle();
		args.putInt("com.belmevia.sdk.layout", layout);
		SimpleChatFriendsFragment f = new SimpleChatFriendsFragment();
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	protected void onFriendClicked(IFriendListItemController controller, View v, SCFriendData data) {
		// Clearing comes before posting the update so the refreshed history no longer counts these
		// messages as new.
		SCNewMessageCache.instance().getNewMessages(data.getId()).clear();
		SCCoreFacade.instance().postEvent(new RequestChatHistoryUpdateEvent(), false);
		openChat(data);
	}

	
	private void openChat(SCFriendData data)
	{
		Intent intent = new Intent(getActivity(), BoardActivity.class);
		// The board opens with its layout and the friend's id passed as extras.
		intent.putExtra("com.belmevia.sdk.layout", R.layout.sc_board);
		intent.putExtra("com.belmevia.sdk.userid", data.getId());
		startActivity(intent);				
	}
	
	
}
