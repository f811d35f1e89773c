/*
 * Pairs a screen rectangle with the group-call stream shown in it. Equality requires the same
 * class, equal non-null stream info and identical rectangle edges.
 */
package com.belmevia.sdk.pub.common;

import android.graphics.Rect;

import com.belmevia.sdk.pub.video.SCGroupCallStreamInfo;

public class SCVideoCallRegion{
	/**
	 * A region whose info or rect is null is unequal to everything, itself included.
	 */
	public boolean equals(Object o){
		boolean result = false;
		if(o != null && o.getClass() == getClass()){
			SCVideoCallRegion other = (SCVideoCallRegion) o;
			if(this.info != null && other.info != null && info.equals(other.info)){
				result = equalsRect(other.rect);
			}
		}
		
		return result;
	}
	
	private boolean equalsRect(Rect other){
		return (this.rect != null && other != null) &&
				this.rect.left == other.left &&
				this.rect.right == other.right && 
				this.rect.top == other.top && 
				this.rect.bottom == other.bottom;
		
	}
	
	public Rect rect;
	public SCGroupCallStreamInfo info;
}
