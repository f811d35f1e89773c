/*
 * Declares what a call bar view needs from its controller: handlers for the hangup, group info and
 * DTMF buttons and for the speaker and mic switches, a hook for group call updates, and access to
 * the remote user id, that user's friend record, the current call pane data and the caller's
 * display name. Extending IPictureController ties it to ICallbarViewHolder.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.lib.callpane.CallpaneData;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureController;

public interface ICallbarController extends IPictureController<ICallbarViewHolder> {



    void                    onButtonHangupClick(View view);
    void                    onButtonGroupInfoClick(View view);
    void                    onButtonDtmfClick(View view);
    void                    onSwitchSpeakerChanged(CompoundButton button, boolean checked);
    void                    onSwitchMicChanged(CompoundButton button, boolean checked);
    void                    onGroupCallChanged(SCGroupCall groupCall);
    SCFriendData            getFriend();
    String                  getUserId();
    void                    setUserId(String userId);
    CallpaneData            getData();
    void                    setData(CallpaneData data);
    String                  getCallerName();
}
