package com.belmevia.sdk.pub.gui.dialog;

import android.graphics.drawable.Drawable;

/**
 * One row of a choice dialog: title, summary, image and the runnable started on click.
 */
public class SCDialogItem {
	public String title;
	public String summary;
	public Drawable image;
	public Runnable runnable;

	public SCDialogItem(String title, String summary, Drawable image, Runnable runnable) {
		this.title = title;
		this.summary = summary;
		this.image = image;
		this.runnable = runnable;
	}
}
