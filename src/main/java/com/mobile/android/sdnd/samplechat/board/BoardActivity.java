package com.mobile.android.sdnd.samplechat.board;

import com.belmevia.sdk.pub.activities.SCBoardFragmentActivity;

/**
 * Chat board with one friend (extras com.belmevia.sdk.layout and com.belmevia.sdk.userid).
 */
public class BoardActivity extends SCBoardFragmentActivity {
}
