/*
 * Decorator for the recorder controller, with an extra hook for decorating its buttons.
 */
package com.belmevia.sdk.pub.gui.audiorecord.decorator;

import com.belmevia.sdk.pub.gui.audiorecord.controller.IAudioRecordController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface IAudioRecordDecorator extends IDecorator<IAudioRecordController> {
	void onDecorateButtons(IAudioRecordController controller);
}
