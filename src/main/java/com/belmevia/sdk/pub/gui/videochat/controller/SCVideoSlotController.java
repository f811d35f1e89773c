/*
 * Binds one video slot's TextureView to a frame source by creating a VideoRenderer on demand and
 * registering it as the view's surface texture listener. startRenderer needs a frame source, set
 * through the four-argument constructor or setVideoSource, and halts any earlier renderer first.
 * The slot type decides what getSlotInfo reports: the preview slot describes the local user, while
 * other slots look up group call stream information. onDestroy halts rendering and detaches the
 * listener before the base class runs its own teardown.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.TextureView;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.render.gl.VideoRenderer;
import com.belmevia.sdk.lib.frame.source.FrameSource;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.SCGroupCallStreamInfo;
import com.belmevia.sdk.pub.video.SCVideoScaleType;

import java.util.Map;

public class SCVideoSlotController extends SCBaseController<IVideoSlotViewHolder> implements IVideoSlotController {
	/**
	 * Null until the constructor or setVideoSource supplies it; startRenderer rejects null through
	 * Validate.notNull.
	 */
	private FrameSource _videoSource = null;
	private VideoRenderer _renderer = null;
	private SCVideoSlotType _slotType = null;

	public SCVideoSlotController(SCVideoSlotType slotType, View root, SCViewDescription desc) {
		this(slotType, root, desc, null);
	}

	public SCVideoSlotController(SCVideoSlotType slotType, View root, SCViewDescription desc, FrameSource videoSource) {
		super(root, desc);
		_videoSource = videoSource;
		_slotType = slotType;
	}

    @Override
    public void setVideoSource(FrameSource videoSource) {
        this._videoSource = videoSource;
    }

    @Override
    public synchronized void onDestroy() {
		stopRenderer();
		TextureView tv = this.getTextureView();
		if(tv != null){
			// With the listener cleared, the view no longer delivers surface callbacks to the
			// halted renderer.
			tv.setSurfaceTextureListener(null);	
		}
		super.onDestroy();
	}

	@Override
	protected IVideoSlotViewHolder onCreateViewHolder(View root, SCViewDescription desc) {
		return new SCVideoSlotViewHolder(root, desc);
	}

	@Override
	protected void onBindViewHolder(IVideoSlotViewHolder holder) {
	}

	@Override
	public void stopRenderer() {
		Ln.d("fc_video", "SCVideoSlotController.stopRenderer() - this: %s", this);
		if(_renderer != null){
			_renderer.halt();
		}
	}
	
	@Override
	public boolean startRenderer(){
		Ln.d("fc_video", "SCVideoSlotController.startRenderer() - this: %s", this);

		Validate.notNull(_videoSource, "VideoSource must not be null!");
		
				
		// Halts the renderer from any previous call, so a repeated start does not leave the old
		// one running.
		stopRenderer();
		
		boolean started = true;
		TextureView tv = getViewHolder().getItemVideoSurface();
		if(tv == null){
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startPreviewRenderer() - preview slot is null!");
			started = false;
		}
		else{
			// A new renderer is made on every call and started before it becomes the listener, so
			// surface callbacks reach a running renderer.
			_renderer = new VideoRenderer(_videoSource);
			_renderer.start();
			tv.setSurfaceTextureListener(_renderer);
		}
		
		return started;
	}
	
	
	@Override 
	public void onInvalidateTextureSize(){
		if(_renderer != null){
			TextureView tv = getTextureView();
			// Re-sends the current surface and view size as if the surface had just appeared;
			// after a resize to 1280x720 the renderer receives 1280 and 720.
			_renderer.onSurfaceTextureAvailable(tv.getSurfaceTexture(), 
					tv.getWidth(), tv.getHeight());
		}		
	}

	@Override
	public SCVideoScaleType toggleScaleType() {
		if(_renderer == null){
			Ln.w("fc_video", "* * * Warning: SCVideoSlotController.toggleScaleType() - renderer is null!");
			return null;
		}
		// Returns the scale type the renderer switches to; null means no renderer has been created
		// yet.
		return _renderer.toggleScaleType();
	}
	
	public SCGroupCallStreamInfo getSlotInfo(IVideoSlave videoSlave){
		SCGroupCallStreamInfo retval = null;
		Ln.d("fc_video", "SCVideoSlotController.getSlotInfo() - SlotType: %s", _slotType);
		if(videoSlave == null){
			Ln.w("fc_tmp", "* * * Warning: SCVideoChatController.getVideoSlotInfo() - videoSlave is null!");			
		}
		else if(_videoSource == null){
			Ln.w("fc_video", "* * * Warning: SCVideoSlotController.getSlotInfo() - VideoSource is null!");
		}
		else if(_slotType == SCVideoSlotType.Preview){
			retval = new SCGroupCallStreamInfo();			
			retval.ssrc = videoSlave.getOwnSscr();
			retval.userid = SCProfileHandler.instance().getProfileUserId();
			retval.name = SCProfileHandler.instance().getDisplayName();
		}
		else {
			Map<Long, SCGroupCallStreamInfo> groupInfos = videoSlave.getGroupCallInfos();
			if(groupInfos == null) {
				Ln.w("fc_tmp", "* * * Warning: SCVideoSlotController.getVideoSlotInfo() - groupInfos is null!");			
			}
			else {
				// The source's getTimestamp() value is the map key, so the entry must be stored
				// under that same Long; a missing key yields null.
				retval = groupInfos.get(_videoSource.getTimestamp());
			}
		}
		return retval;
	}
	
	protected TextureView getTextureView(){
		TextureView view = null;
		IVideoSlotViewHolder holder = getViewHolder();
		if(holder == null){
			Ln.w("fc_video", "* * * Warning: SCVideoSlotController.getTextureView() - viewHolder is null!");
		}
		else{
			view = holder.getItemVideoSurface();
		}
		return view;
	}

}
