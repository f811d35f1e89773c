/*
 * Routes decoded video frames, keyed by stream ssrc, into an ordered list of slots and keeps that
 * list sized to the group-call layout. A slot counts as active when it is non-null and has an
 * entry; null and entry-less slots are free. updateSlot goes through acquireSlot: it looks up the
 * ssrc, and for a new stream it first grows the list via ensureFreeSlot, then binds the first free
 * slot with assignSlot. updateFromSlave clears slots whose stream timed out or left the group
 * call, then syncSlotsToLayout may replace the list with a smaller one. layoutSlots gives each
 * slot a layout rectangle, and collectSlotRegions reports the canvas rectangles to the video
 * master.
 */
package com.belmevia.sdk.lib.gl.render;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.video.slot.gl.SimpleProgram;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCVideoCallRegion;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.SCGroupCallStreamInfo;
import com.belmevia.sdk.pub.video.SCVideoCallLayoutFactory;
import com.belmevia.sdk.pub.video.ScaleMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoSlotManager {
    /**
     * Passed to the layout factory with every slot count, so it changes which layout, and how many
     * entries, a count yields.
     */
    private boolean groupMode;

    public void setGroupMode(boolean value) {
        groupMode = value;
    }

    /**
     * Stays null until the constructor calls initSlots. Entries may be null, and those count as
     * free slots.
     */
    private List<VideoSlot> slots = null;
    /**
     * A single map handed to every VideoSlot this manager creates, so all slots share it.
     */
    private final TreeMap<SCResolution, Integer> resolutionSlots = new TreeMap<SCResolution, Integer>();

    /**
     * Null until setProgram is called. Slots created later read this field, so they pick up the
     * current program.
     */
    private SimpleProgram program = null;

    /**
     * Construct manager with given amount of initial slots.
     * @param initialSlotAmount Amount of slots managed by this instance
     */
    public VideoSlotManager(final int initialSlotAmount, boolean groupMode) {
        this.groupMode = groupMode;
        initSlots(initialSlotAmount);
    }

    @Override
    protected void finalize()
            throws Throwable {
        // Only logs; it releases nothing.
        Ln.d("fc_video", "- - - - VideoSlotManager.finalzie()");
    }

    /**
     * Initialize slots
     * @param initialSlotAmount Number of slots
     */
    private synchronized void initSlots(int initialSlotAmount) {
        // Replaces any earlier list, so every existing slot binding is dropped.
        this.slots = Collections.synchronizedList(new ArrayList<VideoSlot>());
        resizeSlots(initialSlotAmount);
    }

    /**
     * Resize Slots to the given count of slots
     * @param slotCount new slot count
     * @return TRUE if slots were added
     */
    public synchronized boolean resizeSlots(final int slotCount) {
        // Only grows the list and never shrinks it. For example, with 3 slots a request for 5 adds
        // 2 unbound slots and returns true, while a request for 2 changes nothing and returns
        // false.
        int totalGroupCallSlots = slotCount;
        if(slotCount > this.slots.size()) {
            int newSlotsCount = (totalGroupCallSlots-this.slots.size());
            for (int i = 0; i < newSlotsCount; i++) {
                VideoSlot slot = new VideoSlot(resolutionSlots);
                slot.getSizer().setProgram(program);
                Ln.d("fc_video", "--- resize - Program: %s", program);
                this.slots.add(slot);
            }
            return true;
        }
        return false;
    }

    public synchronized void setProgram(SimpleProgram program) {
        this.program = program;

        // Updates the existing slots; slots created afterwards get the program in resizeSlots or
        // assignSlot.
        for (VideoSlot slot : slots) {
            if(slot != null) {
                slot.getSizer().setProgram(this.program);
            }
        }

    }

    public synchronized VideoSlot assignSlot(int index, long ssrc, CanvasProvider canvasProvider, boolean flipY) {
        // A null provider gives the slot a null canvas.
        GlVideoCanvas glvc = canvasProvider != null ? canvasProvider.getCanvas() : null;
        VideoSlot slot = new VideoSlot(ssrc, glvc, flipY, resolutionSlots);
        slot.getSizer().setProgram(program);
        // Replaces whatever was at the index, so index must already lie inside the list, or
        // List.set throws.
        slots.set(index, slot);
        return slot;
    }

    public synchronized VideoSlot getSlot(int index) {
        return this.slots.get(index);
    }

    /**
     * Acquire slot for given ssrc.
     * @return the slot index, or -1 if no slot could be acquired
     */
    public synchronized int acquireSlot(long ssrc, boolean assignIfNew, CanvasProvider canvasProvider, boolean flipY) {
        // Returns an existing binding first, so a known ssrc never takes a second slot. With
        // assignIfNew false, an unknown ssrc yields -1.
        int index = this.findSlotIndex(ssrc);
        if(assignIfNew && index < 0) {
            // Growing first ensures that findFreeSlot has a slot to return when every slot is in
            // use.
            ensureFreeSlot();
            index = this.findFreeSlot();

            if (index < 0) {
                return -1;
            } else {
                assignSlot(index, ssrc, canvasProvider, flipY);
            }
        }
        return index;
    }

    private synchronized boolean ensureFreeSlot() {
        boolean resized = false;
        // Grows only when every slot is active. For example, with 4 of 4 slots active, it asks for
        // the layout of 5; if that layout has 6 entries, the list grows to 6.
        final int slotCount = countActiveSlots();
        if(slotCount == slots.size()) {
            // Grow to the layout for one more active slot
            ArrayList<float[]> layout = C2CallSdk.videoCallLayoutFactory().getLayoutForGroup(slotCount + 1, groupMode);
            resized = resizeSlots(layout.size());
        }
        return resized;

    }

    private synchronized boolean syncSlotsToLayout() {
    	boolean resized = false;
        final int slotCount = countActiveSlots();
        // For example, with 2 of 6 slots active, it asks for the layout of 2. Only if that layout
        // has fewer than 6 entries does initSlots replace the whole list with new unbound slots of
        // that size. The method returns true in either case.
        if(slotCount < slots.size()) {
            ArrayList<float[]> layout = C2CallSdk.videoCallLayoutFactory().getLayoutForGroup(slotCount, groupMode);
            if(layout.size() < slots.size()) {
                initSlots(layout.size());
            }
            resized = true;
        }
        return resized;
    }

    public synchronized int findFreeSlot() {
        int index = -1;
        for (index = 0; index < slots.size(); index++) {
            VideoSlot se = slots.get(index);
            // The lowest free index wins, so new streams fill gaps before later positions.
            if(se == null || se.getEntry() == null) {
                return index;
            }
        }

        return -1;
    }

    public synchronized VideoSlot updateSlot(FrameData frame, boolean assignIfNew, CanvasProvider canvasProvider, boolean flipY, boolean byUser) {
        VideoSlot slot = null;

        if (frame != null) {
            final int index = this.acquireSlot(frame.ssrc, assignIfNew, canvasProvider, flipY);
            if (index >= 0) {
                // The slot at index is either one matched by ssrc or one just assigned, and the
                // code relies on it having an entry.
                slot = slots.get(index);
                slot.getEntry().setFrame(frame);
                slot.getEntry().setByUser(byUser);
            }
        }

        return slot;
    }
    
    public synchronized void clearSlots() {
    	for (int i = 0; i < slots.size(); i++) {
    		// Keeps the list size; the null entries then count as free slots.
    		slots.set(i, null);
    	}
    }

    public synchronized void clearFrames(boolean forceUserFrames) {
        for (VideoSlot videoSlot : slots) {
            // Drops only the frame and leaves each ssrc binding and its canvas in place.
            if (videoSlot != null && videoSlot.getEntry() != null) {
                videoSlot.getEntry().setFrame((FrameData) null);
            }
        }
    }

    public int getSlotCount() {
        // Counts all slots, including null and unbound ones.
        return slots.size();
    }

    public synchronized int countActiveSlots() {
        int count = 0;
        for (VideoSlot s : this.slots) {
            count = (s != null && s.getEntry() != null) ? count + 1 : count;
        }
        return count;
    }

    public synchronized void setScaleMethod(ScaleMethod method) {
        for (VideoSlot slot : slots) {
            if (slot != null && slot.getEntry() != null && slot.getEntry().getCanvas() != null)
                slot.getEntry().getCanvas().setScaleMethod(method);
        }
    }

    public synchronized VideoSlot getFirstActiveSlot() {
        VideoSlot first = null;
        for (VideoSlot s : slots) {
            if(s != null && s.getEntry() != null) {
                first = s;
                break;
            }
        }
        return first;
    }

    public synchronized void updateFromSlave(IVideoSlave slave) {
        if (slave != null) {
            Map<Long, SCGroupCallStreamInfo> infos = slave.getGroupCallInfos();
            //If we have no group call infos, we have left the group call
            //-> shrink the slots to the layout of the active slots.
            if(infos == null) {
                syncSlotsToLayout();
            }
            else {
                for (int i = 0; i < this.slots.size(); i++) {
                    VideoSlot slot = this.slots.get(i);
                    if (slot != null) {
                        // An entry whose owner is Long.MIN_VALUE gets the slave's own ssrc, and on
                        // this pass it skips the removal check.
                        if (slot.getEntry() != null && slot.getEntry().getOwnerId() == Long.MIN_VALUE) {
                            slot.getEntry().setOwnerId(slave.getOwnSscr());
                        } else if (slot.isActive()) {
                            // For example, a slot last updated 25000 ms ago exceeds the 20000 ms
                            // limit and is cleared, even if its owner is still listed in the
                            // infos.
                            boolean hasTimedOut = System.currentTimeMillis() - slot.getEntry().getLastUpdate() > 20000;
                            //Remove slots whose stream timed out or is no longer part of the group call
                            boolean remove = hasTimedOut || !infos.containsKey(slot.getEntry().getOwnerId());

                            if (remove) {
                                slots.get(i).clear();
                            }
                        }
                    }
                }
                // Runs after the clears, so the active count reflects the removals.
                syncSlotsToLayout();
            }
        }
    }

    private int findSlotIndex(long ssrc) {
        int index = -1;

        for (int i = 0; i < slots.size(); i++) {
            VideoSlot vs = slots.get(i);
            // Returns the lowest index bound to the ssrc, or -1 when none is bound.
            if (vs != null && vs.getEntry() != null && ssrc == vs.getEntry().getOwnerId()) {
                index = i;
                break;
            }
        }

        return index;
    }

    public void layoutSlots(Context context, int width, int height, boolean groupCall) {
        VideoSlot slot = null;
        if(!groupCall) {
            // Outside a group call, only the first active slot is set to full screen; other slots
            // keep their coordinates.
            if((slot = getFirstActiveSlot()) != null && slot.getEntry() != null && slot.getEntry().getCanvas() != null) {
                slot.getEntry().getCanvas().setVertexCoords(SCVideoCallLayoutFactory.FULL_SCREEN);
            }
        }
        else {
            final int count = getSlotCount();
            // Uses the total slot count, free slots included. The layout must have at least as
            // many entries as there are slots, because layout.get(i) is called for each non-null
            // slot.
            ArrayList<float[]> layout = C2CallSdk.videoCallLayoutFactory().getLayoutForGroup(count, groupMode);
            for (int i = 0; i < slots.size(); i++) {
                slot = getSlot(i);
                if(slot != null) {
                    float[] layoutEntry = layout.get(i);
                    if(layoutEntry == null) {
                        Ln.e("fc_video", "* * * Error: No matching Slot layout found!");
                        continue;
                    }
                    else {
                        slot.updateSlot(context, width, height, layoutEntry);
                    }
                }
            }
        }
    }

    /**
     * Collects the regions of the active slots and passes them to the video master.
     * @return The collected SlotRegions (if any, might be null)
     */
    public ArrayList<SCVideoCallRegion> collectSlotRegions(IVideoSlave slave, int displayWidth, int displayHeight) {
        ArrayList<SCVideoCallRegion> regions = null;
        if (slave != null && slave.getVideoMaster() != null) {
            ArrayList<SCVideoCallRegion> slotRegions = new ArrayList<SCVideoCallRegion>(slots.size());
            Map<Long, SCGroupCallStreamInfo> infos = slave.getGroupCallInfos();
            // Without group-call infos, the master is not notified and the method returns null.
            if (infos != null) {
                for (VideoSlot vs : slots) {
                    if (vs != null && vs.getEntry() != null && vs.getEntry().getCanvas() != null) {
                        // Slots whose owner is missing from the infos are left out of the regions.
                        SCGroupCallStreamInfo info = infos.get(vs.getEntry().getOwnerId());
                        if (info != null) {
                            SCVideoCallRegion region = new SCVideoCallRegion();
                            region.rect = vs.getEntry().getCanvas().getRect(displayWidth, displayHeight);
                            region.info = info;
                            slotRegions.add(region);
                        }
                    }
                }
                // Called even when no slot matched, in which case the master receives an empty
                // list.
                slave.getVideoMaster().onUpdateVideoSlots(slotRegions);
                regions = slotRegions;
            }
        } else {
            Ln.e("fc_video", "* * * Error: requestSlotRegionsUpdate() - slave is null: %s");
        }
        return regions;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Counts every slot, so the printed indexes are list positions, for example
        // "[2]entry(hash)/640x360, ".
        int index = 0;
        for (VideoSlot vs : slots) {
            if (vs != null && vs.getEntry() != null && vs.getEntry().getCanvas() != null && vs.getEntry().getFrame() != null) {
                FrameData info = vs.getEntry().getFrame();

                sb.append("[" + index + "]");
                sb.append(vs.getEntry().toString()).append("(");
                sb.append(info == null ? "null" : info.hashCode()).append(")/");
                if (vs.getEntry().getFrame().info != null)
                    sb.append(vs.getEntry().getFrame().info.getWidth()).append("x").append(vs.getEntry().getFrame().info.getHeight());
                sb.append(", ");
            }
            ++index;
        }
        return sb.toString();
    }

}
