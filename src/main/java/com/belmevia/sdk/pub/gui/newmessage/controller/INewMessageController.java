/*
 * Contract for the new message screen: a recipient SCFriendData, an optional rich message send
 * object as attachment, secure and SMS state, and a price info amount. It also has handlers for
 * text changes, touches on the message field, and the send, attach, secure toggle and
 * change-contact controls.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;

public interface INewMessageController extends IController<INewMessageViewHolder> {
	void setAllowTextForMediaMessages(boolean allow);
	boolean isAllowTextForMediaMessages();
	boolean isSecureMessage();
	void enableSecureMessage(boolean enable);
	SCMoneyAmount getPriceInfo();
	void setSendObject(SCBaseRichMessageSendObject object);
	SCBaseRichMessageSendObject getSendObject();
	void setData(SCFriendData contact);
	SCFriendData getData();
	void onEmptyDataSet();
	void onTextMessageChanged(Editable s);
	/**
	 * The signature matches View.OnTouchListener.onTouch, where returning true means the event was
	 * consumed.
	 */
	boolean onEditMessageTouch(View v, MotionEvent event);
	void onButtonSendClicked(View v);
	void clearAttachment();
	void onButtonAttachClicked(View v);
	boolean isSms();
	void onCheckedChangedSecure(CompoundButton buttonView);
	void onButtonChangeContactClicked(View v);
}
