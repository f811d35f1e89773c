/*
 * Board activity whose board fragment is a chat history list built with the app_chathistory
 * layout.
 */
package com.mobile.android.sdnd.samplechat.chathistory;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.SCBoardFragmentActivity;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.common.ui.fragments.ChatHistoryFragment;

public class ChatHistoryActivity extends SCBoardFragmentActivity 
{
	@Override
	protected Fragment onCreateBoardFragment(String userid) {
		return ChatHistoryFragment.create(R.layout.app_chathistory);
	}
}
