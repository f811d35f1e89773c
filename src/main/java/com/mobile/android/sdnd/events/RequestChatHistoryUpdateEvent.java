package com.mobile.android.sdnd.events;

/**
 * This event is being used to request an update upon the chat history list view. Such update
 * should be send when a message has been cleared.
 */
public class RequestChatHistoryUpdateEvent {

}
