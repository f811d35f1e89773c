/*
 * Extends the text row's views with an action button, preview and overlay images, two progress
 * bars and a multi-part text label.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public interface IBoardListItemRichViewHolder extends IBoardListItemTextViewHolder {
	View getButtonAction();
	ImageView getImagePreview();
	ImageView getImageOverlay();
	ProgressBar getProgressBar();
	ProgressBar getProgressBarIdle();
	TextView getMultiPartText();
}
