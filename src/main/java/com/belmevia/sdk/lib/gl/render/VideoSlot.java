/*
 * Pairs one video source, held in a VideoSlotEntry, with a CachedSlotSizer that draws the slot's
 * background texture. updateSlot passes the layout coordinates to both the entry's canvas and the
 * sizer. It then asks the sizer to update its texture for the view size, which can reuse handles
 * from the shared size cache. The entry can be cleared while the sizer stays, and a slot built
 * without an owner starts with no entry.
 */
package com.belmevia.sdk.lib.gl.render;

import android.content.Context;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.video.FrameData;

import java.util.TreeMap;

public class VideoSlot{
	
	public static class VideoSlotEntry{
		
		private Long ownerId;
		private FrameData frame;
		/**
		 * Milliseconds of construction or of the last non-null frame.
		 */
		private long lastUpdate = 0;
		/**
		 * Fixed at construction; the enclosing slot reports it through isActive.
		 */
		private final boolean keepAlive;
		private GlVideoCanvas canvas;
		private boolean trackCamera = false;
		private boolean byUser = false;
		
		public VideoSlotEntry(long id, GlVideoCanvas canvas, boolean keepAlive) {
			setOwnerId(id);
			setCanvas(canvas);
			this.keepAlive = keepAlive;
			lastUpdate = System.currentTimeMillis();
		}
		public GlVideoCanvas getCanvas() {
			return canvas;
		}
		/**
		 * Pushes the entry's current trackCamera flag onto the new canvas; the canvas must not be
		 * null.
		 */
		public void setCanvas(GlVideoCanvas canvas) {
			this.canvas = canvas;
			this.canvas.setTrackCamera(trackCamera);
		}
		public Long getOwnerId() {
			return ownerId;
		}
		public void setOwnerId(Long userId) {
			this.ownerId = userId;
		}
		public FrameData getFrame() {
			return frame;
		}
		/**
		 * A null frame is stored, but the update time keeps its old value.
		 */
		public void setFrame(FrameData frame) {
			this.frame = frame;
			if(frame != null)
				this.lastUpdate = System.currentTimeMillis();
		}
		public long getLastUpdate() {
			return lastUpdate;
		}
		/**
		 * The frame was placed in this slot on the user's request.
		 */
		public void setByUser(boolean byUser) {
			this.byUser = byUser;
		}
		public boolean isKeepAlive() {
			return keepAlive;
		}
		
		public void setTrackCamera(boolean trackCamera) {
			this.trackCamera = trackCamera;
			if(canvas != null){
				canvas.setTrackCamera(trackCamera);
			}
		}

		@Override
		public String toString() {
			return getOwnerId().toString();
		}
	}
	
	private VideoSlotEntry entry = null;
	private final CachedSlotSizer sizer; 
	
	public VideoSlot(long ownerId, GlVideoCanvas canvas, boolean keepAlive, TreeMap<SCResolution, Integer> sizeCache) {
		super();
		entry = new VideoSlotEntry(ownerId, canvas, keepAlive);
		sizer = new CachedSlotSizer(R.drawable.sc_videocall_slot_background, sizeCache);
	}
	
	public VideoSlot(TreeMap<SCResolution, Integer> sizeCache){
		sizer = new CachedSlotSizer(R.drawable.sc_videocall_slot_background, sizeCache);
	} 
	
	/**
	 * Canvas and sizer receive the same coords array, so the video and its background share one
	 * layout.
	 */
	public void updateSlot(Context context, int viewWidth, int viewHeight, float[] coords){
		if(entry != null && entry.getCanvas() != null){
			entry.getCanvas().setVertexCoords(coords);
		}
		if(sizer != null){
			sizer.updateLayout(coords, viewWidth, viewHeight);
			sizer.updateTexture(context, viewWidth, viewHeight);
		}
	}
	public CachedSlotSizer getSizer() {
		return sizer;
	}	
	public VideoSlotEntry getEntry() {
		return entry;
	}
	public boolean isActive() {
		// A slot with no entry counts as inactive.
		return entry == null ? false : entry.isKeepAlive();
	}

	public void clear() {
		entry = null;
	}	
	
}
