/*
 * Holds one group call: a group id, the set of its members and whether it is video. Members always
 * arrive as a list and are copied into a sorted set, so repeated ids collapse and the set iterates
 * in string order. Instances sort by group id.
 */
package com.belmevia.sdk.pub.common;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SCGroupCall implements Comparable<SCGroupCall>{
	private String _groupId;
	/**
	 * A TreeSet: members iterate in string order, and the same id added twice is kept once.
	 */
	private Set<String> _members;
	private boolean _isVideoCall;
	
	
	public SCGroupCall(String groupId, List<String> members, boolean videoCall){
		this._groupId = groupId;
		// Building a TreeSet from a null list throws NullPointerException, so members must not be
		// null here.
		this._members = new TreeSet<String>(members);
		this._isVideoCall = videoCall;
	}
	
	public String getGroupId() {
		return _groupId;
	}
	public void setGroupId(String groupId) {
		this._groupId = groupId;
	}
	/**
	 * Returns the live set, so changes made by the caller change this call's members.
	 */
	public Set<String> getMembers() {
		return _members;
	}
	public void setMembers(List<String> members) {
		this._members = new TreeSet<String>(members);
	}
	public boolean isVideoCall() {
		return _isVideoCall;
	}
	public void setVideoCall(boolean isVideoCall) {
		this._isVideoCall = isVideoCall;
	}
	
	public boolean isActive(){
		// A call counts as active only while at least one member is present.
		return this._members != null && this._members.size() > 0;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SCGroupCall [_isVideoCall=");
		builder.append(_isVideoCall);
		builder.append(", groupId=");
		builder.append(_groupId);
		builder.append(", members=");
		Object[] array = _members != null ? _members.toArray() : null;		
		builder.append(array != null ? Arrays.toString(array) : "null" );
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int compareTo(SCGroupCall groupCall) {
		// A null argument sorts before this call, because the result is 1.
		return groupCall == null ? 1 : this._groupId.compareTo(groupCall.getGroupId());
	}
	
}
