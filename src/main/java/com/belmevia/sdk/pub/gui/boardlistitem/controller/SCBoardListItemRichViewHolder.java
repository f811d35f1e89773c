/*
 * Holds the extra views that a rich board item uses on top of the text view holder: an action
 * button, preview and overlay images, two progress bars and a multipart text view. Each view has a
 * static slot index taken from nextVdIndex when the class is initialised. The constructor resolves
 * every slot against the main view through the SCViewDescription and casts each result to the
 * expected widget type.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemRichViewHolder extends SCBoardListItemTextViewHolder implements IBoardListItemRichViewHolder {

	// -------------------------------------------------------------------------
	// Members
	// -------------------------------------------------------------------------
	private final View _buttonAction;
	/**
	 * The VD_ constants are set by nextVdIndex in the order declared, during class initialisation,
	 * which happens after the superclass is initialised. They are public and not final, so
	 * reassigning one changes which slot later holders look up.
	 */
	public static int VD_BUTTON_ACTION = nextVdIndex();
	
	private final ImageView _imagePreview;
	public static int VD_IMAGE_PREVIEW = nextVdIndex();
	
	private final ImageView _imageOverlay;
	public static int VD_IMAGE_OVERLAY = nextVdIndex();
	
	private final ProgressBar _progressBar;
	public static int VD_PROGRESSBAR = nextVdIndex();
	
	private final ProgressBar _progressBarIdle;
	public static int VD_PROGRESSBAR_IDLE = nextVdIndex();
	
	private final TextView _textMultiPart;
	public static int VD_MULTIPART_TEXT = nextVdIndex();
	
	// -------------------------------------------------------------------------
	// Ctor
	// -------------------------------------------------------------------------
	public SCBoardListItemRichViewHolder(View mainView, int[]...overrides) {
		// Wraps the varargs overrides in a new SCViewDescription and delegates to the other
		// constructor.
		this(mainView, new SCViewDescription(overrides));
	}
	
	public SCBoardListItemRichViewHolder(View mainView, SCViewDescription vd) {
		// The superclass resolves its text view slots first, then this constructor resolves the
		// rich slots.
		super(mainView, vd);
		
		_buttonAction = vd.getView(mainView, VD_BUTTON_ACTION);
		// If the description returns a view of a different class, this cast throws
		// ClassCastException. A null result is stored as null.
		_imagePreview = (ImageView)vd.getView(mainView, VD_IMAGE_PREVIEW); 
		_imageOverlay = (ImageView)vd.getView(mainView, VD_IMAGE_OVERLAY); 
		_progressBar = (ProgressBar)vd.getView(mainView, VD_PROGRESSBAR); 
		_progressBarIdle = (ProgressBar)vd.getView(mainView, VD_PROGRESSBAR_IDLE); 
		_textMultiPart = (TextView)vd.getView(mainView, VD_MULTIPART_TEXT); 
		
	}

	// -------------------------------------------------------------------------
	// Public
	// -------------------------------------------------------------------------
	@Override
	public View getButtonAction() {
		// Returns the view stored by the constructor, which is null if the description yielded
		// none.
		return _buttonAction;
	}
	
	@Override
	public ImageView getImagePreview() {
		return _imagePreview;
	}

	@Override
	public ImageView getImageOverlay() {
		return _imageOverlay;
	}
	
	@Override
	public ProgressBar getProgressBar() {
		return _progressBar;
	}

	@Override
	public ProgressBar getProgressBarIdle() {
		return _progressBarIdle;
	}

	@Override
	public TextView getMultiPartText() {
		return _textMultiPart;
	}
}
