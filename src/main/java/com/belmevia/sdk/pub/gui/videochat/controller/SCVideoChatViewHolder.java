/*
 * Finds and holds the views of a video chat screen, looked up through an SCViewDescription by the
 * index constants declared here. The constructor resolves each view once and keeps it in a final
 * field, which the matching getItem method returns. Video slots are found differently:
 * onInitVideoSurfaces walks the inflated tree and collects every ViewGroup whose resource entry
 * name begins with the name of the view registered for VD_SLOT_VIDEO. Callers read the views only
 * through the getters; nothing is looked up again after construction.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.ViewExtra;
import com.belmevia.sdk.lib.events2.ViewTreeWalker;
import com.belmevia.sdk.lib.events2.ViewTreeWalker.ViewTreeCallback;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SCVideoChatViewHolder 
		extends SCBaseViewHolder
		implements IVideoChatViewHolder
{
	/**
	 * Each index comes from nextVdIndex as the static fields initialise in declaration order.
	 * Moving or inserting a line here changes which index the later constants receive, and so how
	 * the view description must map them.
	 */
	public static final int VD_SLOT_PREVIEW 		= nextVdIndex();
	public static final int VD_SLOT_VIDEO 			= nextVdIndex();
	public static final int VD_CONTAINER_INFO 		= nextVdIndex();
	public static final int VD_CONTAINER_CONTROLS 	= nextVdIndex();
	public static final int VD_CONTAINER_SLOT_LAYOUT	= nextVdIndex();
	public static final int VD_TEXT_CONNECTION 		= nextVdIndex();
	public static final int VD_TEXT_FPS 			= nextVdIndex();			// frames per second
	public static final int VD_TEXT_LOST_PACKETS 	= nextVdIndex();			// amount of lost packets
	public static final int VD_TEXT_DATA_RATE 		= nextVdIndex();			// transfer rate
	public static final int VD_TEXT_RESOLUTION 		= nextVdIndex();			// resolution
	public static final int VD_TEXT_ENCODING_TIME 	= nextVdIndex();			// time taken for encoding the frames
	public static final int VD_BUTTON_FILL_SCREEN 	= nextVdIndex();			// button - fill screen
	public static final int VD_BUTTON_ROTATE_PREVIEW= nextVdIndex();			// button - rotate preview
	public static final int VD_BUTTON_SPEAKER 		= nextVdIndex();
	public static final int VD_BUTTON_MIC 			= nextVdIndex();
	public static final int VD_BUTTON_TOGGLE_CAM 	= nextVdIndex();
	public static final int VD_BUTTON_HIDE 			= nextVdIndex();
	public static final int VD_IMAGE_QUALITY 		= nextVdIndex();
	public static final int VD_BUTTON_HANGUP 		= nextVdIndex();
	public static final int VD_PREVIEW_OVERLAY 		= nextVdIndex();

	/**
	 * Not final because onInitVideoSurfaces fills it. It is an empty list rather than null when no
	 * usable slot id is registered.
	 */
	private List<ViewGroup>	_videoSlots;

	private final ViewGroup _previewSlot;

	private final ViewGroup _containerSlotLayout;

	private final View _containerInfo;

	private final View _containerControls;

	private final TextView _textConnection;

	private final TextView _textFPS;

	private final TextView _textLostPackets;

	private final TextView _textDataRate;

	private final TextView _textResolution;

	private final TextView _textEncodingTime;

	private final View _buttonFillScreen;
	private final View _buttonRotatePreview;
	private final View _buttonSpeaker;

	private final View _buttonMic;

	private final View _buttonToggleCam;

	private final View _buttonHide;

	private final ImageView _imageQuality;

	private final View _buttonHangup;

	private final View _previewOverlay;



	public SCVideoChatViewHolder(View v, SCViewDescription vd)
	{
		super(vd);
		// Runs before any of the final view fields below are assigned, so an override of
		// onInitVideoSurfaces sees them all as null.
		onInitVideoSurfaces(v, vd);
		// Each lookup casts the result of vd.getView to the type its field needs. A non-null view
		// of another type in the layout throws a ClassCastException here.
		_previewSlot = (ViewGroup)vd.getView(v, VD_SLOT_PREVIEW);
		_containerSlotLayout = (ViewGroup)vd.getView(v, VD_CONTAINER_SLOT_LAYOUT);
		_containerInfo = vd.getView(v, VD_CONTAINER_INFO);
		_containerControls = vd.getView(v, VD_CONTAINER_CONTROLS);
		_textConnection = (TextView)vd.getView(v, VD_TEXT_CONNECTION);
		_textFPS = (TextView)vd.getView(v, VD_TEXT_FPS);
		_textLostPackets = (TextView)vd.getView(v, VD_TEXT_LOST_PACKETS);
		_textDataRate = (TextView)vd.getView(v, VD_TEXT_DATA_RATE);
		_textResolution = (TextView)vd.getView(v, VD_TEXT_RESOLUTION);
		_textEncodingTime = (TextView)vd.getView(v, VD_TEXT_ENCODING_TIME);
		_buttonFillScreen = vd.getView(v, VD_BUTTON_FILL_SCREEN);
		_buttonRotatePreview = vd.getView(v, VD_BUTTON_ROTATE_PREVIEW);
		_buttonSpeaker = vd.getView(v, VD_BUTTON_SPEAKER);
		_buttonMic = vd.getView(v, VD_BUTTON_MIC);
		_buttonToggleCam = vd.getView(v, VD_BUTTON_TOGGLE_CAM);
		_buttonHide = vd.getView(v, VD_BUTTON_HIDE);
		_imageQuality = (ImageView)vd.getView(v, VD_IMAGE_QUALITY);
		_buttonHangup = vd.getView(v, VD_BUTTON_HANGUP);
		_previewOverlay = vd.getView(v, VD_PREVIEW_OVERLAY);
		
	    Ln.d("fc_video", "SCVideoChatViewHolder.SCVideoChatViewHolder() - hierarchy: \n%s", ViewExtra.describeViewTree(v));
	}
	
	
	protected void onInitVideoSurfaces(View view, final SCViewDescription vd) {
	    _videoSlots = new ArrayList<ViewGroup>();
	    
	    // The registered slot view's own id supplies the name prefix. Ids of 0 and -1 give no
	    // usable name and leave the slot list empty.
	    int viewId = vd.getViewId(VD_SLOT_VIDEO);
	    if(viewId != 0 && viewId != -1) {
	        final String viewName = view.getContext().getResources().getResourceEntryName(viewId);
	        Ln.d("fc_tmp", "SCVideoChatViewHolder.onInitVideoSurfaces() - view id: %d (%s)", viewId, viewName);
	        
	        // collect all view groups whose resource name starts with the slot's name, sorted by name
	        // Matching is by name prefix: a slot named "slot" also picks up "slot1" and
	        // "slot_big". The TreeMap orders by string, so "slot10" comes before "slot2".
	        ViewTreeWalker.create(new ViewTreeCallback() {
                // Collects matches during the walk and hands them over only in onFinish, so
                // _videoSlots receives them all at once, in name order.
                final TreeMap<String, ViewGroup> _tmpMap = new TreeMap<String, ViewGroup>();
            
                @Override
                public void process(View v) {
                    // Views with no id have no entry name to match. Only ViewGroups are kept,
                    // matching the list's element type.
                    if (v.getId() == View.NO_ID || v.getId() == -1 || !(v instanceof ViewGroup)) {
                        return;
                    }
        
                    String id = v.getContext().getResources().getResourceEntryName(v.getId());
                    // The registered view itself matches too, since its name starts with itself. A
                    // later view with the same entry name replaces the earlier one in the map.
                    if(id != null && id.startsWith(viewName)) {
                        Ln.d("fc_tmp", "SCVideoChatViewHolder.process() - found video view: %s", id);

                        _tmpMap.put(id, (ViewGroup) v);                        
                    }
                }

                @Override
                public void onFinish() {
                    Ln.d("fc_tmp", "SCVideoChatViewHolder.onFinish() - surfaces: %s", _tmpMap);
                    _videoSlots.addAll(_tmpMap.values());
                }
            }).traverse((ViewGroup) view) ;
	    }
	    else {
	        // Only logged; construction goes on with an empty slot list.
	        Ln.e("fc_error", "* * * Error: SCVideoChatViewHolder.onInitVideoSurfaces() - invalid view id: %d", viewId);
	       
	    }

    }
	
	

    @Override
	public List<ViewGroup> getItemVideoSlots()
	{
		// Returns the list itself rather than a copy, so a caller that adds or removes entries
		// changes what every later caller sees.
		return _videoSlots;
	}	
	
	
	@Override
	public ViewGroup getItemContainerSlotLayout() {
		return _containerSlotLayout;
	}

	@Override
	public ViewGroup getItemPreviewSlot()
	{
		return _previewSlot;
	}

	@Override
	public View getItemContainerInfo()
	{
		return _containerInfo;
	}
	
	@Override
	public View getItemContainerControls()
	{
		return _containerControls;
	}


	@Override
	public TextView getItemTextConnection()
	{
		return _textConnection;
	}

	@Override
	public TextView getItemTextFPS()
	{
		return _textFPS;
	}

	@Override
	public TextView getItemTextLostPackets()
	{
		return _textLostPackets;
	}

	@Override
	public TextView getItemTextDataRate()
	{
		return _textDataRate;
	}
	@Override
	public TextView getItemTextResolution()
	{
		return _textResolution;
	}

	@Override
	public TextView getItemTextEncodingTime()
	{
		return _textEncodingTime;
	}

	@Override
	public View getItemButtonFillScreen()
	{
		return _buttonFillScreen;
	}

	@Override
	public View getItemButtonRotatePreview()
	{
		return _buttonRotatePreview;
	}

	@Override
	public View getItemButtonSpeaker()
	{
		return _buttonSpeaker;
	}
	@Override
	public View getItemButtonMic()
	{
		return _buttonMic;
	}

	@Override
	public View getItemButtonToggleCam()
	{
		return _buttonToggleCam;
	}


	@Override
	public ImageView getItemImageQuality()
	{
		return _imageQuality;
	}
	
	
	@Override
	public View getItemButtonHangup()
	{
		return _buttonHangup;
	}

	@Override
	public View getItemPreviewOverlay() {
		return _previewOverlay;
	}


	@Override
	public View getItemButtonHide() {
		return _buttonHide;
	}

}
