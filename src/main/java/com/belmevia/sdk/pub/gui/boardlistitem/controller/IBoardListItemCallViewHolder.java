/*
 * Call row view holder adding the call, video and message buttons.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

public interface IBoardListItemCallViewHolder extends IBoardListItemBaseViewHolder {
	View getButtonCall();
	View getButtonVideo();
	View getButtonMessage();
}
