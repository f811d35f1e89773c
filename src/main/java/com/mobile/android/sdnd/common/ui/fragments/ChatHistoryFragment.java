/*
 * Shows the SDK board of conversations with rows built by ChatHistoryListItemControllerFactory.
 * The create method stores the layout id in the fragment arguments under the SDK's layout key.
 */
package com.mobile.android.sdnd.common.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.SCBoardFragment;
import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.mobile.android.sdnd.samplechat.chathistory.ChatHistoryListItemControllerFactory;

/**
 * The board of all conversations, each row a chat history item.
 */
public class ChatHistoryFragment extends SCBoardFragment {

	public static Fragment create(int layout) {
		Bundle args = new Bundle();
		args.putInt("com.belmevia.sdk.layout", layout);
		ChatHistoryFragment f = new ChatHistoryFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected IBoardController onCreateController(View view, SCViewDescription vd) {
		// Row layouts come from the SDK's boardListItem description, and row controllers from
		// ChatHistoryListItemControllerFactory, built around this fragment's result dispatcher.
		return new SCBoardController(view, vd, C2CallSdk.instance().getVD().boardListItem(), new ChatHistoryListItemControllerFactory(onCreateResultDispactcher()), null);
	}
}
