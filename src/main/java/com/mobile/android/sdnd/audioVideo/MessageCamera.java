package com.mobile.android.sdnd.audioVideo;

import com.mobile.android.sdnd.error.MessageSuccess;

/**
 * Sends a message of the message board: the same as MessageSuccess, with the same extras.
 */
public class MessageCamera extends MessageSuccess {
}
