/*
 * Models a video call statistics snapshot mapped from XML under the root VStat. The snapshot
 * carries frame rates, data rates, packet counts, resolution, a timestamp and optional group-call
 * stream info. create parses the XML and then marks the snapshot as remote or local. Every mapped
 * element is optional, so missing numbers stay at 0. getGroupCallInfoMap re-indexes the group
 * streams by ssrc in ascending order.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.sdk.lib.events2.XmlSerializer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="VStat", strict=false)
public class SCVideoCallStatus {

	@Root(strict=false)
	public static class GroupCallInfo {
		/**
		 * inline=true reads repeated VStream entries directly under GroupCall, with no wrapper
		 * element. Elements that are equal by ssrc and userid collapse into one entry.
		 */
		@ElementList(entry="VStream", required=false, inline=true)
		private Set<SCGroupCallStreamInfo> _streams = new HashSet<SCGroupCallStreamInfo>();

		public Set<SCGroupCallStreamInfo> getStreams() {
			return _streams;
		}
		public void setStreams(Set<SCGroupCallStreamInfo> streams) {
			this._streams = streams;
		}
	}

	@Element(name="FPSSent", required=false)
	private int _sentFps;

	@Element(name="FPSRecv", required=false)
	private int _recFPS;


	@Element(name="VDRRecv", required=false)
	private int _recDataRate;

	@Element(name="VDRSent", required=false)
	private int _sentDataRate;

	@Element(name="VPRecv", required=false)
	private int _recPackets;

	@Element(name="VPLost", required=false)
	private int _lostPackets;

	@Element(name="VPSent", required=false)
	private int _sentPackets;

	@Element(name="VResW", required=false)
	private int _resWidth;

	@Element(name="VResH", required=false)
	private int _resHeight;

	@Element(name="TStamp", required=false)
	private long _timestamp;

	@Element(name="GroupCall", required=false)
	private GroupCallInfo _groupCallInfo;

	/**
	 * Carries no XML annotation, so it is not read from the XML. create sets it after parsing.
	 */
	private boolean _isRemote;

    /**
     * Returns null when XmlSerializer.fromXml yields null. Otherwise it returns the parsed
     * instance with the remote flag applied.
     */
    public static SCVideoCallStatus create(boolean isRemote, String xml){
        final SCVideoCallStatus instance = XmlSerializer.fromXml(SCVideoCallStatus.class, xml);
        if(instance == null)
            return null;

        instance.setRemote(isRemote);
        return instance;
    }

	public boolean isRemote(){
		return _isRemote;
	}

	public void setRemote(boolean isRemote){
		_isRemote = isRemote;
	}

	public int getSentFps() {
		return _sentFps;
	}

	public void setSentFps(int sentFps) {
		this._sentFps = sentFps;
	}

	public int getRecFPS() {
		return _recFPS;
	}

	public void setRecFPS(int recFPS) {
		this._recFPS = recFPS;
	}

	public int getRecDataRate() {
		return _recDataRate;
	}

	public void setRecDataRate(int recDataRate) {
		this._recDataRate = recDataRate;
	}

	public int getSentDataRate() {
		return _sentDataRate;
	}

	public void setSentDataRate(int sentDataRate) {
		this._sentDataRate = sentDataRate;
	}

	public int getRecPackets() {
		return _recPackets;
	}

	public void setRecPackets(int recPackets) {
		this._recPackets = recPackets;
	}

	public int getLostPackets() {
		return _lostPackets;
	}

	public void setLostPackets(int lostPackets) {
		this._lostPackets = lostPackets;
	}

	public int getSentPackets() {
		return _sentPackets;
	}

	public void setSentPackets(int sentPackets) {
		this._sentPackets = sentPackets;
	}

	public int getResWidth() {
		return _resWidth;
	}

	public void setResWidth(int resWidth) {
		this._resWidth = resWidth;
	}

	public int getResHeight() {
		return _resHeight;
	}

	public void setResHeight(int resHeight) {
		this._resHeight = resHeight;
	}

	public long getTimestamp() {
		return _timestamp;
	}

	public void setTimestamp(long timestamp) {
		this._timestamp = timestamp;
	}

	public GroupCallInfo getGroupCallInfo() {
		return _groupCallInfo;
	}

	/**
	 * Builds a fresh TreeMap keyed by ssrc, so iteration runs from the lowest ssrc up. Streams
	 * that share an ssrc but differ in userid leave only one entry, and which one depends on
	 * HashSet order. Without group info, the map is empty.
	 */
	public Map<Long,SCGroupCallStreamInfo> getGroupCallInfoMap(){
		final Map<Long,SCGroupCallStreamInfo> result = new TreeMap<>();
		if(_groupCallInfo != null){
			for(SCGroupCallStreamInfo i : _groupCallInfo._streams){
				result.put(i.ssrc, i);
			}
		}
		return result;
	}
	public void setGroupCallInfo(GroupCallInfo groupCallInfo) {
		this._groupCallInfo = groupCallInfo;
	}

	@Override
	public String toString() {
		// The string form is the XML form produced by XmlSerializer.
		return XmlSerializer.toXml(this);
	}

}
