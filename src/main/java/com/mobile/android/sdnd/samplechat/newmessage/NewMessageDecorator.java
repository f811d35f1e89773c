/*
 * New-message decorator that adds nothing to the SDK's SCNewMessageDecorator.
 */
package com.mobile.android.sdnd.samplechat.newmessage;

import com.belmevia.sdk.pub.gui.newmessage.decorator.SCNewMessageDecorator;

public class NewMessageDecorator extends SCNewMessageDecorator {
}
