/*
 * Turns SDK event-bus events into log lines: each handler formats one event type with a string
 * resource and passes the text to logd from LogFragment. All handlers run on the main thread, so
 * getString and logd are called from there.
 */
package com.mobile.android.sdnd.samplelowlevel;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCBoardUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.common.ui.fragments.LogFragment;

public class LowLevelLogFragment extends LogFragment {

    /**
     * The only sticky subscription here, so the latest online status can still be logged if it was
     * posted before this fragment subscribed.
     */
    @SCEventCallback(isSticky=true, threadMode = SCThreadMode.MainThread)
    private void onEvent(SCStatusChangeEvent evt){
        String msg = getString(R.string.app_lowlevel_log_online_status, evt.getValue());
        logd(msg);
    }


    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCCallEvent evt){
        // Logs the contact's display name rather than the raw userid from the event.
        String friend = C2CallSdk.contactResolver().getDisplayNameByUserid(evt.getUserid(), true);
        String msg = getString(R.string.app_lowlevel_log_call_status, evt.getStatus(), friend);
        logd(msg);
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCFriendsUpdateEvent evt){
        // Only the number of entries in the event's value is logged, not the entries themselves.
        String msg = getString(R.string.app_lowlevel_log_friends_update, evt.getValue().size());
        logd(msg);
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCBoardUpdateEvent evt){
        String msg = getString(R.string.app_lowlevel_log_board_update, evt.getValue().size());
        logd(msg);
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCProfileUpdateEvent evt){
        String msg = getString(R.string.app_lowlevel_log_profile_update, evt.getValue());
        logd(msg);
    }
}
