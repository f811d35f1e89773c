/*
 * Looks up every video call view once, at construction, through the view description and keeps
 * each one in a final field that its getter returns. Each VD_ constant is the index the
 * description uses for one view. The root view is used only for these lookups and is kept neither
 * here nor in the base class.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.GlSurface;

/**
 * Video call views; the float window description adds the frame layout and the hide button.
 */
public class SCVideoCallViewHolder extends SCBaseViewHolder implements IVideoCallViewHolder {
	/**
	 * Each constant is set once, in declaration order, from nextVdIndex() when the class loads.
	 * The view description must map the same index for its view to be found.
	 */
	public static final int VD_SURFACE_PREVIEW = nextVdIndex();
	public static final int VD_FRAMELAYOUT = nextVdIndex();
	public static final int VD_SURFAcE_VIDEO = nextVdIndex();
	public static final int VD_CONTAINER_INFO = nextVdIndex();
	public static final int VD_CONTAINER_CONTROLS = nextVdIndex();
	public static final int VD_CONTAINER_SLOTS = nextVdIndex();
	public static final int VD_TEXT_CONNECTION = nextVdIndex();
	public static final int VD_TEXT_FPS = nextVdIndex();
	public static final int VD_TEXT_LOST_PACKETS = nextVdIndex();
	public static final int VD_TEXT_DATA_RATE = nextVdIndex();
	public static final int VD_TEXT_RESOLUTION = nextVdIndex();
	public static final int VD_TEXT_ENCODING_TIME = nextVdIndex();
	public static final int VD_BUTTON_FILL_SCREEN = nextVdIndex();
	public static final int VD_BUTTON_ROTATE_PREVIEW = nextVdIndex();
	public static final int VD_BUTTON_SPEAKER = nextVdIndex();
	public static final int VD_BUTTON_MIC = nextVdIndex();
	public static final int VD_BUTTON_TOGGLE_CAM = nextVdIndex();
	public static final int VD_BUTTON_HIDE = nextVdIndex();
	public static final int VD_IMAGE_QUALITY = nextVdIndex();
	public static final int VD_BUTTON_HANGUP = nextVdIndex();
	public static final int VD_PREVIEW_OVERLAY = nextVdIndex();

	/**
	 * All view fields are final and set only in the constructor, so a holder keeps the views found
	 * when it was built.
	 */
	private final View _frameLayout;
	private final GlSurface _surfaceVideo;
	private final View _containerInfo;
	private final View _containerControls;
	private final RelativeLayout _containerSlots;
	private final TextView _textConnection;
	private final TextView _textFps;
	private final TextView _textLostPackets;
	private final TextView _textDataRate;
	private final TextView _textResolution;
	private final TextView _textEncodingTime;
	private final View _btnFillScreen;
	private final View _btnRotatePreview;
	private final ImageView _btnSpeaker;
	private final ImageView _btnMic;
	private final View _btnToggleCam;
	private final View _btnHide;
	private final ImageView _imageQuality;
	private final View _btnHangup;
	private final View _previewOverlay;

	public SCVideoCallViewHolder(View root, SCViewDescription vd) {
		// Only the description goes to the base class; root serves just the lookups below.
		super(vd);
		_frameLayout = vd.getView(root, VD_FRAMELAYOUT);
		// The GlSurface, RelativeLayout, TextView and ImageView casts throw ClassCastException
		// during construction if the view found at that index is of another type. A null result
		// passes the cast.
		_surfaceVideo = (GlSurface)vd.getView(root, VD_SURFAcE_VIDEO);
		_containerInfo = vd.getView(root, VD_CONTAINER_INFO);
		_containerControls = vd.getView(root, VD_CONTAINER_CONTROLS);
		// The slots container has to be a RelativeLayout, since the getter hands it out with that
		// type.
		_containerSlots = (RelativeLayout)vd.getView(root, VD_CONTAINER_SLOTS);
		// The six text views for connection, frame rate, lost packets, data rate, resolution and
		// encoding time are all cast to TextView so callers can set their text directly.
		_textConnection = (TextView)vd.getView(root, VD_TEXT_CONNECTION);
		_textFps = (TextView)vd.getView(root, VD_TEXT_FPS);
		_textLostPackets = (TextView)vd.getView(root, VD_TEXT_LOST_PACKETS);
		_textDataRate = (TextView)vd.getView(root, VD_TEXT_DATA_RATE);
		_textResolution = (TextView)vd.getView(root, VD_TEXT_RESOLUTION);
		_textEncodingTime = (TextView)vd.getView(root, VD_TEXT_ENCODING_TIME);
		_btnFillScreen = vd.getView(root, VD_BUTTON_FILL_SCREEN);
		_btnRotatePreview = vd.getView(root, VD_BUTTON_ROTATE_PREVIEW);
		// Speaker, mic and quality views are cast to ImageView so their getters can return that
		// type.
		_btnSpeaker = (ImageView)vd.getView(root, VD_BUTTON_SPEAKER);
		_btnMic = (ImageView)vd.getView(root, VD_BUTTON_MIC);
		_btnToggleCam = vd.getView(root, VD_BUTTON_TOGGLE_CAM);
		// The hide button is looked up like every other view; nothing here depends on which
		// description was used.
		_btnHide = vd.getView(root, VD_BUTTON_HIDE);
		_imageQuality = (ImageView)vd.getView(root, VD_IMAGE_QUALITY);
		_btnHangup = vd.getView(root, VD_BUTTON_HANGUP);
		_previewOverlay = vd.getView(root, VD_PREVIEW_OVERLAY);
	}

	@Override
	public GlSurface getItemSurfaceVideo() {
		// Returns the view found at construction; the getters never repeat a lookup.
		return _surfaceVideo;
	}

	@Override
	public View getItemPreviewOverlay() {
		return _previewOverlay;
	}

	@Override
	public View getItemFrameLayout() {
		return _frameLayout;
	}

	@Override
	public View getItemContainerInfo() {
		return _containerInfo;
	}

	@Override
	public View getItemContainerControls() {
		return _containerControls;
	}

	@Override
	public RelativeLayout getItemContainerSlots() {
		return _containerSlots;
	}

	@Override
	public TextView getItemTextConnection() {
		return _textConnection;
	}

	@Override
	public TextView getItemTextFPS() {
		return _textFps;
	}

	@Override
	public TextView getItemTextLostPackets() {
		return _textLostPackets;
	}

	@Override
	public TextView getItemTextDataRate() {
		return _textDataRate;
	}

	@Override
	public TextView getItemTextResolution() {
		return _textResolution;
	}

	@Override
	public TextView getItemTextEncodingTime() {
		return _textEncodingTime;
	}

	@Override
	public View getItemButtonFillScreen() {
		return _btnFillScreen;
	}

	@Override
	public View getItemButtonRotatePreview() {
		return _btnRotatePreview;
	}

	@Override
	public ImageView getItemButtonSpeaker() {
		return _btnSpeaker;
	}

	@Override
	public ImageView getItemButtonMic() {
		return _btnMic;
	}

	@Override
	public View getItemButtonToggleCam() {
		return _btnToggleCam;
	}

	@Override
	public View getItemButtonHide() {
		return _btnHide;
	}

	@Override
	public View getItemButtonHangup() {
		return _btnHangup;
	}

	@Override
	public ImageView getItemImageQuality() {
		return _imageQuality;
	}
}
